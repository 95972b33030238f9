package com.bk.bkups;

import com.mojang.authlib.GameProfile;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The chat commands, typed by the host of a single-player world. */
class CommandJobsTest extends InWorldTest {
    @Test
    void manualBackupZipsTheWorldAndShowsWhereItWent() throws Exception {
        backup("/bk");

        List<Path> zips = game.zips("Manual");
        assertEquals(1, zips.size());
        // The file is named after the level, then the type and the date down to the second.
        assertTrue(zips.get(0).getFileName().toString().matches("My World_Manual_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.zip"));
        try (ZipFile zip = new ZipFile(zips.get(0).toFile())) {
            // session.lock is left out, and region files keep their subfolder with '/'.
            assertEquals(Set.of("level.dat", "icon.png", "region/r.0.0.mca"), zip.stream().map(ZipEntry::getName).collect(Collectors.toSet()));
        }
        assertTrue(game.saw("[action bar] Backing up... 100%"));
        assertTrue(game.saw("Backup saved: Manual/" + zips.get(0).getFileName() + " [click: copy_to_clipboard " + zips.get(0) + "]"));
        assertTrue(game.saw("[sound] minecraft:block.note_block.chime"));
    }

    @Test
    void autoBackupsRunEveryInterval() throws Exception {
        // One minute is 1200 ticks at 20 ticks a second.
        game.input("/bkup auto on 1");
        assertTrue(game.saw("Auto backups on: every 1 minutes"));

        game.tick(1200);
        game.tickUntil("the auto backup", () -> game.saw("Backup saved: Auto/My World_Auto_"));
        assertEquals(1, game.zips("Auto").size());
    }

    @Test
    void exitBackupIsMadeWhenTheServerStopsAfterTheMinimum() throws Exception {
        // 1000 ticks is under the 1-minute minimum, so the first quit makes no exit backup. The
        // second session runs the full 1200 ticks.
        game.input("/bkup advanced exit on 1");
        game.tick(1000);
        game.quit();
        assertEquals(List.of(), game.zips("Exit"));

        game.host.client.method_41735().method_41894(null, "Home");
        game.tick(1200);
        game.quit();
        assertEquals(1, game.zips("Exit").size());
        assertTrue(game.zips("Exit").get(0).getFileName().toString().startsWith("My World_Exit_"));
    }

    @Test
    void storageLimitSendsTheOldestToTrashAndRefusesAnUnknownType() throws Exception {
        // The Manual and Auto folders count together against the limit, and the trash is on by
        // default, so the oldest is moved there, not deleted.
        Path oldest = game.zip("Manual", "a_Manual_1.zip");
        oldest.toFile().setLastModified(System.currentTimeMillis() - 3_600_000L);
        Path newest = game.zip("Auto", "a_Auto_2.zip");

        game.input("/bkup storage 1 backups");
        assertTrue(game.saw("Storage limit set to 1 backups"));
        game.tickUntil("the clean-up", () -> Files.exists(game.backups().resolve("trash/a_Manual_1.zip")));
        assertTrue(Files.exists(newest));

        // An unknown type is refused and the earlier limit of 1 is kept.
        game.input("/bkup storage 3 tb");
        assertTrue(game.saw("Unknown type: use gb or backups"));
        assertEquals(1, BkupsMod.config.storageLimit);
    }

    @Test
    void statusPrintsTheSettingsAndTheUsage() throws Exception {
        game.zip("Exit", "a_Exit_1.zip");
        game.input("/bkup storage 4 backups", "/bkup advanced exit on", "/bkup status");

        assertTrue(game.saw("[chat] Auto backups: ON (every 60 min)"));
        assertTrue(game.saw("[chat] Exit backups: ON (at every shutdown)"));
        // The single Exit zip counts toward the 4. "exit on" without minutes reads "at every
        // shutdown"; the other lines are defaults.
        assertTrue(game.saw("[chat] Storage: 1 of 4 backups"));
        assertTrue(game.saw("[chat] Manual backup messages: shown, sound"));
        assertTrue(game.saw("[chat] Trash: ON (deleted after 24 h)"));
    }

    @Test
    void helpListsTheCommandsAndDetailsATopic() throws Exception {
        game.input("/bkup help");
        assertTrue(game.saw("/bkup storage <num> <gb/backups> Keep backups under a size in GB or a number of backups"));

        game.input("/bkup help storage");
        assertTrue(game.saw("/bkup STORAGE:"));
        assertTrue(game.saw("[Fav] backups are never removed"));

        List<String> topics = game.server().method_3734().method_9235()
                .getCompletionSuggestions("bkup help ", game.player("Player").method_5671()).join().getList();
        // The help topics are suggested in exactly this order.
        assertEquals(List.of("bk", "auto", "storage", "status", "delete", "advanced"), topics);
    }

