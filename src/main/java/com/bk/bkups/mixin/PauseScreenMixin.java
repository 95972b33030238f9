package com.bk.bkups.mixin;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.BkupsModClient;
import com.bk.bkups.client.BackupSelectionScreen;
import com.bk.bkups.client.WorldSwitcherScreen;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5218;
import net.minecraft.class_7919;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Appends Bkups buttons to the pause screen via {@code @Inject(at = TAIL)}.
 *
 * <ul>
 *   <li><b>🔃</b> (20×20) at (5, height−25) — cycles through three pause-button
 *       layouts and persists the active layout index to config.</li>
 *   <li><b>Menu button</b> (20×20) — opens {@link BackupSelectionScreen};
 *       disabled when the player lacks permissions.</li>
 *   <li><b>Quick backup button</b> (20×20) — sends {@code /bk};
 *       disabled when the player lacks permissions.</li>
 *   <li><b>🍔</b> (20×20) — single-player only; opens the {@link WorldSwitcherScreen}.</li>
 * </ul>
 * Positions are placed beside the vanilla "Back to Game" button according to the layout.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_433.class)
public class PauseScreenMixin extends class_437 {

    /**
     * Reference to the vanilla "Save and Quit to Title" button, found in
     * {@link #addPauseButtons}. Stored so the 🍔 flow can trigger it programmatically.
     * {@code null} when the button was not found.
     */
    private class_4185 bkupsSaveAndQuitButton = null;

