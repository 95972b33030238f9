/*
 * Checks ZipUtils on files in a temp folder. A zip and unzip round trip drops session.lock, and
 * fixWorldFolderStructure rebuilds a world with or without a top folder in the zip. A named text
 * entry can be written, replaced and read back.
 */
package com.bk.bkups;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ZipUtilsTest {
    @TempDir
    Path dir;

    /**
     * Writes text under the temp folder, making parent folders, and returns the path so calls can
     * use it directly.
     */
    private Path file(String path, String text) throws Exception {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    @Test
    void roundTripLeavesOutTheLockAndFlattensALegacyTopFolder() throws Exception {
        file("world/level.dat", "level");
        file("world/DIM-1/region/r.0.0.mca", "nether");
        file("world/session.lock", "lock");
        List<Integer> progress = new ArrayList<>();
        ZipUtils.zipFolder(dir.resolve("world/."), dir.resolve("world.zip"), 9, progress::add);
        // Three files but two progress steps, 50 and 100, which fits two of the three files being
        // zipped.
        assertEquals(List.of(50, 100), progress);

        // A stale level.dat already in the target shows unzip overwrites files that exist.
        file("restored/level.dat", "older level");
        ZipUtils.unzip(dir.resolve("world.zip"), dir.resolve("restored"));
        ZipUtils.fixWorldFolderStructure(dir.resolve("restored"));
        assertEquals("level", Files.readString(dir.resolve("restored/level.dat")));
        assertEquals("nether", Files.readString(dir.resolve("restored/DIM-1/region/r.0.0.mca")));
        assertFalse(Files.exists(dir.resolve("restored/session.lock")));

        file("legacy/My World/level.dat", "legacy level");
        file("legacy/My World/region/r.0.0.mca", "legacy region");
        ZipUtils.zipFolder(dir.resolve("legacy"), dir.resolve("legacy.zip"), 1, null);
        ZipUtils.unzip(dir.resolve("legacy.zip"), dir.resolve("flat"));
        // Zipping the parent folder keeps "My World" as a top folder inside the zip; fixing the
        // structure lifts its contents up and removes it.
        ZipUtils.fixWorldFolderStructure(dir.resolve("flat"));
        assertEquals("legacy level", Files.readString(dir.resolve("flat/level.dat")));
        assertEquals("legacy region", Files.readString(dir.resolve("flat/region/r.0.0.mca")));
        assertFalse(Files.exists(dir.resolve("flat/My World")));
    }

    @Test
    void aTextEntryIsReplacedInPlaceAndReadBack() throws Exception {
        file("world/level.dat", "level");
        Path zip = dir.resolve("backup.zip");
        ZipUtils.zipFolder(dir.resolve("world"), zip, 1, null);
        // A fixed modification time lets the test check that writing entries keeps it.
        zip.toFile().setLastModified(1_600_000_000_000L);
        assertEquals("", ZipUtils.readTextEntryFromZip(zip, "bkups_description.txt"));

        ZipUtils.injectFileIntoZip(zip, "bkups_description.txt", "first".getBytes());
        ZipUtils.injectFileIntoZip(zip, "bkups_description.txt", "Zweite Notiz ✓".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals("Zweite Notiz ✓", ZipUtils.readTextEntryFromZip(zip, "bkups_description.txt"));
        try (ZipFile read = new ZipFile(zip.toFile())) {
            // Two entries, level.dat and one description, so the second write replaced the first
            // rather than adding a copy.
            assertEquals(2, read.size());
        }
        assertEquals(1_600_000_000_000L, zip.toFile().lastModified());
        assertTrue(Files.list(dir).noneMatch(p -> p.toString().endsWith(".tmp")));

        // A missing entry and a file that is not a zip both read as empty text, not an exception.
        assertEquals("", ZipUtils.readTextEntryFromZip(file("broken.zip", "not a zip"), "bkups_description.txt"));
    }
}
