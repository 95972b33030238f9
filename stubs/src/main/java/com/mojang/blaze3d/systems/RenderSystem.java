// Stand-in for blaze3d's RenderSystem: nothing is rendered here, so it does nothing.
package com.mojang.blaze3d.systems;

import net.minecraft.class_2960;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void setShaderTexture(int texture, class_2960 id) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
