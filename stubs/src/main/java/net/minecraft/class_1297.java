// Stand-in for Minecraft's Entity (class_1297).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 implements class_2165 {
    public class_2168 method_5671() {
        return new class_2168(this, getServer(), getPermissionLevel(), getEntityName(), this);
    }

    /**
     * Null here; Entity returns its world's server.
     */
    protected MinecraftServer getServer() {
        return null;
    }

    protected int getPermissionLevel() {
        return 0;
    }

    public abstract String getEntityName();

    @Override
    public void method_43496(class_2561 message) {
    }
}
