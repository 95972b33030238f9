/*
 * After the title screen initializes, takes any world id queued in WorldSwitcherScreen, clears it,
 * and on the client thread opens a fresh title screen and starts loading that world from it.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.client.WorldSwitcherScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After the title screen finishes initializing, load any pending world
 * that was queued by the WorldSwitcherScreen.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_442.class)
public class TitleScreenMixin {

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void bkupsLoadPendingWorld(CallbackInfo ci) {
        String levelId = WorldSwitcherScreen.pendingWorldToLoad;
        if (levelId != null) {
            // Cleared before scheduling, so when the new title screen below initializes and this
            // hook runs again, it finds null and does not queue the load twice.
            WorldSwitcherScreen.pendingWorldToLoad = null;
            class_310 mc = class_310.method_1551();
            // Deferred so the screen switch runs after the current init returns, not in the middle
            // of it.
            mc.execute(() -> {
                class_442 ts = new class_442();
                mc.method_1507(ts);
                mc.method_41735().method_41894(ts, levelId);
            });
        }
    }
}
