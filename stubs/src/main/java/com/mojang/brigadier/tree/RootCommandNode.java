// Stand-in for Brigadier's RootCommandNode: the top of the tree, which reads nothing itself.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) {
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
    }
}
