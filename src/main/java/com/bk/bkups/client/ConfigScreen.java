/*
 * Shows a two-tab settings panel that edits the shared BkupsMod.config in place, then either saves
 * it or rolls it back. method_25426 works out the layout from the window size, snapshots the
 * config once, and builds the widgets for the basic or advanced tab directly from the current
 * config values. Each widget handler first copies typed edit-box text into the config, then
 * changes one field and calls method_41843. The advanced tab places each row at its natural offset
 * minus scrollOffset and builds only the rows that lie fully inside the content area. method_25394
 * draws the labels at the same offsets, so the build and draw sequences must stay in step. Back
 * restores the snapshot, and Apply syncs the edit boxes and saves.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ConfigScreen extends class_437 {

    /**
     * Screen shown again after both Back and Apply.
     */
    private final class_437  parent;
    private final boolean fromInGame;
    /**
     * Chooses which tab the next build produces; both tab handlers also reset scrollOffset to 0,
     * so the other tab opens at its top.
     */
    private boolean advancedTab    = false;
    /**
     * Number of pixels the advanced content is shifted up. clampScroll and the wheel handler keep
     * it in 0..max(0, totalContentHeight - visible height).
     */
    private int     scrollOffset   = 0;
    /**
     * Natural pixel height of the advanced rows, written at the end of buildAdvancedTab; building
     * the basic tab leaves the old value in place.
     */
    private int     totalContentHeight = 0;

    /**
     * With these sizes, controls start at ctrlX = guiLeft + 8 + 112 + 6 = guiLeft + 126 and end
     * 134 px later at guiLeft + 260, leaving room for the scrollbar at guiLeft + 269.
     */
    private static final int PANEL_W   = 276;
    private static final int PANEL_H   = 264;
    private static final int LABEL_W   = 112;
    private static final int CTRL_W    = 134;
    private static final int CTRL_HALF = 65;
    private static final int ROW_H     = 20;
    private static final int ROW_GAP   = 2;

    /**
     * Extra space after a row that closes a group; dividers are drawn at its middle, DIV_GAP / 2 =
     * 3 px above the next row.
     */
    private static final int DIV_GAP   = 6;

    /**
     * Pixels moved per unit of wheel delta: a delta of 1.0 lowers scrollOffset by 22.
     */
    private static final int SCROLL_SPEED = 22;

    /**
     * Recomputed in method_25426 on every build, so they follow the current window size.
     */
    private int guiLeft, guiTop, ctrlX;
    private int startY;
    private int contentBottom;

    // Values captured on open so that leaving via "back" discards unsaved edits
    private boolean  snapTaken       = false;
    private boolean snap_autoEnabled;
    private int     snap_autoMin;
    private int     snap_storageLimit;
    private String snap_storageType;
    private boolean snap_reminderEnabled;
    private int     snap_reminderHours;
    private boolean snap_hideManual, snap_soundManual;
    private boolean snap_hideAuto,   snap_soundAuto;
    private boolean snap_showProgress;
    private boolean snap_exitEnabled;
    private int     snap_minExitMinutes;
    private boolean snap_trashEnabled;
    private int     snap_trashLimit;
    private String snap_trashType;
    private String snap_compression;
    private String snap_backupPath;

    /**
     * Edit boxes read by syncEditBoxes. A ref stays null when its tab is not shown or its row is
     * scrolled out, and the matching config field is then left untouched.
     */
    private class_342 autoMinBox, storageLimitBox;
    private class_342 reminderHoursBox, exitMinBox, trashLimitBox;
    private class_342 pathBox;

    private class_342 adminInputBox;
    /**
     * Holds a separate list because c.admins is changed in place by the add and remove buttons; it
     * stays null until a snapshot is taken with a config present.
     */
    private List<String> snap_admins = null;

    public ConfigScreen(class_437 parent)                { this(parent, false); }
    public ConfigScreen(class_437 parent, boolean inGame) {
        super(class_2561.method_43471("text.bkups.config_screen.title"));
        this.parent = parent; this.fromInGame = inGame;
    }

    @Override
    protected void method_25426() {
        // With PANEL_H 264, the content area runs from guiTop + 28 to guiTop + 236, so 208 px are
        // visible.
        guiLeft   = (this.field_22789  - PANEL_W) / 2;
        guiTop    = (this.field_22790 - PANEL_H) / 2;
        ctrlX     = guiLeft + 8 + LABEL_W + 6;
        startY         = guiTop + 28;
        contentBottom  = guiTop + PANEL_H - 28;

        // Runs on every build, but the snapTaken guard keeps the first copy, so Back undoes all
        // edits made across tab switches and toggles.
        takeSnapshot();
        // Cleared before building so that syncEditBoxes never reads a box left over from an
        // earlier build.
        resetBoxRefs();
        // Clamps against the totalContentHeight of the previous build, because buildAdvancedTab
        // recomputes it only afterwards.
        clampScroll();

        // Gives two 132 px tabs: one at guiLeft + 4, the other at guiLeft + 140, both ending
        // inside the 276 px panel.
        int tabW = (PANEL_W - 8 - 4) / 2;
        class_4185 basicBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43471("text.bkups.config_screen.tab_basic"),
                b -> { syncEditBoxes(); advancedTab = false; scrollOffset = 0; method_41843(); })
            .method_46434(guiLeft + 4, guiTop + 4, tabW, 16).method_46431());
        // The two tab buttons get opposite values of field_22763, so the button for the tab
        // already shown gets false.
        basicBtn.field_22763 = advancedTab;
        class_4185 advBtn = this.method_37063(class_4185.method_46430(
                class_2561.method_43471("text.bkups.config_screen.tab_advanced"),
                b -> { syncEditBoxes(); advancedTab = true; scrollOffset = 0; method_41843(); })
            .method_46434(guiLeft + PANEL_W / 2 + 2, guiTop + 4, tabW, 16).method_46431());
        advBtn.field_22763 = !advancedTab;

        if (!advancedTab) buildBasicTab();
        else              buildAdvancedTab();

        // Footer buttons sit at guiLeft + 4, + 92 and + 180, each 86 px wide, below the separator
        // drawn at guiTop + PANEL_H - 26.
        int footY  = guiTop + PANEL_H - 23;
        int bw     = 86;

        // Resets fields without syncing first, so typed text is dropped; any rebuilt boxes are
        // filled from the defaults. Nothing is written to disk until Apply.
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("text.bkups.config_screen.reset")
                .method_27694(s -> s.method_36139(0xFF5555)),
            b -> { resetToDefaults(); method_41843(); })
            .method_46434(guiLeft + 4, footY, bw, 18).method_46431());

        // Restores the snapshot before returning, so none of this session's in-memory changes
        // survive.
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("text.bkups.gui.back"),
            b -> { restoreSnapshot(); field_22787.method_1507(parent); })
            .method_46434(guiLeft + 4 + bw + 2, footY, bw, 18).method_46431());

        // applyAndSave clears snapTaken, so the next opening snapshots the values just saved.
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("text.bkups.config_screen.apply")
                .method_27694(s -> s.method_36139(0x55FF55)),
            b -> { applyAndSave(); field_22787.method_1507(parent); })
            .method_46434(guiLeft + 4 + (bw + 2) * 2, footY, bw, 18).method_46431());
    }

    /**
     * Builds the four fixed basic rows; the basic tab does not scroll.
     */
    private void buildBasicTab() {
        ModConfig c = BkupsMod.config;
        if (c == null) return;
        int y = startY;

        // Syncs before the toggle because the boxes are refilled from the config when widgets are
        // built again, and any typed number not copied first would be lost.
        addToggle(y, c.autoEnabled, b -> { syncEditBoxes(); c.autoEnabled = !c.autoEnabled; this.method_41843(); });
        y += ROW_H + ROW_GAP;

        autoMinBox = addEdit(y, String.valueOf(c.backupIntervalMinutes), "min");
        // DIV_GAP here matches the drawDiv spacing in method_25394, so the divider falls between
        // the interval row and the storage row.
        y += ROW_H + DIV_GAP + ROW_GAP;

        // Flips between "gb" and "backups"; any value other than "gb" becomes "gb".
        addCycle(y, storageTypeKey(c), b -> { syncEditBoxes(); c.storageType = c.storageType.equals("gb") ? "backups" : "gb"; this.method_41843(); });
        y += ROW_H + ROW_GAP;

        // The hint follows the storage type: "GB" for size limits and "#" for backup counts.
        storageLimitBox = addEdit(y, String.valueOf(c.storageLimit), c.storageType.equals("gb") ? "GB" : "#");
    }

    /**
     * Rows are placed by natural offset ny from the top of the content area; the add/ny sequence
     * must match the label sequence in method_25394.
     */
    private void buildAdvancedTab() {
        ModConfig c = BkupsMod.config;
        if (c == null) return;
        int ny = 0;

        // Both halves sync first, then each flips its own flag. The first half shows hideManual
        // inverted, so true reads as hidden.
        addScrollRow(ny, y -> {
            addSplit(y,
                !c.hideManual, "text.bkups.visible", "text.bkups.hidden",
                b -> { syncEditBoxes(); c.hideManual = !c.hideManual; this.method_41843(); },
                c.soundManual, "text.bkups.sound", "text.bkups.mute",
                b -> { syncEditBoxes(); c.soundManual = !c.soundManual; this.method_41843(); });
        });
        ny += ROW_H + ROW_GAP;

        addScrollRow(ny, y -> {
            addSplit(y,
                !c.hideAuto, "text.bkups.visible", "text.bkups.hidden",
                b -> { syncEditBoxes(); c.hideAuto = !c.hideAuto; this.method_41843(); },
                c.soundAuto, "text.bkups.sound", "text.bkups.mute",
                b -> { syncEditBoxes(); c.soundAuto = !c.soundAuto; this.method_41843(); });
        });
        ny += ROW_H + ROW_GAP;

        addScrollRow(ny, y -> {
            addToggle(y, c.showProgress, b -> { syncEditBoxes(); c.showProgress = !c.showProgress; this.method_41843(); });
        });
        ny += ROW_H + DIV_GAP + ROW_GAP;

        addScrollRow(ny, y -> addToggle(y, c.reminderEnabled, b -> { syncEditBoxes(); c.reminderEnabled = !c.reminderEnabled; this.method_41843(); }));
        ny += ROW_H + ROW_GAP;
        // The lambda stores the box only when the row is actually built, so reminderHoursBox stays
        // null while the row is scrolled out.
        addScrollEditRow(ny, String.valueOf(c.reminderHours), "h", box -> reminderHoursBox = box);
        ny += ROW_H + DIV_GAP + ROW_GAP;

        addScrollRow(ny, y -> addToggle(y, c.exitEnabled, b -> { syncEditBoxes(); c.exitEnabled = !c.exitEnabled; this.method_41843(); }));
        ny += ROW_H + ROW_GAP;
        addScrollEditRow(ny, String.valueOf(c.minExitMinutes), "min", box -> exitMinBox = box);
        ny += ROW_H + DIV_GAP + ROW_GAP;

        addScrollRow(ny, y -> addToggle(y, c.trashEnabled, b -> { syncEditBoxes(); c.trashEnabled = !c.trashEnabled; this.method_41843(); }));
        ny += ROW_H + ROW_GAP;
        // Cycles hours → backups → backups_accumulated → hours; any unrecognised value goes to
        // "hours".
        addScrollRow(ny, y -> addCycle(y, trashModeKey(c), b -> {
            syncEditBoxes();
            if      (c.trashType.equals("hours"))   c.trashType = "backups";
            else if (c.trashType.equals("backups")) c.trashType = "backups_accumulated";
            else                                    c.trashType = "hours";
            this.method_41843();
        }));
        ny += ROW_H + ROW_GAP;
        addScrollEditRow(ny, String.valueOf(c.trashLimit), "#", box -> trashLimitBox = box);
        ny += ROW_H + DIV_GAP + ROW_GAP;

        addScrollRow(ny, y -> addCycle(y, comprKey(c), b -> { syncEditBoxes(); c.compression = c.compression.equals("fast") ? "heavy" : "fast"; this.method_41843(); }));
        ny += ROW_H + DIV_GAP + ROW_GAP;

        addScrollRow(ny, y -> {
            // A box 88 px wide (CTRL_W - 46) leaves 2 px and then the 44 px reset button, so the
            // row still ends at ctrlX + 134.
            pathBox = new class_342(this.field_22793, ctrlX, y, CTRL_W - 46, ROW_H, class_2561.method_43473());
            pathBox.method_1880(256);
            pathBox.method_1852(c.backupPath);
            pathBox.method_47404(class_2561.method_43470("path...").method_27694(s -> s.method_36139(0x777777)));
            this.method_37063(pathBox);
            this.method_37063(class_4185.method_46430(
                class_2561.method_43471("text.bkups.config_screen.path_reset"),
                b -> { syncEditBoxes(); c.backupPath = "bkups"; this.method_41843(); })
                .method_46434(ctrlX + CTRL_W - 44, y, 44, ROW_H).method_46431());
        });
        ny += ROW_H + DIV_GAP + ROW_GAP;

        addScrollRow(ny, y -> {
            // A 112 px input plus a 20 px "+" button at ctrlX + 114 fill the 134 px control width.
            class_342 inputBox = new class_342(this.field_22793, ctrlX, y, CTRL_W - 22, ROW_H, class_2561.method_43473());
            inputBox.method_1880(40);
            inputBox.method_47404(class_2561.method_43471("text.bkups.config_screen.admin_hint")
                .method_27694(s -> s.method_36139(0x777777)));
            adminInputBox = inputBox;
            this.method_37063(inputBox);
            this.method_37063(class_4185.method_46430(
                class_2561.method_43470("+").method_27694(s -> s.method_36139(0x55FF55)),
                b -> {
                    // The name is trimmed and added only if it is non-empty and not already in the
                    // list (exact, case-sensitive match). A box built afresh starts with no text.
                    if (adminInputBox == null) return;
                    String name = adminInputBox.method_1882().trim();
                    if (!name.isEmpty() && !c.admins.contains(name)) {
                        syncEditBoxes();
                        c.admins.add(name);
                        this.method_41843();
                    }
                })
                .method_46434(ctrlX + CTRL_W - 20, y, 20, ROW_H).method_46431());
        });
        ny += ROW_H + ROW_GAP;

        // Each remove button captures its own name, and remove(name) drops the first equal entry.
        // The loop runs over a copy, so the handlers never touch the list being iterated.
        List<String> adminsCopy = new ArrayList<>(c.admins);
        for (String name : adminsCopy) {
            addScrollRow(ny, y -> {
                this.method_37063(class_4185.method_46430(
                    class_2561.method_43470("× " + name).method_27694(s -> s.method_36139(0xFF5555)),
                    b -> { syncEditBoxes(); c.admins.remove(name); this.method_41843(); })
                    .method_46434(ctrlX, y, CTRL_W, ROW_H).method_46431());
            });
            ny += ROW_H + ROW_GAP;
        }
        // A disabled placeholder row takes the slot when the list is empty, so the content height
        // counts at least one admin row.
        if (c.admins.isEmpty()) {
            addScrollRow(ny, y -> {
                class_4185 nb = this.method_37063(class_4185.method_46430(
                    class_2561.method_43471("text.bkups.config_screen.no_admins"),
                    b -> {})
                    .method_46434(ctrlX, y, CTRL_W, ROW_H).method_46431());
                nb.field_22763 = false;
            });
            ny += ROW_H + ROW_GAP;
        }

        // Rows sum to 322 px before the admin list, plus 22 px per admin or for the placeholder.
        // With no admins this is 344 px, giving a maximum scroll of 344 - 208 = 136.
        totalContentHeight = ny;
    }

    /**
     * Receives the on-screen y of a row that passed the visibility test.
     */
    @FunctionalInterface private interface RowBuilder { void build(int y); }

    /**
     * Builds only rows that fit wholly inside the content area. With scrollOffset 10, a row at
     * natural 0 maps to startY - 10 and is skipped rather than drawn partly hidden.
     */
    private void addScrollRow(int naturalY, RowBuilder builder) {
        int screenY = startY + naturalY - scrollOffset;
        if (screenY < startY || (screenY + ROW_H) > contentBottom) return;
        builder.build(screenY);
    }

    /**
     * Uses the same visibility test as addScrollRow; hands the new box to ref only when it is
     * created, so that callers' fields stay null otherwise.
     */
    private void addScrollEditRow(int naturalY, String value, String hint, Consumer<class_342> ref) {
        int screenY = startY + naturalY - scrollOffset;
        if (screenY < startY || (screenY + ROW_H) > contentBottom) return;
        class_342 box = new class_342(this.field_22793, ctrlX, screenY, CTRL_W, ROW_H, class_2561.method_43473());
        box.method_1880(12);
        box.method_1852(value);
        box.method_47404(class_2561.method_43470(hint).method_27694(s -> s.method_36139(0x777777)));
        this.method_37063(box);
        ref.accept(box);
    }

    /**
     * The label colour shows the state: green for on, red for off.
     */
    private void addToggle(int y, boolean on, class_4185.class_4241 press) {
        class_2561 lbl = on
            ? class_2561.method_43471("text.bkups.on").method_27694(s -> s.method_36139(0x55FF55))
            : class_2561.method_43471("text.bkups.off").method_27694(s -> s.method_36139(0xFF5555));
        this.method_37063(class_4185.method_46430(lbl, press).method_46434(ctrlX, y, CTRL_W, ROW_H).method_46431());
    }

    private void addCycle(int y, String valueKey, class_4185.class_4241 press) {
        class_2561 lbl = class_2561.method_43471(valueKey).method_27694(s -> s.method_36139(0x55FFFF));
        this.method_37063(class_4185.method_46430(lbl, press).method_46434(ctrlX, y, CTRL_W, ROW_H).method_46431());
    }

    private class_342 addEdit(int y, String value, String hint) {
        class_342 box = new class_342(this.field_22793, ctrlX, y, CTRL_W, ROW_H, class_2561.method_43473());
        box.method_1880(12);
        box.method_1852(value);
        box.method_47404(class_2561.method_43470(hint).method_27694(s -> s.method_36139(0x777777)));
        this.method_37063(box);
        return box;
    }

    /**
     * Puts two 65 px buttons side by side: the first at ctrlX, the second at ctrlX + 69, ending at
     * ctrlX + 134. The first uses green/red colours, the second orange/grey.
     */
    private void addSplit(int y, boolean v1, String k1on, String k1off, class_4185.class_4241 p1,
                          boolean v2, String k2on, String k2off, class_4185.class_4241 p2) {
        int c1 = v1 ? 0x55FF55 : 0xFF5555;
        int c2 = v2 ? 0xFFAA00 : 0x888888;
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471(v1 ? k1on : k1off).method_27694(s -> s.method_36139(c1)), p1)
            .method_46434(ctrlX, y, CTRL_HALF, ROW_H).method_46431());
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471(v2 ? k2on : k2off).method_27694(s -> s.method_36139(c2)), p2)
            .method_46434(ctrlX + CTRL_HALF + 4, y, CTRL_HALF, ROW_H).method_46431());
    }

    /**
     * Each helper maps a config string to a translation key; a value that is not recognised falls
     * to the last branch.
     */
    private String storageTypeKey(ModConfig c)   { return c.storageType.equals("gb") ? "text.bkups.config_screen.storage_gb" : "text.bkups.config_screen.storage_bk"; }
    private String trashModeKey(ModConfig c)     { if (c.trashType.equals("hours")) return "text.bkups.config_screen.trash_hours"; else if (c.trashType.equals("backups")) return "text.bkups.config_screen.trash_backups"; else return "text.bkups.config_screen.trash_accumulated"; }
    private String comprKey(ModConfig c)         { return c.compression.equals("fast") ? "text.bkups.config_screen.compression_fast" : "text.bkups.config_screen.compression_heavy"; }

    /**
     * With 208 px visible and 344 px of content, scrollOffset is clamped to 0..136; content
     * shorter than 208 px forces it to 0.
     */
    private void clampScroll() {
        int visibleH  = contentBottom - startY;
        int maxScroll = Math.max(0, totalContentHeight - visibleH);
        scrollOffset  = Math.max(0, Math.min(maxScroll, scrollOffset));
    }

    /**
     * Handles the wheel only on the advanced tab, with the pointer inside the panel's width and
     * the content area's height, and only when content overflows. In every other case it defers to
     * super.
     */
    @Override
    public boolean method_25401(double mx, double my, double delta) {
        if (!advancedTab) return super.method_25401(mx, my, delta);
        if (mx < guiLeft || mx > guiLeft + PANEL_W) return super.method_25401(mx, my, delta);
        if (my < startY  || my > contentBottom)     return super.method_25401(mx, my, delta);

        int visibleH  = contentBottom - startY;
        int maxScroll = Math.max(0, totalContentHeight - visibleH);
        if (maxScroll <= 0) return super.method_25401(mx, my, delta);

        // A positive delta lowers the offset, moving toward the top. Edit boxes are synced before
        // the rebuild so that text typed in rows about to move is kept.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)(delta * SCROLL_SPEED)));
        syncEditBoxes();
        this.method_41843();
        return true;
    }

    /**
     * Copies edit-box text into the config. Text that is not numeric, or that is below the field's
     * minimum, leaves the old value in place: "0" or "abc" in the interval box keeps
     * backupIntervalMinutes as it was.
     */
    private void syncEditBoxes() {
        ModConfig c = BkupsMod.config; if (c == null) return;
        if (autoMinBox      != null) try { int v=Integer.parseInt(autoMinBox.method_1882());            if(v>=1) c.backupIntervalMinutes=v; } catch(NumberFormatException ignored){}
        if (storageLimitBox != null) try { int v=Integer.parseInt(storageLimitBox.method_1882());       if(v>=1) c.storageLimit=v;          } catch(NumberFormatException ignored){}
        if (reminderHoursBox != null) try { int v=Integer.parseInt(reminderHoursBox.method_1882()); if(v>=1) c.reminderHours=v; } catch(NumberFormatException ignored){}
        // The only numeric field that accepts 0; every other field requires at least 1.
        if (exitMinBox      != null) try { int v=Integer.parseInt(exitMinBox.method_1882());            if(v>=0) c.minExitMinutes=v;        } catch(NumberFormatException ignored){}
        if (trashLimitBox   != null) try { int v=Integer.parseInt(trashLimitBox.method_1882());         if(v>=1) c.trashLimit=v;            } catch(NumberFormatException ignored){}
        // Empty or whitespace-only path text is ignored; any other text is stored trimmed.
        if (pathBox         != null && !pathBox.method_1882().trim().isEmpty()) c.backupPath = pathBox.method_1882().trim();
    }

    private void resetBoxRefs() {
        autoMinBox = storageLimitBox = reminderHoursBox = exitMinBox = trashLimitBox = pathBox = adminInputBox = null;
    }

    /**
     * Syncs first so that text typed since the last handler is included in the save.
     */
    private void applyAndSave() {
        syncEditBoxes();
        ModConfig c = BkupsMod.config; if (c != null) c.save();
        snapTaken = false;
    }

    /**
     * snapTaken makes later calls no-ops until restoreSnapshot or applyAndSave clears it.
     */
    private void takeSnapshot() {
        if (snapTaken) return; snapTaken = true;
        ModConfig c = BkupsMod.config; if (c == null) return;
        snap_autoEnabled=c.autoEnabled; snap_autoMin=c.backupIntervalMinutes;
        snap_storageLimit=c.storageLimit; snap_storageType=c.storageType;
        snap_reminderEnabled=c.reminderEnabled; snap_reminderHours=c.reminderHours;
        snap_hideManual=c.hideManual; snap_soundManual=c.soundManual;
        snap_hideAuto=c.hideAuto; snap_soundAuto=c.soundAuto;
        snap_showProgress=c.showProgress;
        snap_exitEnabled=c.exitEnabled; snap_minExitMinutes=c.minExitMinutes;
        snap_trashEnabled=c.trashEnabled; snap_trashLimit=c.trashLimit; snap_trashType=c.trashType;
        snap_compression=c.compression; snap_backupPath=c.backupPath;
        // Copied because the admin buttons mutate c.admins in place; the string fields need no
        // copy since the handlers only reassign them.
        snap_admins = new ArrayList<>(c.admins);
    }

    /**
     * Writes every captured field back and refills c.admins in place; afterwards clears snapTaken
     * so the next opening takes a fresh snapshot.
     */
    private void restoreSnapshot() {
        ModConfig c = BkupsMod.config; if (c == null || !snapTaken) return;
        c.autoEnabled=snap_autoEnabled; c.backupIntervalMinutes=snap_autoMin;
        c.storageLimit=snap_storageLimit; c.storageType=snap_storageType;
        c.reminderEnabled=snap_reminderEnabled; c.reminderHours=snap_reminderHours;
        c.hideManual=snap_hideManual; c.soundManual=snap_soundManual;
        c.hideAuto=snap_hideAuto; c.soundAuto=snap_soundAuto;
        c.showProgress=snap_showProgress;
        c.exitEnabled=snap_exitEnabled; c.minExitMinutes=snap_minExitMinutes;
        c.trashEnabled=snap_trashEnabled; c.trashLimit=snap_trashLimit; c.trashType=snap_trashType;
        c.compression=snap_compression; c.backupPath=snap_backupPath;
        if (snap_admins != null) { c.admins.clear(); c.admins.addAll(snap_admins); }
        snapTaken = false;
    }

    /**
     * Leaves c.admins untouched, so the admin list survives a reset.
     */
    private void resetToDefaults() {
        ModConfig c = BkupsMod.config; if (c == null) return;
        c.autoEnabled=true; c.backupIntervalMinutes=60;
        c.storageLimit=5; c.storageType="gb";
        c.reminderEnabled=true; c.reminderHours=3;
        c.hideManual=false; c.soundManual=true;
        c.hideAuto=false; c.soundAuto=true;
        c.showProgress=true;
        c.exitEnabled=true; c.minExitMinutes=30;
        c.trashEnabled=true; c.trashLimit=24; c.trashType="hours";
        c.compression="fast"; c.backupPath="bkups";
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float partial) {
        this.method_25420(g);
        g.method_25294(guiLeft, guiTop, guiLeft+PANEL_W, guiTop+PANEL_H, 0xFF1A1A1A);
        g.method_49601(guiLeft, guiTop, PANEL_W, PANEL_H, 0xFF333333);
        g.method_27534(this.field_22793, this.field_22785, this.field_22789/2, guiTop-12, 0xFFFFFF);

        if (BkupsMod.config != null) {
            // Passes the content rectangle, from startY to contentBottom and from the panel's left
            // edge to 8 px short of its right edge, to method_44379 before the labels are drawn;
            // method_44380 follows them.
            g.method_44379(guiLeft+1, startY, guiLeft+PANEL_W-8, contentBottom);
            int lx = guiLeft+8;

            if (!advancedTab) {
                int y = startY;
                drawLbl(g, lx, y, "text.bkups.config_screen.auto_label");          y += ROW_H + ROW_GAP;
                drawLbl(g, lx, y, "text.bkups.config_screen.interval_label");      y += ROW_H + DIV_GAP + ROW_GAP;
                // Basic-tab divider, 3 px above the storage-type row.
                drawDiv(g, y - DIV_GAP / 2);
                drawLbl(g, lx, y, "text.bkups.config_screen.storage_type_label");  y += ROW_H + ROW_GAP;
                drawLbl(g, lx, y, "text.bkups.config_screen.limit_label");
            } else {
                // Mirrors the ny steps of buildAdvancedTab row for row, so each label lines up
                // with its controls at any scroll offset.
                int ny = 0;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.notif_manual_label");   ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.notif_auto_label");     ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.progress_label");       ny += ROW_H + DIV_GAP + ROW_GAP;
                drawScrollDiv(g, ny - DIV_GAP / 2);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.reminder_label");      ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.reminder_hours_label"); ny += ROW_H + DIV_GAP + ROW_GAP;
                drawScrollDiv(g, ny - DIV_GAP / 2);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.exit_label");           ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.exit_min_label");      ny += ROW_H + DIV_GAP + ROW_GAP;
                drawScrollDiv(g, ny - DIV_GAP / 2);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.trash_label");         ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.trash_type_label");    ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.limit_label");         ny += ROW_H + DIV_GAP + ROW_GAP;
                drawScrollDiv(g, ny - DIV_GAP / 2);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.compression_label");   ny += ROW_H + DIV_GAP + ROW_GAP;
                drawScrollDiv(g, ny - DIV_GAP / 2);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.section_path");        ny += ROW_H + DIV_GAP + ROW_GAP;
                drawScrollDiv(g, ny - DIV_GAP / 2);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.section_admins");
            }

            g.method_44380();
        }

        super.method_25394(g, mx, my, partial);

        // Lines at guiTop + 22, under the 16 px tabs starting at guiTop + 4, and at guiTop + 238,
        // just above the footer at guiTop + 241.
        g.method_25294(guiLeft+2,              guiTop+22,              guiLeft+PANEL_W-2, guiTop+23,              0xFF2D2D2D);
        g.method_25294(guiLeft+2, guiTop+PANEL_H-26, guiLeft+PANEL_W-2, guiTop+PANEL_H-25, 0xFF2D2D2D);

        if (advancedTab) drawScrollbar(g);
    }

    /**
     * Uses a looser test than addScrollRow: the label is drawn if any part of the row overlaps the
     * content area, so a partly scrolled row shows its label even when its controls are skipped.
     */
    private void drawScrollLbl(class_332 g, int x, int naturalY, String key) {
        int screenY = startY + naturalY - scrollOffset;
        if (screenY + ROW_H <= startY || screenY >= contentBottom) return;
        drawLbl(g, x, screenY, key);
    }

    /**
     * Draws only when the divider's own 1 px line starts inside the content area.
     */
    private void drawScrollDiv(class_332 g, int naturalY) {
        int screenY = startY + naturalY - scrollOffset;
        if (screenY < startY || screenY >= contentBottom) return;
        g.method_25294(guiLeft+8, screenY, guiLeft+PANEL_W-10, screenY+1, 0xFF2D2D2D);
    }

    /**
     * Text wider than 112 px is cut to 106 px and gets ".." appended; (ROW_H - 8) / 2 = 6 centres
     * 8 px text in a 20 px row.
     */
    private void drawLbl(class_332 g, int x, int y, String key) {
        String text = class_2561.method_43471(key).getString();
        if (this.field_22793.method_1727(text) > LABEL_W) text = this.field_22793.method_27523(text, LABEL_W - 6) + "..";
        g.method_25303(this.field_22793, text, x, y + (ROW_H - 8) / 2, 0xBBBBBB);
    }

    private void drawDiv(class_332 g, int y) {
        g.method_25294(guiLeft+8, y, guiLeft+PANEL_W-10, y+1, 0xFF2D2D2D);
    }

    /**
     * With 208 visible and 344 total, the thumb is max(16, (int)(208 × 0.6047)) = 125 px; at
     * scrollOffset 136 it starts at startY + 83, the bottom of the track.
     */
    private void drawScrollbar(class_332 g) {
        int visibleH  = contentBottom - startY;
        int maxScroll = Math.max(0, totalContentHeight - visibleH);
        if (maxScroll <= 0) return;

        int trackX = guiLeft + PANEL_W - 7;
        g.method_25294(trackX, startY, trackX + 4, contentBottom, 0xFF111111);

        float thumbRatio = (float) visibleH / totalContentHeight;
        int   thumbH     = Math.max(16, (int)(visibleH * thumbRatio));
        int   thumbY     = startY + (int)((float) scrollOffset / maxScroll * (visibleH - thumbH));
        g.method_25294(trackX, thumbY, trackX + 4, thumbY + thumbH, 0xFF555555);
    }

    @Override public boolean method_25421() { return true; }
}
