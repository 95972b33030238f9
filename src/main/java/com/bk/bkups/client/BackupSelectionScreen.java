/*
 * Lists backup zip files, lets the user search and filter them, and restores, favorites, deletes
 * or recovers them. Backups are read from the Manual, Exit and Auto folders under the configured
 * backup path, from a legacy "backups" folder in the game directory, and from a trash folder. The
 * screen's state (search text, filterMode, showingTrash, isTreeView) is passed to
 * BackupList.reloadBackups after each action that changes files or view, usually followed by
 * updateStorageText. Restores unzip on a background thread into the saves folder and report back
 * on the client thread through execute. Icon textures and a static clean-name cache are filled
 * while entries are built and emptied when the screen closes.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ZipUtils;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5244;
import net.minecraft.class_526;
import net.minecraft.class_7919;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class BackupSelectionScreen extends class_437 {

    private final class_437 parent;
    private final boolean fromInGame;

    private BackupList list;
    private class_4185 restoreButton, deleteButton, favoriteButton;
    private class_342 searchBox;
    private class_4185 filterButton;
    private class_4185 trashButton;
    private class_4185 treeButton;

    /**
     * Filter index, kept in 0..4: 0 shows all, 1 Manual, 2 Auto, 3 Exit and 4 Legacy, as read by
     * getFilterText and BackupList.shouldCheck.
     */
    private int filterMode = 0;
    /**
     * Set before the restore thread starts and cleared only in the callbacks posted back through
     * execute. While it is set, favorite, delete, back and double-click actions do nothing.
     */
    private boolean isRestoring = false;
    private boolean showingTrash = false;
    private boolean isTreeView = true;

    /**
     * Only set after a successful restore when the screen was not opened in game. It makes closing
     * go to a fresh world-selection screen instead of the parent.
     */
    private boolean restorePerformed = false;

    private String storageText = "";
    private String favoritesText = "";
    private String trashCountText = "";
    /**
     * Recounted on each updateStorageText call. It holds the number of .zip files in the trash
     * folder only.
     */
    private int trashCount = 0;

    /**
     * Two fixed decimals for the GB figure, so 1.5 GB shows as "1.50".
     */
    private static final DecimalFormat DF = new DecimalFormat("0.00");

    /**
     * Keyed by absolute file path. The key holds either a texture loaded from the zip or
     * DEFAULT_ICON, so each zip is opened at most once while the screen is open.
     */
    private final Map<String, class_2960> iconCache = new HashMap<>();
    /**
     * Only textures built from a zip's icon.png go here, never DEFAULT_ICON, so that method_25419
     * can close each one it created.
     */
    private final Map<String, class_1043> textureCache = new HashMap<>();
    private static final class_2960 DEFAULT_ICON = new class_2960("textures/misc/unknown_server.png");

    // Cache global pour les noms formatés (évite les Regex répétitives)
    private static final Map<String, String> cleanNameCache = new HashMap<>();

    public BackupSelectionScreen(class_437 parent) { this(parent, false); }

    /**
     * The fromInGame flag is kept for the whole life of the screen. It decides whether field_1687
     * is cleared at setup and whether a restore sets restorePerformed.
     */
    public BackupSelectionScreen(class_437 parent, boolean fromInGame) {
        super(class_2561.method_43471("text.bkups.gui.title"));
        this.parent = parent;
        this.fromInGame = fromInGame;
    }

    @Override
    protected void method_25426() {
        if (!this.fromInGame) {
            this.field_22787.field_1687 = null;
        }

        this.searchBox = new class_342(this.field_22793, this.field_22789 / 2 - 95, 30, 140, 20, class_2561.method_43471("text.bkups.gui.search"));
        // The listener reads this.list when the text changes, not now. So it can refer to the list
        // even though the list is only assigned further down in this method.
        this.searchBox.method_1863(text -> this.list.reloadBackups(text, this.filterMode, this.showingTrash, this.isTreeView));
        method_37063(this.searchBox);

        method_37063(class_4185.method_46430(class_2561.method_43471("text.bkups.gui.config_button"), button -> {
            this.field_22787.method_1507(new ConfigScreen(this, this.fromInGame));
        }).method_46434(this.field_22789 / 2 - 120, 30, 20, 20).method_46431());

        this.filterButton = method_37063(class_4185.method_46430(getFilterText(), btn -> {
            // Cycles the filter with wrap-around; from 4, (4 + 1) % 5 gives 0, back to "all".
            this.filterMode = (this.filterMode + 1) % 5;
            btn.method_25355(getFilterText());
            list.reloadBackups(this.searchBox.method_1882(), this.filterMode, this.showingTrash, this.isTreeView);
        }).method_46434(this.field_22789 / 2 + 55, 30, 100, 20).method_46431());

        // In trash mode, reloadBackups reads only the trash folder and ignores the type filter. So
        // the filter button is disabled and shows "---" instead of a filter name.
        this.trashButton = method_37063(class_4185.method_46430(class_2561.method_43470("🗑"), button -> {
            this.showingTrash = !this.showingTrash;
            if (this.showingTrash) {
                this.filterButton.field_22763 = false;
                this.filterButton.method_25355(class_2561.method_43470("---"));
            } else {
                this.filterButton.field_22763 = true;
                this.filterButton.method_25355(getFilterText());
            }
            list.reloadBackups(this.searchBox.method_1882(), this.filterMode, this.showingTrash, this.isTreeView);
            updateButtonStatus();
        }).method_46434(this.field_22789 / 2 + 160, 30, 20, 20).method_46431());

        class_4185 folderBtn = class_4185.method_46430(class_2561.method_43471("text.bkups.gui.open_folder"), button -> {
            File rootGameDir = this.field_22787.field_1697;
            // Falls back to "bkups" when no config is loaded, the same default that recoverFile
            // and reloadBackups use.
            String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
            File bkupsDir = BkupsMod.resolvePath(rootGameDir, configPath);
            // The folder is created first so the system opener always has an existing directory to
            // show.
            if (!bkupsDir.exists()) bkupsDir.mkdirs();
            class_156.method_668().method_673(bkupsDir.toURI());
        }).method_46434(this.field_22789 / 2 + 185, 30, 20, 20).method_46431();
        folderBtn.field_22763 = true;
        method_37063(folderBtn);

        this.list = new BackupList(this.field_22787);
        // The list is registered with method_25429 rather than method_37063, and method_25394
        // draws it by hand between the background and the header lines.
        method_25429(this.list);

        this.favoriteButton = method_37063(class_4185.method_46430(class_2561.method_43470("⭐"), button -> {
            BackupEntry selected = list.method_25334();
            if (selected != null && !this.isRestoring) toggleFavorite(selected);
        }).method_46434(this.field_22789 / 2 - 180, this.field_22790 - 32, 20, 20).method_46431());
        this.favoriteButton.method_47400(class_7919.method_47407(class_2561.method_43471("text.bkups.tooltip.favorite")));
        // Starts disabled; updateButtonStatus enables it once a real, non-header entry is
        // selected.
        this.favoriteButton.field_22763 = false;

        this.restoreButton = method_37063(class_4185.method_46430(class_2561.method_43471("text.bkups.gui.restore"), button -> {
            BackupEntry selected = list.method_25334();
            // Header rows have no file and are skipped. In trash mode the same button recovers the
            // file instead of restoring it.
            if (selected != null && !(selected instanceof HeaderEntry) && !this.isRestoring) {
                if (this.showingTrash) recoverFile(selected.file);
                else startRestoreProcess(selected.file, button);
            }
        }).method_46434(this.field_22789 / 2 - 155, this.field_22790 - 32, 100, 20).method_46431());
        this.restoreButton.field_22763 = false;

        this.deleteButton = method_37063(class_4185.method_46430(class_2561.method_43471("text.bkups.gui.delete"), button -> {
            BackupEntry selected = list.method_25334();
            if (selected != null && !this.isRestoring) confirmDelete(selected);
        }).method_46434(this.field_22789 / 2 - 50, this.field_22790 - 32, 100, 20).method_46431());
        this.deleteButton.field_22763 = false;

        method_37063(class_4185.method_46430(class_2561.method_43471("text.bkups.gui.back"), button -> {
            if (!this.isRestoring) method_25419();
        }).method_46434(this.field_22789 / 2 + 55, this.field_22790 - 32, 100, 20).method_46431());

        this.treeButton = method_37063(class_4185.method_46430(class_2561.method_43470("🌳"), button -> {
            this.isTreeView = !this.isTreeView;
            list.reloadBackups(this.searchBox.method_1882(), this.filterMode, this.showingTrash, this.isTreeView);
        }).method_46434(this.field_22789 / 2 + 160, this.field_22790 - 32, 20, 20).method_46431());
        this.treeButton.method_47400(class_7919.method_47407(class_2561.method_43471("text.bkups.tooltip.tree_view")));

        // showingTrash is false on first construction. This block only matters when the same
        // instance is set up again, for example after the confirm or error screens switch back to
        // it, so the freshly built buttons match the kept trash state.
        if (this.showingTrash) {
            this.filterButton.field_22763 = false;
            this.filterButton.method_25355(class_2561.method_43470("---"));
            this.restoreButton.method_25355(class_2561.method_43471("text.bkups.gui.recover"));
            this.favoriteButton.field_22763 = false;
        }

        // The search box has just been rebuilt empty, so "" matches its text, while the filter,
        // trash and tree state carry over.
        list.reloadBackups("", this.filterMode, this.showingTrash, this.isTreeView);
        updateStorageText();
    }

    /**
     * Sums size, count and favorites over the Manual, Auto and Exit folders only; legacy and trash
     * files are not counted. With no config it returns early and keeps the previous texts.
     */
    private void updateStorageText() {
        if (BkupsMod.config == null) return;
        File rootGameDir = this.field_22787.field_1697;
        String configPath = BkupsMod.config.backupPath;
        File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);

        long totalBytes = 0;
        int totalFiles = 0;
        int favCount = 0;
        this.trashCount = 0;

        if (bkupsRoot.exists()) {
            String[] folders = {"Manual", "Auto", "Exit"};
            for (String type : folders) {
                File dir = new File(bkupsRoot, type);
                if (dir.exists()) {
                    File[] files = dir.listFiles((d, name) -> name.endsWith(".zip"));
                    if (files != null) {
                        for (File f : files) {
                            totalBytes += f.length();
                            totalFiles++;
                            // Favorites are marked only by the "[Fav]" file-name prefix that
                            // toggleFavorite adds or removes.
                            if (f.getName().startsWith("[Fav]")) favCount++;
                        }
                    }
                }
            }
            File trashDir = new File(bkupsRoot, "trash");
            if (trashDir.exists()) {
                File[] tFiles = trashDir.listFiles((d, name) -> name.endsWith(".zip"));
                if (tFiles != null) this.trashCount = tFiles.length;
            }
        }

        // In "gb" mode, used bytes are shown against the limit; for example 3221225472 bytes gives
        // "3.00 GB / 10 GB" with a limit of 10. In any other mode, the file count is shown against
        // the same limit.
        if (BkupsMod.config.storageType.equalsIgnoreCase("gb")) {
            double currentGB = totalBytes / (1024.0 * 1024.0 * 1024.0);
            this.storageText = String.format("%s GB / %d GB", DF.format(currentGB), BkupsMod.config.storageLimit);
        } else {
            this.storageText = String.format("%d BK / %d BK", totalFiles, BkupsMod.config.storageLimit);
        }
        this.favoritesText = favCount + " ⭐";
        this.trashCountText = this.trashCount + " BK";
    }

    /**
     * Builds the filter button label as the prefix text followed by a colored type name taken from
     * filterMode. Any value outside 1..4 shows "all".
     */
    private class_2561 getFilterText() {
        class_2561 prefix = class_2561.method_43471("text.bkups.filter.prefix");
        class_2561 typeText;
        switch (filterMode) {
            case 1: typeText = class_2561.method_43471("text.bkups.filter.manual").method_27694(s -> s.method_36139(0x55FF55)); break;
            case 2: typeText = class_2561.method_43471("text.bkups.filter.auto").method_27694(s -> s.method_36139(0x55FFFF)); break;
            case 3: typeText = class_2561.method_43471("text.bkups.filter.exit").method_27694(s -> s.method_36139(0xFF5555)); break;
            case 4: typeText = class_2561.method_43471("text.bkups.filter.legacy").method_27694(s -> s.method_36139(0xAAAAAA)); break;
            default: typeText = class_2561.method_43471("text.bkups.filter.all"); break;
        }
        return prefix.method_27661().method_10852(typeText);
    }

    @Override
    public void method_25419() {
        // Libération des textures et vidage des caches
        for (class_1043 tex : textureCache.values()) {
            // Each texture from loadIcon is closed here, as it has no other owner. The caches are
            // then cleared so a new screen reloads them.
            tex.close();
        }
        this.textureCache.clear();
        this.iconCache.clear();
        // cleanNameCache is static, so clearing it also drops names cached for any other instance
        // of this screen.
        cleanNameCache.clear(); // Vidage du cache de formatage de nom

        if (this.restorePerformed) {
            // Retour à la sélection des mondes pour afficher le monde restauré
            this.field_22787.method_1507(new class_526(new class_442()));
        } else {
            this.field_22787.method_1507(this.parent);
        }
    }

    /**
     * Draws in layers: opaque fill, the clipped list, separator lines over the list edges, header
     * texts, then super so the widgets end up on top.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Fond uni opaque
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF1A1A1A);
        // Masque la zone de la liste pour qu'elle s'arrête nettement sous l'en-tête
        guiGraphics.method_44379(0, 55, this.field_22789, this.field_22790 - 55);
        this.list.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_44380();

        // Bordures opaques
        guiGraphics.method_25294(0, 54, this.field_22789, 55, 0xFF2D2D2D);
        guiGraphics.method_25294(0, this.field_22790 - 40, this.field_22789, this.field_22790 - 39, 0xFF2D2D2D);

        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFF);

        // Header texts start 230 px left of center, left of the config button at center - 120.
        int leftAlignX = this.field_22789 / 2 - 230;
        int topY = 30;

        if (this.showingTrash) {
            int colorTrash = 0xFF5555;
            guiGraphics.method_25303(this.field_22793, this.trashCountText, leftAlignX, topY + 6, colorTrash);
            int trashW = this.field_22793.method_1727(this.trashCountText);
            // Tooltips are hit-tested by hand using the drawn text width. The trash text is drawn
            // at topY + 6, but the hover box spans topY to topY + 12.
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + trashW && mouseY >= topY && mouseY <= topY + 12) {
                guiGraphics.method_51438(this.field_22793, class_2561.method_43471("text.bkups.gui.trash_tooltip"), mouseX, mouseY);
            }
        } else {
            int colorStorage = 0xAAAAAA;
            int colorFav = 0xFFAA00;
            guiGraphics.method_25303(this.field_22793, this.storageText, leftAlignX, topY, colorStorage);
            guiGraphics.method_25303(this.field_22793, this.favoritesText, leftAlignX, topY + 12, colorFav);

            int storageW = this.field_22793.method_1727(this.storageText);
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + storageW && mouseY >= topY && mouseY <= topY + 10) {
                guiGraphics.method_51438(this.field_22793, class_2561.method_43471("text.bkups.tooltip.storage_hint"), mouseX, mouseY);
            }
            int favW = this.field_22793.method_1727(this.favoritesText);
            // The favorites hint is wrapped at 200 px with method_1728 before it is drawn, unlike
            // the single-line storage tooltip.
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + favW && mouseY >= topY + 12 && mouseY <= topY + 22) {
                guiGraphics.method_51447(this.field_22793, this.field_22793.method_1728(class_2561.method_43471("text.bkups.tooltip.favorites_hint"), 200), mouseX, mouseY);
            }
        }

        if (this.isRestoring) {
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("text.bkups.gui.restoring_overlay"), this.field_22789 / 2, this.field_22790 / 2, 0xFFFF55);
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Restore, delete and favorite all need a non-header selection and no restore running. In
     * trash mode, favorite is then forced off and restore is relabelled as recover.
     */
    public void updateButtonStatus() {
        BackupEntry selected = list.method_25334();
        boolean hasSelection = (selected != null && !(selected instanceof HeaderEntry));
        this.restoreButton.field_22763 = hasSelection && !this.isRestoring;
        this.deleteButton.field_22763 = hasSelection && !this.isRestoring;
        this.favoriteButton.field_22763 = hasSelection && !this.isRestoring;

        if (this.showingTrash) {
            this.restoreButton.method_25355(class_2561.method_43471("text.bkups.gui.recover"));
            this.favoriteButton.field_22763 = false;
        } else {
            this.restoreButton.method_25355(class_2561.method_43471("text.bkups.gui.restore"));
        }
    }

    /**
     * Adds or removes the 5-character "[Fav]" prefix by renaming the file in place, so
     * "World_Manual.zip" becomes "[Fav]World_Manual.zip" and back. If renameTo fails, nothing is
     * reloaded.
     */
    private void toggleFavorite(BackupEntry entry) {
        if (entry instanceof HeaderEntry) return;
        File file = entry.file;
        String name = file.getName();
        String newName;
        if (name.startsWith("[Fav]")) newName = name.substring(5);
        else newName = "[Fav]" + name;

        // Nettoyage ciblé du cache car le nom de fichier a changé
        cleanNameCache.remove(name.replace(".zip", ""));
        // Both the old and new keys are dropped, using the same ".zip"-stripped form that
        // reloadBackups caches under.
        cleanNameCache.remove(newName.replace(".zip", ""));

        File dest = new File(file.getParentFile(), newName);
        if (file.renameTo(dest)) {
            list.reloadBackups(searchBox.method_1882(), filterMode, showingTrash, isTreeView);
            updateStorageText();
        }
    }

    /**
     * With trash enabled, an entry outside the trash is moved into it. Otherwise, including
     * entries already in the trash, the file is deleted for good. Either way a confirm screen is
     * shown first.
     */
    private void confirmDelete(BackupEntry entry) {
        if (entry instanceof HeaderEntry) return;

        boolean trashEnabled = BkupsMod.config != null && BkupsMod.config.trashEnabled;
        // Only the name of the parent folder is checked, so any folder called "trash" counts as
        // the trash.
        boolean isInTrash = entry.file.getParentFile().getName().equals("trash");

        class_2561 title = class_2561.method_43471("text.bkups.gui.confirm_delete_title");
        class_2561 message;

        if (trashEnabled && !isInTrash) {
            message = class_2561.method_43469("text.bkups.gui.confirm_delete_trash_desc", entry.file.getName());
        } else {
            message = class_2561.method_43469("text.bkups.gui.confirm_delete_desc", entry.file.getName());
        }

        class_410 confirmScreen = new class_410(confirmed -> {
            if (confirmed) {
                if (trashEnabled && !isInTrash) {
                    // Reaching this branch needs trashEnabled, which is only true when
                    // BkupsMod.config is non-null, so backupPath can be read here.
                    File trashDir = new File(BkupsMod.resolvePath(field_22787.field_1697, BkupsMod.config.backupPath), "trash");
                    if (!trashDir.exists()) trashDir.mkdirs();
                    File dest = new File(trashDir, entry.file.getName());
                    // A trashed file with the same name is deleted first, so renameTo has a free
                    // target.
                    if (dest.exists()) dest.delete();

                    if (entry.file.renameTo(dest)) {
                        // The trashed file's modification time is set to now. recoverFile later
                        // calls BkupsMod.restoreBackupDate on the recovered file.
                        dest.setLastModified(System.currentTimeMillis());
                        list.reloadBackups(searchBox.method_1882(), filterMode, showingTrash, isTreeView);
                        updateStorageText();
                    }
                } else {
                    if (entry.file.delete()) {
                        list.reloadBackups(searchBox.method_1882(), filterMode, showingTrash, isTreeView);
                        updateStorageText();
                    }
                }
            }
            // The screen switches back to this one whether the user confirmed or cancelled.
            field_22787.method_1507(this);
        }, title, message, class_5244.field_24336, class_5244.field_24337);

        field_22787.method_1507(confirmScreen);
    }

    /**
     * Picks the destination from the file name alone: "_Auto_" goes to Auto, "_Exit_" to Exit, and
     * anything else, trashed legacy files included, goes to Manual. For example
     * "MyWorld_Exit_x.zip" returns to Exit.
     */
    private void recoverFile(File file) {
        String name = file.getName();
        String destFolder = "Manual";
        if (name.contains("_Auto_")) destFolder = "Auto";
        else if (name.contains("_Exit_")) destFolder = "Exit";

        File rootGameDir = this.field_22787.field_1697;
        String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
        File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);
        File destDir = new File(bkupsRoot, destFolder);

        if (!destDir.exists()) destDir.mkdirs();

        File destFile = new File(destDir, name);
        // An existing file with the same name is never overwritten. An error screen is shown
        // instead, and its button returns here.
        if (destFile.exists()) {
            this.field_22787.method_1507(new class_410(b -> {
                this.field_22787.method_1507(this);
            }, class_2561.method_43471("text.bkups.gui.error_title"),
                    class_2561.method_43469("text.bkups.error.recover_already_exists", name, destFolder),
                    class_5244.field_44914, class_5244.field_44914));
            return;
        }

        if (file.renameTo(destFile)) {
            BkupsMod.restoreBackupDate(destFile);
            list.reloadBackups(searchBox.method_1882(), filterMode, showingTrash, isTreeView);
            updateStorageText();
        }
    }

    /**
     * The buttons are updated at once on the client thread. The work runs on a daemon thread, and
     * every state change after it is posted back through field_22787.execute.
     */
    private void startRestoreProcess(File backupFile, class_4185 button) {
        this.isRestoring = true;
        button.method_25355(class_2561.method_43471("text.bkups.gui.restoring_btn"));
        button.field_22763 = false;
        this.deleteButton.field_22763 = false;
        this.favoriteButton.field_22763 = false;

        Thread restoreThread = new Thread(() -> {
            try {
                performRestore(backupFile);
                this.field_22787.execute(() -> {
                    this.isRestoring = false;
                    button.method_25355(class_2561.method_43471("text.bkups.gui.restore"));
                    updateButtonStatus();
                    if (!fromInGame) {
                        restorePerformed = true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Some exceptions have no message, so the simple class name is shown in the error
                // screen instead.
                final String errorMsg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                this.field_22787.execute(() -> {
                    this.isRestoring = false;
                    button.method_25355(class_2561.method_43471("text.bkups.gui.restore"));
                    updateButtonStatus();
                    this.field_22787.method_1507(new class_410(b -> {
                        this.field_22787.method_1507(this);
                    }, class_2561.method_43471("text.bkups.gui.error_title"),
                            class_2561.method_43469("text.bkups.gui.error_restore", errorMsg),
                            class_5244.field_44914, class_5244.field_44914));
                });
            }
        }, "bkups-restore-thread");
        restoreThread.setDaemon(true);
        restoreThread.start();
    }

    /**
     * Unzips into a new folder under saves named "[R<n>]_<base><suffix>". For example
     * "[R2]_bk_MyWorld_Manual_<timestamp>.zip" gives level 2, suffix "_Manual" and base "MyWorld",
     * so "[R2]_MyWorld_Manual" is used, or "[R3]_..." if that folder already exists.
     */
    private void performRestore(File backupFile) throws Exception {
        String filename = backupFile.getName().replace(".zip", "");
        // "[Fav]" is removed wherever it appears, so a favorite whose name starts "[Fav][R2]_"
        // still matches the anchored R pattern below.
        filename = filename.replace("[Fav]", "");

        int rLevelInZip = 0;
        Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(filename);
        if (m.find()) {
            rLevelInZip = Integer.parseInt(m.group(1));
        }

        // Archives without an R prefix start at level 1.
        int targetR = (rLevelInZip == 0) ? 1 : rLevelInZip;

        String baseName = filename;
        // Strips a trailing _YYYY-MM-DD_HH-MM-SS timestamp before the suffix checks, so "_Manual"
        // can then sit at the end.
        baseName = baseName.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");

        String suffix = "_Restored";
        // A type ending on the base name wins. Otherwise a type appearing anywhere in the full
        // name is used, and "_Restored" is used only when none is found.
        if (baseName.endsWith("_Manual")) suffix = "_Manual";
        else if (baseName.endsWith("_Auto")) suffix = "_Auto";
        else if (baseName.endsWith("_Exit")) suffix = "_Exit";
        else if (filename.contains("_Manual")) suffix = "_Manual";
        else if (filename.contains("_Auto")) suffix = "_Auto";
        else if (filename.contains("_Exit")) suffix = "_Exit";

        // Also strips an optional numeric tail such as "_Auto_3", so that the chosen suffix is not
        // doubled in the folder name.
        baseName = baseName.replaceAll("_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        baseName = baseName.replaceAll("^\\[R\\d+\\]_", "");
        if (baseName.startsWith("bk_")) baseName = baseName.substring(3);

        File savesDir = new File(this.field_22787.field_1697, "saves");

        int currentRCheck = targetR;
        File targetDir;
        // The level rises until a free folder name is found, so an existing world folder is never
        // written into.
        do {
            String folderName = String.format("[R%d]_%s%s", currentRCheck, baseName, suffix);
            targetDir = new File(savesDir, folderName);
            if (targetDir.exists()) {
                currentRCheck++;
            }
        } while (targetDir.exists());

        ZipUtils.unzip(backupFile.toPath(), targetDir.toPath());
        ZipUtils.fixWorldFolderStructure(targetDir.toPath());
        // Removes any session.lock that came from the archive, after the folder structure has been
        // fixed.
        new File(targetDir, "session.lock").delete();
    }

    @Environment(EnvType.CLIENT)
    class BackupList extends class_4280<BackupEntry> {
        public BackupList(class_310 minecraft) { super(minecraft, BackupSelectionScreen.this.field_22789, BackupSelectionScreen.this.field_22790, 60, BackupSelectionScreen.this.field_22790 - 32, 36); }
        /**
         * Rebuilds the entries from disk on each call. It scans trash only, or the type folders
         * that the filter allows plus the legacy folder, then builds either grouped or flat rows.
         */
        public void reloadBackups(String filterText, int typeFilter, boolean showTrash, boolean treeView) {
            this.method_25339();
            File rootGameDir = this.field_22740.field_1697;
            String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
            File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);
            // The legacy folder is always "backups" in the game directory, whatever backupPath is
            // set to.
            File legacyRoot = new File(rootGameDir, "backups");

            List<File> found = new ArrayList<>();
            // Matching is a lower-case substring test on the full file name, so "fav" finds
            // favorites and an empty filter matches every zip.
            String lowerFilter = filterText.toLowerCase();
            String[] bkupsFolders = {"Manual", "Exit", "Auto"};

            if (bkupsRoot.exists()) {
                if (showTrash) {
                    addFilesFromDir(new File(bkupsRoot, "trash"), found, lowerFilter);
                } else {
                    for (String type : bkupsFolders) {
                        if (shouldCheck(type, typeFilter)) addFilesFromDir(new File(bkupsRoot, type), found, lowerFilter);
                    }
                }
            }
            if (!showTrash && shouldCheck("Legacy", typeFilter)) addFilesFromDir(legacyRoot, found, lowerFilter);

            if (treeView) {
                // Groupage par nom de monde
                Map<String, List<File>> groups = new HashMap<>();
                for (File f : found) {
                    String rawName = f.getName().replace(".zip", "");
                    // Utilisation de BkupsMod.getCleanName via computeIfAbsent et un cache pour éviter la Regex
                    String cleanName = cleanNameCache.computeIfAbsent(rawName, BkupsMod::getCleanName);
                    groups.computeIfAbsent(cleanName, k -> new ArrayList<>()).add(f);
                }

                // Tri du plus récent au plus ancien pour les groupes
                List<Map.Entry<String, List<File>>> sortedGroups = new ArrayList<>(groups.entrySet());
                // Groups are sorted by their newest file, newest first. A group always has at
                // least one file, so orElse(0L) is never the value used.
                sortedGroups.sort((e1, e2) -> {
                    long max1 = e1.getValue().stream().mapToLong(File::lastModified).max().orElse(0L);
                    long max2 = e2.getValue().stream().mapToLong(File::lastModified).max().orElse(0L);
                    return Long.compare(max2, max1);
                });

                for (Map.Entry<String, List<File>> entry : sortedGroups) {
                    // Each group gives one header row followed by its files, newest first,
                    // indented by 20 px when drawn.
                    this.method_25321(new HeaderEntry(entry.getKey()));
                    entry.getValue().sort((f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                    for (File f : entry.getValue()) {
                        this.method_25321(new BackupEntry(f, true));
                    }
                }
            } else {
                // Tri global
                found.sort((f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                for (File f : found) {
                    this.method_25321(new BackupEntry(f, false));
                }
            }
            this.method_25307(0.0);
        }

        /**
         * Maps filter codes to folder types. Code 0 accepts every type, and each of 1..4 accepts
         * exactly one, so filter 4 skips all three backup folders and scans only legacy.
         */
        private boolean shouldCheck(String type, int filter) {
            if (filter == 0) return true;
            if (filter == 1 && type.equals("Manual")) return true;
            if (filter == 2 && type.equals("Auto")) return true;
            if (filter == 3 && type.equals("Exit")) return true;
            if (filter == 4 && type.equals("Legacy")) return true;
            return false;
        }

        private void addFilesFromDir(File dir, List<File> list, String filter) {
            if (dir.exists()) {
                File[] files = dir.listFiles((d, name) -> name.endsWith(".zip") && name.toLowerCase().contains(filter));
                // listFiles returns null when the folder cannot be read, and in that case nothing
                // is added.
                if (files != null) Collections.addAll(list, files);
            }
        }

        @Override public int method_25322() { return 300; }
        @Override protected int method_25329() { return this.field_22742 / 2 + 160; }
        @Override @Nullable public class_364 method_25399() { return super.method_25336(); }
    }

    @Environment(EnvType.CLIENT)
    class HeaderEntry extends BackupEntry {
        private final String headerName;
        public HeaderEntry(String name) { super(null, false); this.headerName = name; }
        @Override
        public void method_25343(class_332 graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
            graphics.method_25294(left, top + 2, left + width, top + height - 2, 0x44000000);
            graphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470(headerName).method_27694(s -> s.method_10982(true)), left + width / 2, top + (height - 8) / 2, 0xFFFFFF);
        }
        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) { return false; }
    }

    @Environment(EnvType.CLIENT)
    class BackupEntry extends class_4280.class_4281<BackupEntry> {
        final File file;
        private final String line1;
        private String line2;
        private final int color;
        /**
         * Time of the last single click, used to spot a second click within 250 ms.
         */
        private long lastClickTime;
        private class_2960 icon;
        /**
         * Set only for rows under a tree-view header; it shifts the icon and text 20 px right.
         */
        private final boolean indented;

        public BackupEntry(File file, boolean indented) {
            this.file = file;
            this.indented = indented;

            if (file == null) {
                this.line1 = ""; this.line2 = ""; this.color = 0;
                return;
            }

            // The icon is looked up by absolute path first, so rebuilding the list after a filter
            // change does not reopen the zip.
            if (iconCache.containsKey(file.getAbsolutePath())) { this.icon = iconCache.get(file.getAbsolutePath()); } else { loadIcon(); }

            String typeLabel = class_2561.method_43471("text.bkups.type.unknown").getString();
            String parentName = file.getParentFile().getName();
            int entryColor;

            // The type is taken from the name of the parent folder. Any folder other than the four
            // known ones, such as the legacy "backups", is shown as LEGACY in grey.
            if (parentName.equals("trash")) { typeLabel = "TRASH"; entryColor = 0xAA0000; }
            else if (parentName.equals("Manual")) { typeLabel = "MANUAL"; entryColor = 0x55FF55; }
            else if (parentName.equals("Exit")) { typeLabel = "EXIT"; entryColor = 0xFF5555; }
            else if (parentName.equals("Auto")) { typeLabel = "AUTO"; entryColor = 0x55FFFF; }
            else { typeLabel = "LEGACY"; entryColor = 0xAAAAAA; }

            this.color = entryColor;

            String dateStr = new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(file.lastModified()));
            String rawName = file.getName().replace(".zip", "");
            boolean isFav = rawName.startsWith("[Fav]");
            String nameForParsing = rawName.replace("[Fav]", "");

            long sizeBytes = file.length();
            String sizeStr = formatSize(sizeBytes);

            // Removes the timestamp, the type suffix and the R prefix for display, but keeps any
            // "bk_" prefix and numeric tail that performRestore strips.
            String cleanName = nameForParsing.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
            cleanName = cleanName.replaceAll("_(Manual|Auto|Exit)$", "");
            cleanName = cleanName.replaceAll("^\\[R\\d+\\]_", "");

            // Favorites get a star colored with section-sign formatting codes, with the color
            // reset before the name.
            this.line1 = (isFav ? "§6⭐§r " : "") + cleanName;
            this.line2 = String.format("[%s] %s - %s", typeLabel, dateStr, sizeStr);

            Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(nameForParsing);
            if (m.find()) {
                // The restore level is appended only when the name carries an R prefix, for
                // example "... | R2".
                this.line2 += " | R" + m.group(1);
            }
        }

        /**
         * Picks the largest unit the size reaches. 1572864 bytes gives "1.5 MB", 5 GiB gives "5.00
         * GB", and anything under 1024 bytes truncates to "0 KB".
         */
        private String formatSize(long bytes) {
            if (bytes >= 1024L * 1024 * 1024) {
                double sizeGB = bytes / (1024.0 * 1024 * 1024);
                return String.format("%.2f GB", sizeGB);
            } else if (bytes >= 1024 * 1024) {
                double sizeMB = bytes / (1024.0 * 1024);
                return String.format("%.1f MB", sizeMB);
            } else {
                long sizeKB = bytes / 1024;
                return String.format("%d KB", sizeKB);
            }
        }

        private void loadIcon() {
            // Reads icon.png from the zip root and registers it under "backupicon/" plus the hash
            // of the file name.
            try (ZipFile zip = new ZipFile(file)) {
                ZipEntry entry = zip.getEntry("icon.png");
                if (entry != null) {
                    try (InputStream is = zip.getInputStream(entry)) {
                        class_1011 image = class_1011.method_4309(is);
                        class_1043 texture = new class_1043(image);
                        class_2960 location = class_310.method_1551().method_1531().method_4617("backupicon/" + file.getName().hashCode(), texture);
                        this.icon = location;
                        iconCache.put(file.getAbsolutePath(), location);
                        textureCache.put(file.getAbsolutePath(), texture);
                        return;
                    }
                }
            } catch (Exception ignored) {}
            // A missing icon, a bad zip or an unreadable image all end here. DEFAULT_ICON is
            // cached for the path, so the zip is not tried again.
            this.icon = DEFAULT_ICON; iconCache.put(file.getAbsolutePath(), DEFAULT_ICON);
        }

        @Override
        public void method_25343(class_332 graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
            if (file == null) return;
            boolean isSelected = list.method_25334() == this;
            if (isSelected) graphics.method_25294(left, top, left + width, top + height, 0xAA4488FF);
            else if (hovering) graphics.method_25294(left, top, left + width, top + height, 0x44888888);
            // Tree-view rows are shifted 20 px; the text then starts 35 px after the 32 px icon.
            int xOffset = indented ? 20 : 0;
            class_2960 iconToDraw = (icon != null) ? icon : DEFAULT_ICON;
            RenderSystem.setShaderTexture(0, iconToDraw);
            RenderSystem.enableBlend();
            graphics.method_25290(iconToDraw, left + xOffset, top, 0.0F, 0.0F, 32, 32, 32, 32);
            RenderSystem.disableBlend();
            graphics.method_25303(class_310.method_1551().field_1772, line1, left + xOffset + 35, top + 2, 0xFFFFFF);
            graphics.method_25303(class_310.method_1551().field_1772, line2, left + xOffset + 35, top + 14, color);
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            if (file == null) return false;
            list.method_25313(this);
            updateButtonStatus();
            // The check uses the time of the previous click before it is updated, so only the
            // second of two quick clicks opens or recovers.
            if (System.currentTimeMillis() - lastClickTime < 250L) {
                if (!isRestoring) {
                    if (showingTrash) {
                        recoverFile(file);
                    } else {
                        field_22787.method_1507(new BackupDetailScreen(BackupSelectionScreen.this, file));
                    }
                }
                return true;
            }
            lastClickTime = System.currentTimeMillis();
            return true;
        }

        @Override
        public class_2561 method_37006() { return class_2561.method_43470(line1); }
    }
}