    protected PauseScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void addPauseButtons(CallbackInfo ci) {
        // ── Find vanilla anchor buttons ────────────────────────────────
        bkupsSaveAndQuitButton = null;
        // The button fields are reset on every init because the refresh button re-runs init, so a
        // reference from an earlier layout pass never survives.
        class_4185 returnButton = null;

        // Match buttons by the translation key of their message.
        for (class_364 child : this.method_25396()) {
            if (!(child instanceof class_4185 btn)) continue;
            // Only buttons whose message is a translatable text can match; buttons with literal
            // text are skipped.
            if (!(btn.method_25369().method_10851() instanceof class_2588 tc)) continue;
            if (tc.method_11022().equals("menu.returnToGame"))
                returnButton = btn;
            if (tc.method_11022().equals("menu.returnToMenu"))
                bkupsSaveAndQuitButton = btn;
        }

        // Single player always counts as permitted, whatever the admin flag says.
        boolean hasPerms = this.field_22787.method_1496() || BkupsModClient.isAdmin;
        boolean isSingleplayer = this.field_22787.method_1496();

        // ── 🔃 Refresh-layout button (bottom-left) ────────────────────
        if (hasPerms) {
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("🔃"),
                    button -> {
                        // With no config loaded, the button does nothing and the layout stays
                        // unchanged.
                        if (BkupsMod.config != null) {
                            int maxLayouts = 3;
                            // Cycles 0 → 1 → 2 → 0.
                            BkupsMod.config.pauseButtonLayout =
                                    (BkupsMod.config.pauseButtonLayout + 1) % maxLayouts;
                            BkupsMod.config.save();
                            // Re-running init rebuilds every button at the positions for the new
                            // layout.
                            this.method_41843();
                        }
                    }
            ).method_46434(5, this.field_22790 - 25, 20, 20).method_46431());
        }

        // ── Anchor position (vanilla return button, or its default spot) ──
        int anchorY = returnButton != null ? returnButton.method_46427()
                   : (this.field_22790 / 4 + 24 - 16);
        // Without the vanilla button, a 320×240 screen gives an anchor at (60, 68).
        int anchorX = returnButton != null ? returnButton.method_46426()
                   : (this.field_22789 / 2 - 100);
        int anchorW = returnButton != null ? returnButton.method_25368() : 200;
        // For example, an anchor at x=60 with width 200 gives rightX = 264.
        int rightX = anchorX + anchorW + 4; // 4px gap from vanilla button's right edge

        // ── Slot positions used by the layout switch ───────────────────
        int wsX1 = anchorX - 48;   int wsY1 = anchorY;      // first far-left slot
        // Each slot is a 20 px button plus a 4 px gap, so this slot ends 4 px left of the anchor.
        int wsX2 = anchorX - 24;   int wsY2 = anchorY;      // second far-left slot
        int wsX3 = rightX;         int wsY3 = anchorY;      // far-right
        // This is one 20 px row plus a 4 px gap below the anchor row.
        int mbY  = anchorY + 24;                            // row below

        // Any value other than 1 or 2 uses the layout 0 positions.
        int layout = BkupsMod.config != null ? BkupsMod.config.pauseButtonLayout : 0;

        // ── Assign slots per layout ────────────────────────────────────
        int qbkX, qbkY;
        // The world-switcher position is only read in single player, where every case sets it.
        int wsBtnX = 0, wsBtnY = 0;
        int bkupsBtnX, bkupsBtnY;

        if (isSingleplayer) {
            switch (layout) {
                case 1:
                    wsBtnX = wsX2; wsBtnY = wsY2;
                    bkupsBtnX = wsX3; bkupsBtnY = wsY3;
                    qbkX = wsX3; qbkY = mbY;
                    break;
                case 2:
                    bkupsBtnX = wsX2; bkupsBtnY = wsY2;
                    qbkX = wsX2; qbkY = mbY;
                    wsBtnX = wsX3; wsBtnY = wsY3;
                    break;
                default:   // 0
                    wsBtnX = wsX1; wsBtnY = wsY1;
                    bkupsBtnX = wsX2; bkupsBtnY = wsY2;
                    qbkX = wsX2; qbkY = mbY;
                    break;
            }
        } else {
            // Multiplayer: no 🍔 button.
            switch (layout) {
                // In this layout the quick-backup button shares the anchor row instead of sitting
                // below it.
                case 1:
                    bkupsBtnX = wsX3; bkupsBtnY = wsY3;
                    qbkX = wsX2; qbkY = wsY2;
                    break;
                case 2:
                    bkupsBtnX = wsX2; bkupsBtnY = wsY2;
                    qbkX = wsX2; qbkY = mbY;
                    break;
                default:   // 0
                    bkupsBtnX = wsX3; bkupsBtnY = wsY3;
                    qbkX = wsX3; qbkY = mbY;
                    break;
            }
        }

        // ── Tooltips for perm-gated buttons ───────────────────────────────────
        class_7919 cantTooltip = class_7919.method_47407(
                class_2561.method_43471("text.bkups.tooltip.no_admin"));

        // Menu button — opens the backup selection screen.
        class_4185 menuBtn = class_4185.method_46430(
                class_2561.method_43471("text.bkups.gui.menu_button"),
                button -> this.field_22787.method_1507(new BackupSelectionScreen(this, true))
        ).method_46434(bkupsBtnX, bkupsBtnY, 20, 20).method_46431();
        // Without permissions, the button stays visible but disabled and shows the no_admin
        // tooltip.
        menuBtn.field_22763 = hasPerms;
        if (!hasPerms) menuBtn.method_47400(cantTooltip);
        this.method_37063(menuBtn);

        // Qbk button — configurable position; always rendered.
        class_4185 qbkBtn = class_4185.method_46430(
                class_2561.method_43471("text.bkups.gui.quick_bk_button"),
                button -> {
                    // The command is sent only while a player exists; otherwise the click does
                    // nothing.
                    if (this.field_22787.field_1724 != null) this.field_22787.field_1724.field_3944.method_45730("bk");
                }
        ).method_46434(qbkX, qbkY, 20, 20).method_46431();
        qbkBtn.field_22763 = hasPerms;
        if (!hasPerms) qbkBtn.method_47400(cantTooltip);
        else qbkBtn.method_47400(class_7919.method_47407(
                class_2561.method_43471("text.bkups.tooltip.quick_backup")));
        this.method_37063(qbkBtn);

        // ── 🍔 World Switcher button ──────────────────────────────────
        // Only present in single-player.
        if (isSingleplayer) {
            // This local copy pins the button found in this init pass, because the next init
            // resets the field.
            class_4185 saveAndQuitButton = bkupsSaveAndQuitButton;
            class_4185 wsBtn = this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("🍔"),
                    button -> this.field_22787.method_1507(
                            new WorldSwitcherScreen(this, null,
                                    class_2561.method_43471("text.bkups.world_switcher.title"),
                                    () -> triggerSaveAndQuit(saveAndQuitButton))
                    )
            ).method_46434(wsBtnX, wsBtnY, 20, 20).method_46431());
            wsBtn.method_47400(class_7919.method_47407(
                    class_2561.method_43471("text.bkups.world_switcher.tooltip_all")));
        }

    }

    /** Click the vanilla save-and-quit button, or disconnect to the title screen if it is missing. */
    private void triggerSaveAndQuit(class_4185 sqBtn) {
        if (sqBtn != null) {
            // Clicks at the button's centre; for example, x=60 with width 200 gives 160.
            double x = sqBtn.method_46426() + sqBtn.method_25368() / 2.0;
            double y = sqBtn.method_46427() + sqBtn.method_25364() / 2.0;
            sqBtn.method_25402(x, y, 0);
        } else {
            // Without the save-and-quit button, this disconnects straight to a new title screen.
            this.field_22787.method_18096(new class_442());
        }
    }

    /** Return the current world's save-folder name, or {@code ""} if not in SP. */
    private String getCurrentWorldFolderName() {
        // A missing integrated server throws here and falls through to the empty result.
        try {
            return Objects.requireNonNull(this.field_22787.method_1576())
                    .method_27050(class_5218.field_24188)
                    .getFileName().toString();
        } catch (Exception e) {
            return "";
        }
    }
}