    @Test
    void deleteMovesToTrashAndReportsAMissingFile() throws Exception {
        Path zip = game.zip("Manual", "a_Manual_2026-01-02_03-04-05.zip");
        long made = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").parse("2026-01-02_03-04-05").getTime();
        // The zip's modified time is set to the time in its name.
        zip.toFile().setLastModified(made);

        // The hours limit counts from the delete, not from the backup's own date
        game.input("/bkup advanced trash on 1 hours", "/bkup delete \"Manual/a_Manual_2026-01-02_03-04-05.zip\"");
        // The file must still be in the trash after the clean-up has run. Recovering it must give
        // back the original modified time.
        game.settle();
        assertFalse(Files.exists(zip));
        assertTrue(Files.exists(game.backups().resolve("trash/a_Manual_2026-01-02_03-04-05.zip")));
        assertTrue(game.saw("a_Manual_2026-01-02_03-04-05.zip moved to the trash"));
        game.input("/bkup advanced trash recover a_Manual_2026-01-02_03-04-05.zip");
        assertEquals(made, zip.toFile().lastModified());

        game.input("/bkup delete Manual/gone.zip");
        assertTrue(game.saw("File not found"));
    }

    @Test
    void trashRecoverMovesBackAndClearEmptiesIt() throws Exception {
        game.zip("trash", "a_Auto_1.zip");
        game.zip("trash", "b_Manual_1.zip");

        game.input("/bkup advanced trash recover \"trash/a_Auto_1.zip\"");
        assertTrue(Files.exists(game.backups().resolve("Auto/a_Auto_1.zip")));
        assertTrue(game.saw("a_Auto_1.zip recovered to Auto"));

        // After one recovery only b_Manual_1 is left, hence "1 files".
        game.input("/bkup advanced trash clear");
        assertTrue(game.saw("Trash emptied: 1 files deleted"));
        assertEquals(List.of(), game.zips("trash"));
    }

    @Test
    void adminsAreAddedAndTheHostIsProtected() throws Exception {
        class_3222 alex = game.server().method_3760().join(new GameProfile(UUID.randomUUID(), "Alex"));

        game.input("/bkup advanced admin Alex");
        assertTrue(game.saw("Alex can now use Bkups"));
        assertTrue(alex.seen.contains("[chat] [Bkups] You can now use Bkups"));
        // ModConfig.load() reads the file, so this checks the admin was saved to disk.
        assertEquals(List.of("Alex"), ModConfig.load().admins);
        assertEquals(1, game.server().method_3734().execute(alex.method_5671(), "bkup status"));

        // Player is the host of this world.
        game.input("/bkup advanced unadmin Player");
        assertTrue(game.saw("The server owner's access can't be changed"));
    }

    @Test
    void heavyCompressionMakesSmallerBackupsThanFast() throws Exception {
        // Seed 7 gives the same text on every run. The 300,000 characters of repeated words leave
        // room for heavy to compress better.
        Random random = new Random(7);
        StringBuilder text = new StringBuilder();
        while (text.length() < 300_000) text.append(List.of("stone", "dirt", "oak", "iron", "water").get(random.nextInt(5))).append(random.nextInt(100));
        Files.writeString(game.dir.resolve("saves/Home/region/r.1.0.mca"), text);

        backup("/bk fast");
        game.input("/bkup advanced compression heavy");
        assertEquals("heavy", ModConfig.load().compression);
        backup("/bk heavy");

        List<Path> zips = game.zips("Manual");
        // Sorting by name sorts by the date in it, so the fast zip is at index 0.
        assertTrue(Files.size(zips.get(1)) < Files.size(zips.get(0)), "heavy is smaller than fast");
    }

    @Test
    void backupFolderMovesOnlyToAFolderThatExists() throws Exception {
        Path elsewhere = Files.createDirectories(dir.resolve("elsewhere"));

        game.input("/bkup advanced path " + dir.resolve("nowhere"));
        assertTrue(game.saw("That folder does not exist"));
        // A missing folder is refused and the setting stays unchanged.
        assertEquals("bkups", BkupsMod.config.backupPath);

        game.input("/bkup advanced path " + elsewhere);
        // Switching the path creates the trash folder in the new place.
        assertTrue(Files.isDirectory(elsewhere.resolve("trash")));
        backup("/bk");
        assertEquals(1, elsewhere.resolve("Manual").toFile().list().length);

        game.input("/bkup advanced path reset");
        assertEquals("bkups", ModConfig.load().backupPath);
    }

    @Test
    void reminderComesAfterTheSessionAndHiddenMutedBackupsStayQuiet() throws Exception {
        game.input("/bkup auto off", "/bkup advanced config noti on 1");
        // One hour is 72,000 ticks at 20 ticks a second.
        game.tick(72_000);
        assertTrue(game.saw("[chat] [Bkups] You have played for 1 hours without a backup. [Back up now] [click: run_command /bk]"));
        assertTrue(game.saw("[sound] minecraft:block.note_block.pling pitch 0.5"));

        game.input("/bkup advanced config all hide mute");
        // The zip is still made even with messages hidden and muted.
        backup("/bk");
        assertEquals(1, game.zips("Manual").size());
        assertFalse(game.saw("Backing up"));
        assertFalse(game.saw("Backup saved"));
        assertFalse(game.saw("chime"));
    }
}
