/*
 * Shows the details of one backup zip file and lets the user edit its description, restore it into
 * a new world folder, or delete it. On first setup a daemon thread opens the zip, reads the icon,
 * level.dat and the per-dimension sizes, and then sets dataLoaded on the client thread; until then
 * the render step only draws the icon, the title and a loading line. The render step also records
 * where the seed value was drawn, and the click handler reuses those coordinates to detect clicks
 * on it. Description edits, restores and deletions run outside the render loop and report back
 * through field_22787.execute or by switching screens.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ZipUtils;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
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
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

import org.lwjgl.glfw.GLFW;

/**
 * Screen de détail d'une sauvegarde.
 * Charge l'icône, les infos level.dat, les dimensions et la description
 * en background pour ne pas bloquer le client.
 */
@Environment(EnvType.CLIENT)
public class BackupDetailScreen extends class_437 {

    /**
     * Name of the text entry inside the backup zip that holds the description; it is both read
     * when loading and written back when saving.
     */
    private static final String DESC_ENTRY = "bkups_description.txt";
    /**
     * Fixed positions and size of the description area. The box spans DESC_W by DESC_H, and its
     * clickable and hover zone extends 2 px above and below, so with these values it covers y 203
     * to 221.
     */
    private static final int DESC_LABEL_Y = 194;
    private static final int DESC_BOX_Y = 205;
    private static final int DESC_W = 310;
    private static final int DESC_H = 14;

    /**
     * Screen to return to when this one closes, after a successful delete, or through the Back
     * button.
     */
    private final class_437 parent;
    private final File backupFile;

    // ── Données chargées en background ──────────────────────────────────
    private String worldName = "...";
    /**
     * These text fields start as "..." so the screen has something to draw until the loader thread
     * replaces them; any field whose data is missing from level.dat keeps "...".
     */
    private String creationDate = "...";
    private String lastPlayedDate = "...";
    /**
     * Stays null when level.dat has no WorldGenSettings seed. Null makes the seed line grey and
     * not clickable.
     */
    private String seed = null;
    private String mcVersion = "...";
    private String totalSize = "...";
    private String playTime = "...";
    private String difficulty = "...";

    private String description = "";
    /**
     * Preformatted "key  (size)" lines produced by loadDimensions, with section-sign colour codes
     * around the size.
     */
    private final List<String> dimensionLines = new ArrayList<>();
    private class_2960 iconTexture = null;
    /**
     * Kept so method_25419 can close the dynamic texture that was registered for the icon.
     */
    private class_1043 iconDynTex = null;
    private static final class_2960 DEFAULT_ICON = new class_2960("textures/misc/unknown_server.png");

    /**
     * Guards the loader in method_25426 so that a later setup pass, such as the one after toggling
     * description editing, does not start a second loader thread.
     */
    private boolean dataLoaded = false;
    private boolean isRestoring = false;
    private boolean seedVisible = false;
    private boolean editingDescription = false;
    
    /**
     * Hit area of the seed value as last drawn; method_25394 fills these and method_25402 tests
     * clicks against them, so they are only meaningful after one frame has been drawn.
     */
    private int seedValueX;
    private int seedValueY;
    private int seedClickableWidth;
    private int seedClickableHeight;
    private class_342 descriptionBox = null;

    public BackupDetailScreen(class_437 parent, File backupFile) {
        super(class_2561.method_43471("text.bkups.detail.title"));
        this.parent = parent;
        this.backupFile = backupFile;
    }

