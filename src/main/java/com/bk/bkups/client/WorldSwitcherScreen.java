package com.bk.bkups.client;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;

/**
 * Lists the worlds of the saves folder; picking one queues it in {@link #pendingWorldToLoad} and runs
 * {@code onSwitch} (save and quit), so the title screen opens it next (TitleScreenMixin).
 */
@Environment(EnvType.CLIENT)
public class WorldSwitcherScreen extends class_437 {

    // Folder name of the world the title screen opens next, or null
    public static String pendingWorldToLoad = null;

    private final class_437 parent;
    private final String excludedWorld;
    private final Runnable onSwitch;

    private WorldList list;
    private class_4185 confirmButton;

    public WorldSwitcherScreen(class_437 parent, String excludedWorld, class_2561 title, Runnable onSwitch) {
        super(title);
        this.parent = parent;
        this.excludedWorld = excludedWorld;
        this.onSwitch = onSwitch;
    }

    @Override
    protected void method_25426() {
        // The list is rebuilt on every init, a resize included, so the saves folder is scanned
        // again each time.
        this.list = new WorldList(this.field_22787);
        method_25429(this.list);

        this.confirmButton = method_37063(class_4185.method_46430(class_2561.method_43471("text.bkups.world_switcher.confirm"), button -> {
            WorldEntry selected = list.method_25334();
            // Pressing Confirm with nothing selected does nothing.
            if (selected != null) {
                pendingWorldToLoad = selected.folderName;
                onSwitch.run();
            }
        }).method_46434(this.field_22789 / 2 - 105, this.field_22790 - 32, 100, 20).method_46431());
        // Confirm stays greyed out until an entry is clicked.
        this.confirmButton.field_22763 = false;

        method_37063(class_4185.method_46430(class_2561.method_43471("text.bkups.gui.back"), button -> method_25419())
                .method_46434(this.field_22789 / 2 + 5, this.field_22790 - 32, 100, 20).method_46431());
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first and the list over it. The title comes after, and super
        // draws the buttons last, on top.
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF1A1A1A);
        this.list.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, 0xFFFFFF);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Environment(EnvType.CLIENT)
    class WorldList extends class_4280<WorldEntry> {
        public WorldList(class_310 minecraft) {
            // The rows run from y = 32 down to 40 above the bottom, 24 pixels each. That leaves
            // room for the buttons at height - 32.
            super(minecraft, WorldSwitcherScreen.this.field_22789, WorldSwitcherScreen.this.field_22790, 32, WorldSwitcherScreen.this.field_22790 - 40, 24);
            // Worlds are the folders holding a level.dat, the most recently played first
            File[] worlds = new File(minecraft.field_1697, "saves").listFiles(f -> new File(f, "level.dat").isFile() && !f.getName().equals(excludedWorld));
            // listFiles gives null when the saves folder is missing or unreadable, and the list
            // then stays empty.
            if (worlds == null) return;
            Arrays.sort(worlds, Comparator.comparingLong((File f) -> new File(f, "level.dat").lastModified()).reversed());
            for (File world : worlds) this.method_25321(new WorldEntry(world.getName()));
        }
    }

    @Environment(EnvType.CLIENT)
    class WorldEntry extends class_4280.class_4281<WorldEntry> {
        final String folderName;

        public WorldEntry(String folderName) {
            this.folderName = folderName;
        }

        @Override
        public void method_25343(class_332 graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
            // The selected colour wins over the hover colour.
            if (list.method_25334() == this) graphics.method_25294(left, top, left + width, top + height, 0xAA4488FF);
            else if (hovering) graphics.method_25294(left, top, left + width, top + height, 0x44888888);
            graphics.method_25303(field_22793, folderName, left + 4, top + (height - 8) / 2, 0xFFFFFF);
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            list.method_25313(this);
            // There is no way to clear the selection here, so once a row is clicked Confirm stays
            // active.
            confirmButton.field_22763 = true;
            return true;
        }

        @Override
        public class_2561 method_37006() { return class_2561.method_43470(folderName); }
    }
}
