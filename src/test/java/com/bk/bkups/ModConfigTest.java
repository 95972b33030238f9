/*
 * Exercises ModConfig.load and save on config/bkups.json in the working directory. A first load
 * writes the defaults, saved edits come back, and absent keys keep their defaults. Unparseable
 * text gives defaults while the file is left as it was.
 */
package com.bk.bkups;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** config/bkups.json in the folder the game runs in. */
class ModConfigTest {
    private static final Path FILE = Path.of("config", "bkups.json");

    @BeforeEach
    void noFile() throws Exception {
        // Deleting first makes each test begin like a first start, whatever an earlier run saved
        // there.
        Files.deleteIfExists(FILE);
    }

    @Test
    void aFirstStartWritesTheDefaultsAndALaterOneReadsWhatWasSaved() throws Exception {
        ModConfig config = ModConfig.load();
        assertTrue(Files.exists(FILE));
        // The two lists pair by position, so the third expected value, 5, is storageLimit and the
        // eighteenth, "bkups", is backupPath.
        assertEquals(List.of(true, 60, 5, "gb", true, 3, false, true, false, true, true, true, 30, true, 24, "hours", "fast", "bkups", List.of(), 0),
                List.of(config.autoEnabled, config.backupIntervalMinutes, config.storageLimit, config.storageType, config.reminderEnabled,
                        config.reminderHours, config.hideManual, config.soundManual, config.hideAuto, config.soundAuto, config.showProgress,
                        config.exitEnabled, config.minExitMinutes, config.trashEnabled, config.trashLimit, config.trashType,
                        config.compression, config.backupPath, config.admins, config.pauseButtonLayout));

        config.storageLimit = 9;
        config.admins.add("Alex");
        config.save();
        ModConfig again = ModConfig.load();
        assertEquals(9, again.storageLimit);
        assertEquals(List.of("Alex"), again.admins);
    }

    @Test
    void missingSettingsKeepTheirDefaultsAndABrokenFileIsLeftAlone() throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{\"storageLimit\": 2, \"trashType\": \"backups\"}");
        ModConfig partial = ModConfig.load();
        assertEquals(2, partial.storageLimit);
        assertEquals("backups", partial.trashType);
        assertEquals("fast", partial.compression);

        Files.writeString(FILE, "{ broken");
        // 5 is the default storageLimit, so the broken text gave defaults rather than an
        // exception, and the next check shows load did not rewrite the file.
        assertEquals(5, ModConfig.load().storageLimit);
        assertEquals("{ broken", Files.readString(FILE));
    }
}
