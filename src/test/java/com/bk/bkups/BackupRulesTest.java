package com.bk.bkups;

import com.bk.bkups.client.BackupDetailScreen;
import com.mojang.authlib.GameProfile;
import net.minecraft.class_2170;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the commands rest on: names, storage and trash clean-up, who may run them, recover. */
class BackupRulesTest extends InWorldTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3_600_000L;

    private Path aged(Path file, long ageMillis) {
        file.toFile().setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    @Test
    void cleanNamesDropFavouriteDateTypeAndRestoreMark() {
        // The [Fav] and [R2] marks, the type and the date are all stripped.
        assertEquals("Base", BkupsMod.getCleanName("[Fav][R2]_Base_Manual_2026-01-02_03-04-05"));
        // The bk_ prefix and the _Restored_2 suffix are stripped.
        assertEquals("Base", BkupsMod.getCleanName("bk_Base_Restored_2"));
        // "_Manual_" is kept when no date follows it.
        assertEquals("Base_Manual_x", BkupsMod.getCleanName("Base_Manual_x"));
        // "." gives World.
        assertEquals("World", BkupsMod.getCleanName("."));
    }

    @Test
    void backupsOfARestoredWorldCountUpItsMarkAndRestoresCountUpTheFolder() throws Exception {
        game.quit();
        // The level name carries the mark [R1], so its backups get [R2], and the '/' and ':' of
        // the name typed in the command become '_'.
        game.open("Restored", "[R1]_Base");
        game.input("/bk a/b:c");
        game.tickUntil("the backup", () -> game.saw("Backup saved"));
        assertTrue(game.zips("Manual").get(0).getFileName().toString().startsWith("[R2]_a_b_c_Manual_"));

        Path zip = game.zips("Manual").get(0);
        // Restoring the same zip twice counts the folder's mark up, [R2] then [R3], so the second
        // restore never overwrites the first.
        for (String expected : new String[]{"[R2]_a_b_c_Manual", "[R3]_a_b_c_Manual"}) {
            game.host.client.method_1507(new BackupDetailScreen(null, zip.toFile()));
            game.input("click Restore");
            game.tickUntil("the restore", () -> Files.exists(dir.resolve("saves").resolve(expected).resolve("level.dat")));
        }
    }

    @Test
    void storageByGigabytesKeepsFavouritesAndDeletesWhenTrashIsOff() throws Exception {
        // Each file is 700 << 20 = 734,003,200 bytes, so any two of them exceed 1 GB. The
        // favourite is the oldest, yet it must survive while the unmarked oldest goes.
        Path favourite = aged(sparse("Manual", "[Fav]a_Manual_1.zip"), 3 * HOUR);
        Path oldest = aged(sparse("Auto", "b_Auto_2.zip"), 2 * HOUR);
        Path newest = sparse("Exit", "c_Exit_3.zip");

        game.input("/bkup advanced trash off", "/bkup storage 1 gb");
        game.tickUntil("the clean-up", () -> !Files.exists(oldest));
        assertTrue(Files.exists(favourite));
        assertTrue(Files.exists(newest));
        assertEquals(0, game.zips("trash").size());
    }

    private Path sparse(String folder, String name) throws Exception {
        Path file = game.zip(folder, name);
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "rw")) {
            // setLength grows the file without writing the bytes.
            raf.setLength(700L << 20);
        }
        return file;
    }

    @Test
    void trashModesDeleteByAgeOrKeepTheNewestAndCleanPeriodically() throws Exception {
        // The trash holds files aged 5, 3, 2 and 0 hours.
        Path fiveHours = aged(game.zip("trash", "a_Manual_1.zip"), 5 * HOUR);
        Path threeHours = aged(game.zip("trash", "b_Manual_2.zip"), 3 * HOUR);
        Path twoHours = aged(game.zip("trash", "c_Manual_3.zip"), 2 * HOUR);
        Path now = game.zip("trash", "d_Manual_4.zip");

        // With a 4-hour limit, only the 5-hour file is past it.
        game.input("/bkup advanced trash on 4 hours");
        game.tickUntil("the hours mode", () -> !Files.exists(fiveHours));
        assertTrue(Files.exists(threeHours));

        // Keeping 2 backups leaves the two newest, the 2-hour one and now, so the 3-hour one goes.
        game.input("/bkup advanced trash on 2 backups");
        game.tickUntil("the backups mode", () -> !Files.exists(threeHours));
        assertTrue(Files.exists(twoHours));

        game.input("/bkup advanced trash on 1 backups accumulated");
        game.tickUntil("the accumulated mode", () -> !Files.exists(twoHours));
        assertTrue(Files.exists(now));

        // The fresh file is within the hour and stays. Once it is aged 2 hours, it must go with no
        // command typed. 6000 ticks is 5 minutes at 20 ticks a second.
        game.input("/bkup advanced trash on 1 hours");
        game.settle();
        assertTrue(Files.exists(now));
        aged(now, 2 * HOUR);
        game.tick(6000);
        game.tickUntil("the periodic clean-up", () -> !Files.exists(now));
    }

    @Test
    void onlyTheConsoleAdminsOpsAndTheHostMayRunCommandsAndSeeThePath() throws Exception {
        class_2170 commands = game.server().method_3734();
        class_3222 alex = game.server().method_3760().join(new GameProfile(UUID.randomUUID(), "Alex"));
        class_3222 op = game.server().method_3760().join(new GameProfile(UUID.randomUUID(), "Op"));
        op.permissionLevel = 4;

        // A player without rights gets "unknown command", so the command is hidden from them, not
        // just refused.
        assertEquals(0, commands.execute(alex.method_5671(), "bkup status"));
        assertTrue(alex.seen.get(alex.seen.size() - 1).contains("Unknown or incomplete command"));
        assertEquals(1, commands.execute(op.method_5671(), "bkup status"));
        assertEquals(1, commands.execute(game.server().getCommandSource(), "bkup status"));
        assertEquals(1, commands.execute(game.player("Player").method_5671(), "bkup status"));

        game.input("/bk");
        game.tickUntil("the backup", () -> game.saw("Backup saved"));
        // Others see the saved message without the click that copies the path; only those allowed
        // get it.
        assertTrue(alex.seen.stream().anyMatch(line -> line.contains("Backup saved") && !line.contains("[click:")));
        assertTrue(game.saw("[click: copy_to_clipboard"));

        // Adding a name to the admins list takes effect at once, with no reload.
        BkupsMod.config.admins.add("Alex");
        assertEquals(1, commands.execute(alex.method_5671(), "bkup status"));
    }

    @Test
    void recoverGoesToTheFolderOfItsTypeAndNeverOverwrites() throws Exception {
        game.zip("trash", "a_Exit_1.zip");
        game.zip("trash", "b_Other.zip");
        game.zip("trash", "c_Manual_1.zip");
        game.zip("Manual", "c_Manual_1.zip");

        // These cover recovering by bare name and by trash/ path. b_Other has no type and goes to
        // Manual. A name already in Manual is refused and stays in the trash. A ../ path is not
        // found.
        game.input("/bkup advanced trash recover a_Exit_1.zip", "/bkup advanced trash recover trash/b_Other.zip",
                "/bkup advanced trash recover c_Manual_1.zip", "/bkup advanced trash recover ../Manual/c_Manual_1.zip");
        assertTrue(Files.exists(game.backups().resolve("Exit/a_Exit_1.zip")));
        assertTrue(Files.exists(game.backups().resolve("Manual/b_Other.zip")));
        assertTrue(game.saw("c_Manual_1.zip already exists in Manual"));
        assertTrue(Files.exists(game.backups().resolve("trash/c_Manual_1.zip")));
        assertTrue(game.saw("File not found"));
    }

    @Test
    void deleteIsForGoodWithTrashOffOrFromTheTrash() throws Exception {
        Path manual = game.zip("Manual", "a_Manual_1.zip");
        Path trashed = game.zip("trash", "b_Manual_1.zip");

        // A delete from the trash is for good, and so is a delete with the trash off, which leaves
        // the trash empty.
        game.input("/bkup delete trash/b_Manual_1.zip", "/bkup advanced trash off", "/bkup delete Manual/a_Manual_1.zip");
        assertFalse(Files.exists(trashed));
        assertFalse(Files.exists(manual));
        assertEquals(0, game.zips("trash").size());
        assertTrue(game.saw("Deleted a_Manual_1.zip"));
    }
}
