package com.bk.bkups;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson builds the object through the no-argument constructor, so every field the file leaves out
 * keeps the value set here.
 */
public class ModConfig {
    // My settings file, in the config folder of the game directory (the folder the game runs in)
    private static final File FILE = new File("config", "bkups.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Auto backups
    public boolean autoEnabled = true;
    public int backupIntervalMinutes = 60;

    // Storage limit: "gb" or "backups"
    public int storageLimit = 5;
    public String storageType = "gb";

    // Long-session reminder
    public boolean reminderEnabled = true;
    public int reminderHours = 3;

    // Notifications
    public boolean hideManual = false;
    public boolean soundManual = true;
    public boolean hideAuto = false;
    public boolean soundAuto = true;
    public boolean showProgress = true;

    // Exit backups
    public boolean exitEnabled = true;
    public int minExitMinutes = 30;

    // Trash: "hours", "backups" or "backups_accumulated"
    public boolean trashEnabled = true;
    public int trashLimit = 24;
    public String trashType = "hours";

    // "fast" or "heavy"
    public String compression = "fast";
    public String backupPath = "bkups";
    public List<String> admins = new ArrayList<>();
    public int pauseButtonLayout = 0;

    // I read my settings, keeping the defaults for anything the file doesn't have
    public static ModConfig load() {
        if (FILE.exists()) {
            try (Reader reader = new FileReader(FILE, StandardCharsets.UTF_8)) {
                ModConfig config = GSON.fromJson(reader, ModConfig.class);
                // An empty file reads as null and falls through to the first-start path below,
                // which overwrites it with the defaults.
                if (config != null) return config;
            } catch (Exception e) {
                // I keep the broken file as it is so nothing gets lost, and run on the defaults
                BkupsMod.LOGGER.error("[Bkups] Could not read " + FILE + ", using the defaults", e);
                // Nothing is saved on this path, so the unreadable file stays on disk until a
                // later save() replaces it.
                return new ModConfig();
            }
        }
        // First start: I write the defaults so they're easy to find and edit
        ModConfig config = new ModConfig();
        config.save();
        return config;
    }

    public void save() {
        // mkdirs on a folder that already exists just returns false, so this is harmless on every
        // save.
        FILE.getAbsoluteFile().getParentFile().mkdirs();
        // FileWriter empties the file first; if writing fails, the settings still live in memory
        // and only the error is logged.
        try (Writer writer = new FileWriter(FILE, StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            BkupsMod.LOGGER.error("[Bkups] Could not save " + FILE, e);
        }
    }
}
