// Stand-in for Minecraft's CommandSource (class_2172).
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    boolean method_9259(int level);

    Collection<String> method_9262();

    static CompletableFuture<Suggestions> method_9253(String[] candidates, SuggestionsBuilder builder) {
        return method_9265(List.of(candidates), builder);
    }

    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        // Every candidate is suggested here, whereas Minecraft keeps only those matching the text
        // typed so far.
        for (String candidate : candidates) builder.suggest(candidate);
        return builder.buildFuture();
    }
}
