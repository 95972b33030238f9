// Stand-in for Minecraft's ServerPlayerEntity (class_3222): prints and keeps what the player is shown
// (chat lines, action-bar lines and sounds, each marked as such); its op level is set by hand.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /** The client side of this player's connection: one JVM here, so the server hands it the command tree directly. */
    public final class_634 clientHandler = new class_634(this);
    public final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    public int permissionLevel;

    public class_3222(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
    }

    @Override
    protected MinecraftServer getServer() {
        return server;
    }

    @Override
    protected int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public void method_43496(class_2561 message) {
        show("chat", class_2561.describe(message));
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        show(overlay ? "action bar" : "chat", class_2561.describe(message));
    }

    @Override
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        show("sound", sound.id() + " pitch " + pitch);
    }

    private void show(String kind, String text) {
        String line = "[" + kind + "] " + text;
        seen.add(line);
        System.out.println(getEntityName() + " " + line);
    }
}
