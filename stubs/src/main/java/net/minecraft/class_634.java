// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): sends commands to the server as its player,
// and holds the command tree the server last sent that player.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.server.MinecraftServer;

public class class_634 {
    private final class_3222 player;
    private CommandDispatcher<class_2172> commandDispatcher = new CommandDispatcher<>();

    public class_634(class_3222 player) {
        this.player = player;
    }

    public void method_45730(String command) {
        MinecraftServer server = player.getServer();
        server.execute(() -> server.method_3734().execute(player.method_5671(), command));
    }

    public CommandDispatcher<class_2172> method_2886() {
        return commandDispatcher;
    }

    public void onCommandTree(CommandDispatcher<class_2172> tree) {
        this.commandDispatcher = tree;
    }
}
