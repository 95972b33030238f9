/*
 * Drives the mod's client features through the Game harness that InWorldTest opens for each test.
 * Each test feeds input strings, ticks until some text or file shows the work is done, then checks
 * the current screen, the shown texts, files on disk or a fresh ModConfig.load. Config edits are
 * seen both on BkupsMod.config and in the saved file.
 */
package com.bk.bkups;

import com.bk.bkups.client.BackupDetailScreen;
import com.bk.bkups.client.BackupSelectionScreen;
import com.bk.bkups.client.ConfigScreen;
import com.bk.bkups.client.WorldSwitcherScreen;
import com.mojang.authlib.GameProfile;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The client side: keys, the pause screen buttons and the mod's screens, used by the host of a world. */
class ScreenJobsTest extends InWorldTest {
    @Test
    void keysSendAQuickBackupAndOpenTheConfigScreen() throws Exception {
        game.input("key key.bkups.quick_backup");
        // tickUntil keeps ticking until the saved message appears; only its prefix is matched, so
        // any ending of the zip name passes.
        game.tickUntil("the quick backup", () -> game.saw("Backup saved: Manual/My World_Manual_"));

        game.input("key key.bkups.open_config");
        game.tick(1);
        assertInstanceOf(ConfigScreen.class, game.screen());
    }

    @Test
    void pauseScreenGetsTheButtonsAndKeepsTheLayoutSwitch() throws Exception {
        game.input("esc");
        assertTrue(game.shown().containsAll(List.of("Back to Game", "🔃", "💾", "⚡", "🍔")));
        // The 💾 button's method_46426 value is kept so the test can see the layout switch move it.
        int x = game.widget("💾").method_46426();

        game.input("click 🔃");
        // The default layout is 0, so one 🔃 click makes it 1, and a fresh load shows it was
        // written to the file at once.
        assertEquals(1, ModConfig.load().pauseButtonLayout);
        assertNotEquals(x, game.widget("💾").method_46426());

        game.input("click ⚡");
        game.tickUntil("the quick backup", () -> game.saw("Backup saved"));
        game.input("click 💾");
        assertInstanceOf(BackupSelectionScreen.class, game.screen());
    }

    @Test
    void backupManagerRestoresABackupIntoSaves() throws Exception {
        // backup() waits for the action bar to clear, so the zip exists before the manager lists
        // it.
        backup("/bk");
        game.input("esc", "click 💾", "click My World", "click Restore");
        Path restored = dir.resolve("saves/[R1]_My World_Manual");
        game.tickUntil("the restore", () -> game.shown().contains("Restore"));

        assertTrue(Files.exists(restored.resolve("level.dat")));
        // The restored region file must equal the live one in saves/Home, and session.lock must
        // not come along, as in ZipUtilsTest's round trip.
        assertEquals(Files.readString(dir.resolve("saves/Home/region/r.0.0.mca")), Files.readString(restored.resolve("region/r.0.0.mca")));
        assertFalse(Files.exists(restored.resolve("session.lock")));
    }

    @Test
    void detailsShowTheWorldAndKeepADescriptionInTheZip() throws Exception {
        backup("/bk");
        Path zip = game.zips("Manual").get(0);
        game.input("esc", "click 💾", "click My World", "click My World");
        assertInstanceOf(BackupDetailScreen.class, game.screen());
        game.tickUntil("the details", () -> game.shown().contains("Click to show"));
        assertTrue(game.shown().containsAll(List.of("My World", "1h 02m 05s", "Hard", "1.20.1")));
        assertTrue(game.shown().stream().anyMatch(text -> text.startsWith("minecraft:dynamic/bkupsdetail/")));
        assertTrue(game.shown().stream().anyMatch(text -> text.startsWith("minecraft:overworld ")));

        // The value stays hidden until "Click to show"; clicking the revealed text then puts it on
        // the clipboard.
        game.input("click Click to show", "click 8675309");
        assertEquals("8675309", game.host.client.field_1774.getClipboard());

        game.input("click Click to add a description...", "type Before the dragon", "enter");
        game.tickUntil("the description", () -> ZipUtils.readTextEntryFromZip(zip, "bkups_description.txt").equals("Before the dragon"));
        // Going back and reopening the details shows the text is read back from the zip, not held
        // by the old screen.
        game.input("click Back", "click My World", "click My World");
        game.tickUntil("the details", () -> game.shown().contains("Before the dragon"));
    }

    @Test
    void configScreenAppliesAndSavesItsEdits() throws Exception {
        // An admin set before opening gives the Advanced page one admin row to remove later.
        BkupsMod.config.admins.add("Alex");
        game.input("key key.bkups.open_config");
        game.tick(1);
        // Clicking a value such as 60 focuses its field; 15 being saved, not 6015, shows typing
        // replaces the old text.
        game.input("click ON", "click 60", "type 15");
        // Typed values stay through a scroll, an admin added and an admin removed
        game.input("click Advanced", "click 3", "type 7", "scroll -10", "click 24", "type 5", "click Player name", "type Steve", "click +");
        game.input("click 30", "type 10", "click × Alex", "click Apply");

        ModConfig saved = ModConfig.load();
        assertFalse(saved.autoEnabled);
        assertEquals(15, saved.backupIntervalMinutes);
        assertEquals(List.of(7, 5, 10), List.of(saved.reminderHours, saved.trashLimit, saved.minExitMinutes));
        assertEquals(List.of("Steve"), saved.admins);
        assertNull(game.screen());
    }

    @Test
    void worldSwitcherLeavesAndOpensThePickedWorld() throws Exception {
        game.world("Other", "Other World");
        game.world("Old", "Old World").resolve("level.dat").toFile().setLastModified(1_600_000_000_000L);
        dir.resolve("saves/Home/level.dat").toFile().setLastModified(1_700_000_000_000L);
        game.input("esc", "click 🍔");
        // Home's stamp is larger than Old's and Other keeps the time it was made, so the expected
        // Other, Home, Old is newest level.dat first.
        List<String> worlds = game.shown().stream().filter(List.of("Home", "Other", "Old")::contains).toList();
        assertEquals(List.of("Other", "Home", "Old"), worlds);

        game.input("click Other", "click Switch");
        game.tick(1);

        assertEquals("Other World", game.server().method_27728().method_150());
        assertNull(WorldSwitcherScreen.pendingWorldToLoad);
    }

    @Test
    void clientAdminStateFollowsTheCommandsTheServerSent() throws Exception {
        game.tick(1);
        assertTrue(BkupsModClient.isAdmin);

        // The client plays as Alex, a player of the server who is not an admin
        class_3222 alex = game.server().method_3760().join(new GameProfile(UUID.randomUUID(), "Alex"));
        // The client is pointed at a joined non-admin player by giving field_1724 a class_746
        // built from that player.
        game.host.client.field_1724 = new class_746(alex.method_7334(), alex.clientHandler);
        game.tick(1);
        assertFalse(BkupsModClient.isAdmin);

        // Making the player an admin on the server is enough: one tick later the client's flag
        // follows.
        game.server().method_3734().execute(game.server().getCommandSource(), "bkup advanced admin Alex");
        game.tick(1);
        assertTrue(BkupsModClient.isAdmin);

        game.quit();
        assertFalse(BkupsModClient.isAdmin);
    }
}
