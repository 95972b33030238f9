// Stand-in for Minecraft's CommandManager (class_2170): the server's command tree, run as a source, and the
// part of it each player may use, sent to that player's client.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_5364 environment, class_7157 registryAccess) {
        // Only the commands added through the Fabric callback are registered here, whereas
        // Minecraft's constructor also adds every vanilla command.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    /** Runs a command typed as the source; what does not parse comes back to it as an error. */
    public int execute(class_2168 source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    public void method_9241(class_3222 player) {
        CommandDispatcher<class_2172> tree = new CommandDispatcher<>();
        copyUsable(dispatcher.getRoot(), tree.getRoot(), player.method_5671());
        player.clientHandler.onCommandTree(tree);
    }

    private static void copyUsable(CommandNode<class_2168> from, CommandNode<class_2172> to, class_2168 source) {
        for (CommandNode<class_2168> child : from.getChildren()) {
            if (!child.canUse(source)) continue;
            // Copies keep no command, redirect or suggestion provider here, whereas Minecraft's
            // tree for a player marks executable nodes and keeps redirects.
            CommandNode<class_2172> copy = child instanceof ArgumentCommandNode<class_2168, ?> argument
                    ? new ArgumentCommandNode<>(argument.getName(), argument.getType(), null, s -> true, null)
                    : new LiteralCommandNode<>(child.getName(), null, s -> true);
            to.addChild(copy);
            copyUsable(child, copy, source);
        }
    }

    public enum class_5364 {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
