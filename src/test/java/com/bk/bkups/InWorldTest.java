package com.bk.bkups;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

/** Each test plays in a new game folder, as the host of the world "My World" in saves/Home. */
abstract class InWorldTest {
    @TempDir
    Path dir;
    Game game;

    @BeforeEach
    void open() throws Exception {
        game = new Game(dir).open("Home", "My World");
    }

    @AfterEach
    void quit() throws Exception {
        game.quit();
    }

    /** Runs a backup command and waits until the backup is over (its action bar is cleared). */
    void backup(String command) throws Exception {
        // Only messages seen after the command count, so an action bar cleared by an earlier
        // backup cannot end the wait at once.
        int before = game.seen().size();
        game.input(command);
        game.tickUntil("the backup", () -> game.seen().subList(before, game.seen().size()).contains("[action bar] "));
    }
}
