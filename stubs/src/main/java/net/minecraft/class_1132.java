// Stand-in for Minecraft's IntegratedServer (class_1132): the single-player server, whose host is the local player.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

import java.io.File;

public class class_1132 extends MinecraftServer {
    public class_1132(File runDirectory, String worldFolder, GameProfile hostProfile) {
        super(runDirectory, worldFolder, hostProfile);
    }

    @Override
    public boolean method_19466(GameProfile profile) {
        return profile.getName().equalsIgnoreCase(method_43824().getName());
    }
}