    @Override
    protected void method_25426() {
        int btnY = this.field_22790 - 32;
        int centerX = this.field_22789 / 2;
        int leftCol = centerX - 155;

        // When editingDescription is set, an input box and a green confirm button are placed over
        // the description area. Otherwise the reference is dropped, and the render step draws the
        // read-only text there instead.
        if (this.editingDescription) {
            descriptionBox = new class_342(this.field_22793, leftCol, DESC_BOX_Y, DESC_W - 20, DESC_H, class_2561.method_43473());
            descriptionBox.method_1880(200);
            descriptionBox.method_1858(false);
            descriptionBox.method_1868(0xFFFFFF);
            descriptionBox.method_1852(this.description);
            this.method_37063(descriptionBox);
            
            // Confirm button (Green checkmark)
            this.method_37063(class_4185.method_46430(
                class_2561.method_43470("✓").method_27694(s -> s.method_36139(0x55FF55)),
                b -> saveAndExitEdit()
            ).method_46434(leftCol + DESC_W - 18, DESC_BOX_Y - 1, 16, 16).method_46431());
        } else {
            descriptionBox = null;
        }

        // Boutons inférieurs (uniquement Restore, Delete, Back)
        this.method_37063(
            class_4185.method_46430(class_2561.method_43471("text.bkups.gui.restore"), btn -> {
                // A click while a restore is already running does nothing, so only one restore
                // thread can run from this screen at a time.
                if (!isRestoring) startRestore(btn);
            }).method_46434(centerX - 155, btnY, 100, 20).method_46431()
        );
        this.method_37063(
            class_4185.method_46430(class_2561.method_43471("text.bkups.gui.delete"), btn -> confirmDelete())
                .method_46434(centerX - 50, btnY, 100, 20).method_46431()
        );
        this.method_37063(
            class_4185.method_46430(class_2561.method_43471("text.bkups.gui.back"), btn -> {
                // Back is ignored during a restore, so the screen, and the button the restore
                // thread updates, stay in place until it finishes.
                if (!isRestoring) method_25419();
            }).method_46434(centerX + 55, btnY, 100, 20).method_46431()
        );

        // Daemon thread so an unfinished zip scan does not keep the JVM alive on exit.
        if (!dataLoaded) {
            Thread t = new Thread(this::loadDataAsync, "bkups-detail-loader");
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * Commits the edited text and leaves edit mode. The text is trimmed; an empty result is
     * written as a zero-byte entry. The zip write runs on its own daemon thread, and a failure is
     * only logged, so the on-screen description can differ from the file.
     */
    private void saveAndExitEdit() {
        if (descriptionBox != null) {
            this.description = descriptionBox.method_1882().trim();
        }
        this.editingDescription = false;
        // Called right after the flag changes, because the widgets created in method_25426 depend
        // on editingDescription.
        this.method_41843();
        
        // Sauvegarder immédiatement dans le ZIP
        Thread t = new Thread(() -> {
            try {
                ZipUtils.injectFileIntoZip(backupFile.toPath(), DESC_ENTRY, description.isEmpty() ? new byte[0] : description.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                BkupsMod.LOGGER.warn("[Bkups] Could not save description: " + e.getMessage());
            }
        }, "bkups-desc-save");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Runs on the loader thread. The icon, level.dat and dimension readers share one open ZipFile,
     * and any exception while opening it skips all three but still lets the size and description
     * steps run. Only the description and the dataLoaded flag are handed to the client thread
     * through execute.
     */
    private void loadDataAsync() {
        try (ZipFile zip = new ZipFile(backupFile)) {
            loadIcon(zip);
            loadLevelDat(zip);
            loadDimensions(zip);
        } catch (Exception e) {
            BkupsMod.LOGGER.warn("[Bkups] Could not read backup details: " + e.getMessage());
        }

        // Binary units with decreasing precision. For example, 1,610,612,736 bytes gives "1.50
        // GB", 5,242,880 gives "5.0 MB", and 512,000 gives "500 KB". Anything under 1024 bytes
        // shows as "0 KB" because of integer division.
        long sizeBytes = backupFile.length();
        if (sizeBytes >= 1024L * 1024L * 1024L) {
            totalSize = String.format("%.2f GB", sizeBytes / (1024.0 * 1024.0 * 1024.0));
        } else if (sizeBytes >= 1024L * 1024L) {
            totalSize = String.format("%.1f MB", sizeBytes / (1024.0 * 1024.0));
        } else {
            totalSize = String.format("%d KB", sizeBytes / 1024);
        }

        // Lire la description directement depuis le ZIP
        String loadedDesc = ZipUtils.readTextEntryFromZip(backupFile.toPath(), DESC_ENTRY);
        this.field_22787.execute(() -> {
            this.description = loadedDesc;
            this.dataLoaded = true;
        });
    }

    /**
     * The image is decoded on the loader thread, but the texture object is created and registered
     * on the client thread through execute. The id uses the hash of the file name, so two backups
     * with the same name share an id. A missing icon or a decoding error leaves iconTexture null,
     * and the default icon is drawn.
     */
    private void loadIcon(ZipFile zip) {
        ZipEntry entry = zip.getEntry("icon.png");
        if (entry == null) return;
        try (InputStream is = zip.getInputStream(entry)) {
            class_1011 image = class_1011.method_4309(is);
            this.field_22787.execute(() -> {
                class_1043 tex = new class_1043(image);
                this.iconDynTex = tex;
                this.iconTexture = this.field_22787.method_1531()
                    .method_4617("bkupsdetail/" + backupFile.getName().hashCode(), tex);
            });
        } catch (Exception ignored) {}
    }

    /**
     * Fills the left-column fields from the Data compound of level.dat. Any exception logs a
     * warning and keeps the values already set, so a partly parsed file can show a mix of real
     * values and "...".
     */
    private void loadLevelDat(ZipFile zip) {
        ZipEntry entry = zip.getEntry("level.dat");
        if (entry == null) return;
        try (InputStream is = zip.getInputStream(entry)) {
            class_2487 root = class_2507.method_10629(is);
            class_2487 data = root.method_10562("Data");

            String levelName = data.method_10558("LevelName");
            if (!levelName.isEmpty()) this.worldName = levelName;

            // A LastPlayed of 0 or less, including when the tag is absent, keeps "..." instead of
            // showing the epoch.
            long lastPlayed = data.method_10537("LastPlayed");
            if (lastPlayed > 0) {
                this.lastPlayedDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(lastPlayed));
            }
            // The backup date comes from the zip file's last-modified time, not from level.dat.
            this.creationDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(backupFile.lastModified()));

            if (data.method_10545("WorldGenSettings")) {
                class_2487 wgs = data.method_10562("WorldGenSettings");
                if (wgs.method_10545("seed")) this.seed = String.valueOf(wgs.method_10537("seed"));
            }

            if (data.method_10545("Version")) {
                this.mcVersion = data.method_10562("Version").method_10558("Name");
            }

            // Time is divided by 20 ticks per second before being split into h, m and s. For
            // example, Time = 1,000,000 gives 50,000 s, shown as "13h 53m 20s".
            long totalSec = data.method_10537("Time") / 20L;
            this.playTime = String.format("%dh %02dm %02ds", totalSec / 3600, (totalSec % 3600) / 60, totalSec % 60);

            // Hardcore takes priority over the stored Difficulty byte. A byte outside 0 to 3 is
            // shown as its raw number.
            boolean hardcore = data.method_10577("hardcore");
            if (hardcore) {
                this.difficulty = class_2561.method_43471("text.bkups.detail.difficulty.hardcore").getString();
            } else {
                this.difficulty = switch (data.method_10571("Difficulty")) {
                    case 0 -> class_2561.method_43471("text.bkups.detail.difficulty.peaceful").getString();
                    case 1 -> class_2561.method_43471("text.bkups.detail.difficulty.easy").getString();
                    case 2 -> class_2561.method_43471("text.bkups.detail.difficulty.normal").getString();
                    case 3 -> class_2561.method_43471("text.bkups.detail.difficulty.hard").getString();
                    default -> String.valueOf(data.method_10571("Difficulty"));
                };
            }
        } catch (Exception e) {
            BkupsMod.LOGGER.warn("[Bkups] Could not parse level.dat: " + e.getMessage());
        }
    }

    /**
     * Sums the compressed sizes of zip entries by the folder prefix of the world layout. The
     * LinkedHashMap keeps the overworld first and the others in the order they are first found.
     */
    private void loadDimensions(ZipFile zip) {
        Map<String, Long> dimSizes = new LinkedHashMap<>();
        dimSizes.put("minecraft:overworld", 0L);

        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            // getCompressedSize returns -1 when the size is unknown; clamping it to 0 keeps such
            // entries from lowering the totals.
            long size = Math.max(0, entry.getCompressedSize());

            if (name.startsWith("region/") ||
                name.startsWith("entities/") ||
                name.startsWith("poi/")) {
                dimSizes.merge("minecraft:overworld", size, Long::sum);
            } else if (name.startsWith("DIM-1/")) {
                dimSizes.merge("minecraft:the_nether", size, Long::sum);
            } else if (name.startsWith("DIM1/")) {
                dimSizes.merge("minecraft:the_end", size, Long::sum);
            } else if (name.startsWith("dimensions/")) {
                // For a custom dimension the namespace and path come from the second and third
                // path segments. For example, "dimensions/mymod/sky/region/r.0.0.mca" is counted
                // under "mymod:sky". Entries with fewer than three segments are ignored.
                String[] parts = name.split("/");
                if (parts.length >= 3) {
                    dimSizes.merge(parts[1] + ":" + parts[2], size, Long::sum);
                }
            }
        }

        this.dimensionLines.clear();
        for (Map.Entry<String, Long> e : dimSizes.entrySet()) {
            // The overworld line is always shown, even at 0 KB; any other dimension appears only
            // if at least one byte was counted for it.
            if (e.getKey().equals("minecraft:overworld") || e.getValue() > 0) {
                dimensionLines.add(e.getKey() + "  §7(" + formatSize(e.getValue()) + ")§r");
            }
        }
    }

    /**
     * Same thresholds and rounding as the total size in loadDataAsync.
     */
    private String formatSize(long bytes) {
        if (bytes >= 1024L * 1024L * 1024L) return String.format("%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0));
        if (bytes >= 1024L * 1024L) return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
        return String.format("%d KB", bytes / 1024);
    }

    // ── Rendu ────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.method_25420(g);
        super.method_25394(g, mouseX, mouseY, partialTick);

        int cx = this.field_22789 / 2;
        int iconSize = 32;
        int iconX = cx - iconSize / 2;
        int iconY = 8;

        int leftCol = cx - 155;
        int rightCol = cx + 10;

        // Icône
        class_2960 texToDraw = (iconTexture != null) ? iconTexture : DEFAULT_ICON;
        // The shader texture is set and blending is enabled around the draw, so transparency in
        // the icon's alpha channel is blended.
        RenderSystem.setShaderTexture(0, texToDraw);
        RenderSystem.enableBlend();
        g.method_25290(texToDraw, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
        RenderSystem.disableBlend();

        // Titre centré
        g.method_27534(this.field_22793, this.field_22785, cx, iconY + iconSize + 3, 0xFFFFFF);

        // Until the loader has marked the data as loaded, only the icon, the title and a grey
        // loading line are drawn.
        if (!dataLoaded) {
            g.method_27534(this.field_22793,
                class_2561.method_43471("text.bkups.detail.loading"),
                cx, iconY + iconSize + 16, 0xAAAAAA);
            return;
        }

        // With the icon at y 8 and 32 px tall, the columns start at 54. Each of the seven left
        // blocks takes 9 + 9 + 2 px, so the last value line is at 174 + 9 = 183 and clears the
        // fixed description label at 194.
        int startY = iconY + iconSize + 14;
        int lineH = 9;
        int gap = 2; // Espace minimum entre les blocs

        // --- COLONNE GAUCHE ---
        int y = startY;

        // 1. Nom du monde
        g.method_27535(this.field_22793, class_2561.method_43471("text.bkups.detail.world_name").method_27694(s -> s.method_36139(0xFFFF8A)), leftCol, y, 0xFFFFFF);
        y += lineH; g.method_25303(this.field_22793, this.worldName, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        // 2. Date du backup
        g.method_27535(this.field_22793, class_2561.method_43471("text.bkups.detail.backup_date").method_27694(s -> s.method_36139(0xFFFF8A)), leftCol, y, 0xFFFFFF);
        y += lineH; g.method_25303(this.field_22793, this.creationDate, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        // 3. Dernière lancé
        g.method_27535(this.field_22793, class_2561.method_43471("text.bkups.detail.last_played").method_27694(s -> s.method_36139(0xFFFF8A)), leftCol, y, 0xFFFFFF);
        y += lineH; g.method_25303(this.field_22793, this.lastPlayedDate, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        // 4. Temps de jeu
        g.method_27535(this.field_22793, class_2561.method_43471("text.bkups.detail.play_time").method_27694(s -> s.method_36139(0xFFFF8A)), leftCol, y, 0xFFFFFF);
        y += lineH; g.method_25303(this.field_22793, this.playTime, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        // 5. Difficulté
        g.method_27535(this.field_22793, class_2561.method_43471("text.bkups.detail.difficulty").method_27694(s -> s.method_36139(0xFFFF8A)), leftCol, y, 0xFFFFFF);
        y += lineH; g.method_25303(this.field_22793, this.difficulty, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        // 6. Version MC
        g.method_27535(this.field_22793, class_2561.method_43471("text.bkups.detail.mc_version").method_27694(s -> s.method_36139(0xFFFF8A)), leftCol, y, 0xFFFFFF);
        y += lineH; g.method_25303(this.field_22793, this.mcVersion, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        // 7. Taille
        g.method_27535(this.field_22793, class_2561.method_43471("text.bkups.detail.size").method_27694(s -> s.method_36139(0xFFFF8A)), leftCol, y, 0xFFFFFF);
        // No gap is added after the last block because the description label below uses the fixed
        // DESC_LABEL_Y.
        y += lineH; g.method_25303(this.field_22793, this.totalSize, leftCol, y, 0xFFFFFF);

        // --- ZONE DESCRIPTION ---
        g.method_27535(this.field_22793,
            class_2561.method_43471("text.bkups.detail.description").method_27694(s -> s.method_36139(0xFFFF8A)),
            leftCol, DESC_LABEL_Y, 0xFFFFFF);
        
        if (this.editingDescription) {
            g.method_25294(leftCol - 1, DESC_BOX_Y - 2, leftCol + DESC_W, DESC_BOX_Y + DESC_H + 2, 0xFF1A1A1A);
            g.method_49601(leftCol - 1, DESC_BOX_Y - 2, DESC_W + 1, DESC_H + 4, 0xFF555555);
        } else {
            // Same rectangle that method_25402 tests to enter edit mode, so the hover highlight
            // matches the clickable area.
            boolean hovered = mouseX >= leftCol && mouseX <= leftCol + DESC_W && mouseY >= DESC_BOX_Y - 2 && mouseY <= DESC_BOX_Y + DESC_H + 2;
            int bg = hovered ? 0xFF222222 : 0xFF111111;
            g.method_25294(leftCol - 1, DESC_BOX_Y - 2, leftCol + DESC_W, DESC_BOX_Y + DESC_H + 2, bg);
            g.method_49601(leftCol - 1, DESC_BOX_Y - 2, DESC_W + 1, DESC_H + 4, 0xFF444444);

            if (this.description.isEmpty()) {
                String hint = class_2561.method_43471("text.bkups.detail.desc_hint").getString();
                g.method_25303(this.field_22793, hint, leftCol + 2, DESC_BOX_Y, 0x777777);
            } else {
                // Trims the description to DESC_W - 4 px so it fits within the box on one line.
                String text = this.field_22793.method_27523(this.description, DESC_W - 4);
                g.method_25303(this.field_22793, text, leftCol + 2, DESC_BOX_Y, 0xFFFFFF);
            }
        }

        // --- COLONNE DROITE ---
        int rightY = startY;

        // 1. Seed
        g.method_27535(this.field_22793, class_2561.method_43471("text.bkups.detail.seed").method_27694(s -> s.method_36139(0xFFFF8A)), rightCol, rightY, 0xFFFFFF);
        rightY += lineH;
        // The drawn position and width are stored each frame so method_25402 tests clicks against
        // the text actually shown. Its width changes between the hidden prompt and the full seed.
        this.seedValueX = rightCol;
        this.seedValueY = rightY;
        
        String seedDisplay;
        int seedColor;
        if (seed == null) {
            seedDisplay = "...";
            seedColor = 0xAAAAAA;
            this.seedClickableWidth = this.field_22793.method_1727(seedDisplay);
        } else if (!seedVisible) {
            seedDisplay = class_2561.method_43471("text.bkups.detail.seed_click").getString();
            seedColor = 0x55FFFF;
            this.seedClickableWidth = this.field_22793.method_1727(seedDisplay);
        } else {
            seedDisplay = seed;
            seedColor = 0x55FF55;
            this.seedClickableWidth = this.field_22793.method_1727(seedDisplay);
        }
        this.seedClickableHeight = lineH;
        
        // A null seed disables the hover highlight, and the click handler also requires a non-null
        // seed.
        boolean seedHovered = seed != null && mouseX >= this.seedValueX && mouseX <= this.seedValueX + this.seedClickableWidth && mouseY >= this.seedValueY && mouseY <= this.seedValueY + this.seedClickableHeight;
        if (seedHovered) {
            g.method_25294(this.seedValueX - 1, this.seedValueY - 1, this.seedValueX + this.seedClickableWidth + 1, this.seedValueY + this.seedClickableHeight + 1, 0x33FFFFFF);
            // The hover tooltip is shown only once the seed has been revealed, when a further
            // click triggers the seed_copy_hint action.
            if (seedVisible) {
                g.method_51438(this.field_22793, class_2561.method_43471("text.bkups.detail.seed_copy_hint"), mouseX, mouseY);
            }
        }
        g.method_25303(this.field_22793, seedDisplay, this.seedValueX, this.seedValueY, seedColor);
        rightY += lineH + gap;

        // 2. Dimensions
        g.method_27535(this.field_22793, class_2561.method_43471("text.bkups.detail.dimensions").method_27694(s -> s.method_36139(0xFFFF8A)), rightCol, rightY, 0xFFFFFF);
        rightY += lineH;
        // Dimension lines are stacked 9 px apart with no limit on how many are drawn.
        for (int i = 0; i < dimensionLines.size(); i++) {
            g.method_25303(this.field_22793, dimensionLines.get(i), rightCol, rightY + (i * lineH), 0xCCCCCC);
        }

        if (isRestoring) {
            g.method_27534(this.field_22793, class_2561.method_43471("text.bkups.gui.restoring_overlay"), cx, this.field_22790 / 2, 0xFFFF55);
        }
    }

    /**
     * Clicks are checked in this order: the description zone, only when not editing, then the
     * seed. Anything else goes to the superclass, which is where the buttons receive their clicks.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int leftCol = this.field_22789 / 2 - 155;
        if (!editingDescription) {
            // Clic sur la description (toute la zone)
            if (mouseX >= leftCol && mouseX <= leftCol + DESC_W && mouseY >= DESC_BOX_Y - 2 && mouseY <= DESC_BOX_Y + DESC_H + 2) {
                this.editingDescription = true;
                this.method_41843();
                // Only a focus request for a box that exists at that point. If the box is still
                // null, no focus is set.
                if (descriptionBox != null) this.method_25395(descriptionBox);
                return true;
            }
        }
        
        // Clic sur la seed
        if (seed != null && mouseX >= seedValueX && mouseX <= seedValueX + seedClickableWidth &&
            mouseY >= seedValueY && mouseY <= seedValueY + seedClickableHeight) {
            // The first click reveals the seed. Each later click passes it to
            // field_22787.field_1774.method_1455.
            if (!seedVisible) {
                this.seedVisible = true;
            } else {
                this.field_22787.field_1774.method_1455(seed);
            }
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * While editing, Enter commits through saveAndExitEdit and Escape leaves edit mode without
     * saving; both return true so the key does not reach the superclass. Outside edit mode every
     * key goes to the superclass.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (editingDescription) {
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                saveAndExitEdit();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.editingDescription = false;
                this.method_41843();
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    // ── Actions ──────────────────────────────────────────────────────────

    private void startRestore(class_4185 button) {
        // Runs on the client thread before the worker starts, so a second click on the button is
        // already blocked by isRestoring.
        isRestoring = true;
        button.field_22763 = false;
        button.method_25355(class_2561.method_43471("text.bkups.gui.restoring_btn"));

        Thread t = new Thread(() -> {
            try {
                performRestore();
                this.field_22787.execute(() -> {
                    this.isRestoring = false;
                    button.field_22763 = true;
                    button.method_25355(class_2561.method_43471("text.bkups.gui.restore"));
                });
            } catch (Exception e) {
                // Some exceptions have no message; the simple class name is used so the error
                // dialog never shows "null".
                String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                this.field_22787.execute(() -> {
                    this.isRestoring = false;
                    button.field_22763 = true;
                    button.method_25355(class_2561.method_43471("text.bkups.gui.restore"));
                    // The error dialog's callback reopens this screen whichever choice is made,
                    // since both of its buttons use the same label.
                    this.field_22787.method_1507(new class_410(
                        confirmed -> this.field_22787.method_1507(this),
                        class_2561.method_43471("text.bkups.gui.error_title"),
                        class_2561.method_43469("text.bkups.gui.error_restore", msg),
                        class_5244.field_44914, class_5244.field_44914));
                });
            }
        }, "bkups-detail-restore");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Unzips this backup into a new folder under saves, named "[R<n>]_<base><suffix>". For
     * example, "[R2]_bk_MyWorld_Manual" followed by the trailing timestamp gives n = 2, the suffix
     * "_Manual" and the base "MyWorld", so the folder is "[R2]_MyWorld_Manual", or "[R3]_…" and so
     * on if that name is already taken.
     */
    private void performRestore() throws Exception {
        // Removes ".zip" and "[Fav]" wherever they occur in the name, not only at the ends.
        String filename = backupFile.getName().replace(".zip", "").replace("[Fav]", "");
        int rLevelInZip = 0;

        Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(filename);
        if (m.find()) {
            rLevelInZip = Integer.parseInt(m.group(1));
        }

        // A name with no [R<n>]_ prefix, or with R0, starts numbering at 1.
        int targetR = (rLevelInZip == 0) ? 1 : rLevelInZip;
        // Strips only a trailing _dddd-dd-dd_dd-dd-dd timestamp; names without one pass through
        // unchanged.
        String baseName = filename.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");

        String suffix = "_Restored";
        // The suffix is taken first from the end of the name and then from anywhere in the full
        // file name, so "_Manual_3" still yields "_Manual". With no match the folder gets
        // "_Restored".
        if (baseName.endsWith("_Manual"))        suffix = "_Manual";
        else if (baseName.endsWith("_Auto"))     suffix = "_Auto";
        else if (baseName.endsWith("_Exit"))     suffix = "_Exit";
        else if (filename.contains("_Manual"))   suffix = "_Manual";
        else if (filename.contains("_Auto"))     suffix = "_Auto";
        else if (filename.contains("_Exit"))     suffix = "_Exit";

        // Removes the kind marker, plus an optional numeric counter, from the base so it is not
        // doubled when the suffix is appended again.
        baseName = baseName.replaceAll("_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        baseName = baseName.replaceAll("^\\[R\\d+\\]_", "");
        if (baseName.startsWith("bk_")) baseName = baseName.substring(3);

        File savesDir = new File(this.field_22787.field_1697, "saves");
        File targetDir;
        int check = targetR;
        // Increments the R number until the folder name is free, so an existing world is never
        // unzipped over.
        do {
            String folderName = String.format("[R%d]_%s%s", check, baseName, suffix);
            targetDir = new File(savesDir, folderName);
            if (targetDir.exists()) check++;
        } while (targetDir.exists());

        ZipUtils.unzip(backupFile.toPath(), targetDir.toPath());
        ZipUtils.fixWorldFolderStructure(targetDir.toPath());
        // Removes any session.lock copied from the backup; the boolean result is ignored.
        new File(targetDir, "session.lock").delete();
    }

    private void confirmDelete() {
        // Moves the file to a trash folder only when trash is enabled and the file is not already
        // inside a folder named "trash"; otherwise the file is deleted permanently. The
        // confirmation text is chosen by the same test.
        boolean trashEnabled = BkupsMod.config != null && BkupsMod.config.trashEnabled;
        boolean isInTrash = backupFile.getParentFile().getName().equals("trash");
        class_2561 msg = trashEnabled && !isInTrash
            ? class_2561.method_43469("text.bkups.gui.confirm_delete_trash_desc", backupFile.getName())
            : class_2561.method_43469("text.bkups.gui.confirm_delete_desc", backupFile.getName());
        this.field_22787.method_1507(new class_410(confirmed -> {
            if (confirmed) {
                boolean deleted;
                if (trashEnabled && !isInTrash) {
                    // The trash folder sits under the configured backup path, resolved against
                    // field_22787.field_1697.
                    File trashDir = new File(BkupsMod.resolvePath(this.field_22787.field_1697, BkupsMod.config.backupPath), "trash");
                    if (!trashDir.exists()) trashDir.mkdirs();
                    File dest = new File(trashDir, backupFile.getName());
                    // A file of the same name already in the trash is removed first, so the move
                    // replaces it.
                    if (dest.exists()) dest.delete();
                    deleted = backupFile.renameTo(dest);
                    // The file's modification time is set to the moment it was moved to the trash.
                    if (deleted) dest.setLastModified(System.currentTimeMillis());
                } else {
                    deleted = backupFile.delete();
                }
                // A successful move or delete leaves through method_25419 to the parent, because
                // this backup no longer exists; a failure, or a cancel, reopens this screen.
                if (deleted) method_25419();
                else this.field_22787.method_1507(this);
            } else {
                this.field_22787.method_1507(this);
            }
        }, class_2561.method_43471("text.bkups.gui.confirm_delete_title"),
           msg, class_5244.field_24336, class_5244.field_24337));
    }

    @Override
    public void method_25419() {
        // The icon texture is closed and cleared before going back, so a second call does not
        // close it again.
        if (iconDynTex != null) {
            iconDynTex.close();
            iconDynTex = null;
        }
        this.field_22787.method_1507(parent);
    }
}
