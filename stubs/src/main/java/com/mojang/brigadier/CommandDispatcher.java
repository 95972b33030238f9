// Stand-in for Brigadier's CommandDispatcher: a small working dispatcher that runs and completes commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * This never follows redirects or forks, which Brigadier's execute does.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) reader.skip();
            node = next(node, reader, context);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(context);
    }

    /**
     * Takes the raw input and source; Brigadier's takes the ParseResults of an earlier parse and
     * does not throw.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        while (true) {
            int start = reader.getCursor();
            CommandNode<S> next;
            try {
                next = next(node, reader, context);
            } catch (CommandSyntaxException e) {
                next = null;
            }
            if (next == null || !reader.canRead()) {
                reader.setCursor(start);
                break;
            }
            reader.skip();
            node = next;
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, reader.getCursor());
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) child.listSuggestions(context, builder);
        }
        return builder.buildFuture();
    }

    // The child that reads the next word: a literal of that name first, else the first argument that parses
    private CommandNode<S> next(CommandNode<S> node, StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start);
        List<CommandNode<S>> candidates = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode<S> && literal.canUse(context.getSource())) {
            candidates.add(literal);
        } else {
            for (CommandNode<S> child : node.getChildren()) {
                if (!(child instanceof LiteralCommandNode<S>) && child.canUse(context.getSource())) candidates.add(child);
            }
        }
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command at '" + reader.getRemaining() + "'");
        // Returns the first candidate that parses up to a space or the end; Brigadier parses every
        // candidate and keeps the best.
        for (CommandNode<S> child : candidates) {
            try {
                child.parse(reader, context);
                if (!reader.canRead() || reader.peek() == ' ') return child;
                error = new CommandSyntaxException("Trailing data at '" + reader.getRemaining() + "'");
            } catch (CommandSyntaxException e) {
                error = e;
            }
            reader.setCursor(start);
        }
        throw error;
    }
}
