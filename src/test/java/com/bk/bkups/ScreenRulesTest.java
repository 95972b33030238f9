/*
 * Covers how the config screen and the backup manager behave. Back undoes edits and Reset all
 * restores defaults. The manager's search, type filter, world grouping, favourites, delete prompt
 * and trash are tried on 2048-byte files placed with set ages.
 */
package com.bk.bkups;

import com.bk.bkups.client.BackupSelectionScreen;
import com.bk.bkups.client.ConfigScreen;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules behind the config screen and the backup manager. */
class ScreenRulesTest extends InWorldTest {
    @Test
    void configBackDiscardsTheEditsAndResetBringsBackTheDefaults() throws Exception {
        // The screen edits BkupsMod.config itself, as the asserts before Back show, so Back has to
        // put back the values it found on opening.
        BkupsMod.config.compression = "heavy";
        BkupsMod.config.admins.add("Alex");
        game.host.client.method_1507(new ConfigScreen(null));
        game.input("click ON", "click Advanced", "scroll -10", "click × Alex");
        assertFalse(BkupsMod.config.autoEnabled);
        assertEquals(List.of(), BkupsMod.config.admins);
        game.input("click Back");
        assertTrue(BkupsMod.config.autoEnabled);
        assertEquals(List.of("Alex"), BkupsMod.config.admins);

        game.host.client.method_1507(new ConfigScreen(null));
        game.input("click Reset all", "click Apply");
        ModConfig saved = ModConfig.load();
        assertEquals("fast", saved.compression);
        assertTrue(saved.autoEnabled);
    }

    private List<String> entries() {
        // Backup rows read as an upper-case type in brackets and a space, such as "[MANUAL] ...",
        // which this pattern picks out of every shown text.
        return game.shown().stream().filter(text -> text.matches("\\[[A-Z]+] .*")).toList();
    }

    private Path backup(String folder, String name, long ageHours) throws Exception {
        Path zip = folder.equals("Legacy") ? dir.resolve("backups").resolve(name) : game.backups().resolve(folder).resolve(name);
        Files.createDirectories(zip.getParent());
        Files.write(zip, new byte[2048]);
        // Age in hours is turned to milliseconds, e.g. 2 hours gives 7,200,000, so the files get a
        // known order by time.
        zip.toFile().setLastModified(System.currentTimeMillis() - ageHours * 3_600_000L);
        return zip;
    }

    @Test
    void backupManagerSearchesFiltersAndGroupsByWorld() throws Exception {
        backup("Manual", "Alpha_Manual_2026-01-01_00-00-00.zip", 1);
        backup("Exit", "Alpha_Exit_2026-01-01_00-00-00.zip", 2);
        backup("Auto", "Beta_Auto_2026-01-01_00-00-00.zip", 3);
        backup("Legacy", "Gamma.zip", 4);
        game.host.client.method_1507(new BackupSelectionScreen(null, true));
        assertEquals(4, entries().size());
        assertEquals(3, Collections.frequency(game.shown(), "Alpha"));

        game.input("click 🌳");
        // Two Alpha zips give three Alpha texts, and two once 🌳 is clicked, which is how the test
        // sees the grouping by world change.
        assertEquals(2, Collections.frequency(game.shown(), "Alpha"));

        game.input("click Search", "type alp");
        // Lower-case "alp" still finds both Alpha zips, so search ignores case.
        assertEquals(2, entries().size());

        // Typing an empty string clears the search; each Type click then steps the filter, All to
        // Manual, Auto, Exit and Legacy, each leaving one row here.
        game.input("type ", "click Type: All");
        assertEquals(List.of("[MANUAL]"), entries().stream().map(e -> e.substring(0, e.indexOf(' '))).toList());
        game.input("click Type: Manual", "click Type: Auto", "click Type: Exit");
        assertEquals(List.of("[LEGACY]"), entries().stream().map(e -> e.substring(0, e.indexOf(' '))).toList());
    }

    @Test
    void favouritesDeletesAndTheTrashViewInTheBackupManager() throws Exception {
        Path kept = backup("Manual", "Alpha_Manual_2026-01-01_00-00-00.zip", 1);
        Path deleted = backup("Auto", "Beta_Auto_2026-01-01_00-00-00.zip", 2);
        game.host.client.method_1507(new BackupSelectionScreen(null, true));
        // Two 2048-byte files are 4096 bytes, far below 0.01 GB, so usage reads 0.00 GB against
        // the default limit of 5.
        assertTrue(game.shown().containsAll(List.of("0.00 GB / 5 GB", "0 ⭐")));

        game.input("click Alpha", "click ⭐");
        assertTrue(Files.exists(kept.resolveSibling("[Fav]" + kept.getFileName())));
        assertTrue(game.shown().contains("1 ⭐"));

        game.input("click Beta", "click Delete", "click No");
        assertTrue(Files.exists(deleted));
        game.input("click Beta", "click Delete", "click Yes");
        assertTrue(Files.exists(game.backups().resolve("trash").resolve(deleted.getFileName())));

        game.input("click 🗑");
        assertTrue(game.shown().containsAll(List.of("1 BK", "Recover")));
        game.input("click Beta", "click Recover");
        assertTrue(Files.exists(deleted));
    }
}
