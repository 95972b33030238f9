// Stand-in for Minecraft's PlayerManager (class_3324): the players on the server.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    /** A player joins: it is listed and gets the commands it may use. */
    public class_3222 join(GameProfile profile) {
        class_3222 player = new class_3222(server, profile);
        players.add(player);
        server.method_3734().method_9241(player);
        return player;
    }
}
