package com.bk.bkups;

import host.HostExample;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.class_1132;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.fail;

/** A game folder made by hand in a temporary folder, played through the host example as a player would. */
class Game {
    final Path dir;
    final HostExample host;

    Game(Path dir) throws Exception {
        this.dir = dir;
        HostExample.loadMod();
        // A fresh start of the game: the settings file is gone, so the defaults are read
        Files.deleteIfExists(Path.of("config", "bkups.json"));
        // Each test gets the defaults, never the settings an earlier test saved.
        BkupsMod.config = ModConfig.load();
        host = new HostExample(dir.toFile());
    }

    /** Makes saves/folder with a level.dat named levelName, a region file, an icon and the game's session.lock. */
    Path world(String folder, String levelName) throws Exception {
        Path world = dir.resolve("saves").resolve(folder);
        Files.createDirectories(world.resolve("region"));
        // Time is 20 * 3725 = 74,500 ticks, that is 3725 seconds of play at 20 ticks a second.
        CompoundBinaryTag data = CompoundBinaryTag.builder()
                .putString("LevelName", levelName)
                .putLong("LastPlayed", 1_700_000_000_000L)
                .putLong("Time", 20L * 3725)
                .putByte("Difficulty", (byte) 3)
                .put("Version", CompoundBinaryTag.builder().putString("Name", "1.20.1").build())
                .put("WorldGenSettings", CompoundBinaryTag.builder().putLong("seed", 8675309L).build())
                .build();
        // level.dat is gzipped NBT with everything under "Data".
        BinaryTagIO.writer().write(CompoundBinaryTag.builder().put("Data", data).build(), world.resolve("level.dat"), BinaryTagIO.Compression.GZIP);
        Files.write(world.resolve("region/r.0.0.mca"), "chunk data ".repeat(500).getBytes());
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", world.resolve("icon.png").toFile());
        // session.lock is written so the tests can check that backups leave it out.
        Files.writeString(world.resolve("session.lock"), "☃");
        return world;
    }

    Game open(String folder, String levelName) throws Exception {
        world(folder, levelName);
        host.client.method_41735().method_41894(null, folder);
        return this;
    }

    /** Types the lines, then lets the game tick once so the server runs the commands. */
    void input(String... lines) throws Exception {
        // Every line is handled before the single tick, so the commands of one input run together,
        // in order.
        for (String line : lines) host.handle(line);
        host.tick();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) host.tick();
    }

    /** Ticks until the background work the game waits for is done. */
    void tickUntil(String what, BooleanSupplier done) throws InterruptedException {
        // This is a wall-clock limit of 10 seconds. The failure names what was awaited.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            host.tick();
            // The short sleep lets the background threads run between ticks.
            Thread.sleep(2);
        }
    }

    class_1132 server() {
        return host.client.method_1576();
    }

    class_3222 player(String name) {
        return server().method_3760().method_14566(name);
    }

    List<String> seen() {
        return List.copyOf(player(HostExample.PLAYER).seen);
    }

    boolean saw(String text) {
        return seen().stream().anyMatch(line -> line.contains(text));
    }

    class_437 screen() {
        return host.client.field_1755;
    }

    /** The labels of the screen's buttons and the text one render of it draws. */
    List<String> shown() {
        class_332 context = new class_332();
        screen().method_25394(context, -1, -1, 0);
        // Button labels come first, then the text drawn by one render.
        return Stream.concat(screen().method_25396().stream().filter(class_339.class::isInstance).map(w -> ((class_339) w).method_25369().getString()),
                context.drawn.stream().map(class_332.Drawn::text)).toList();
    }

    class_339 widget(String label) {
        return screen().method_25396().stream().filter(class_339.class::isInstance).map(class_339.class::cast)
                .filter(w -> w.method_25369().getString().equals(label)).findFirst().orElseThrow();
    }

    Path backups() {
        return dir.resolve("bkups");
    }

    List<Path> zips(String folder) throws Exception {
        Path path = backups().resolve(folder);
        if (!Files.isDirectory(path)) return List.of();
        try (Stream<Path> files = Files.list(path)) {
            // Sorting by path orders names that hold a date by time.
            return files.filter(f -> f.toString().endsWith(".zip")).sorted().toList();
        }
    }

    Path zip(String folder, String name) throws Exception {
        Path zip = backups().resolve(folder).resolve(name);
        Files.createDirectories(zip.getParent());
        // The content is 1024 zero bytes, not a readable zip. It only serves the commands that
        // move, count or delete files.
        Files.write(zip, new byte[1024]);
        return zip;
    }

    /** Leaves the world, once the mod's background work is done. */
    void quit() throws Exception {
        host.handle("quit");
        settle();
    }

    /** Waits for the mod's background work (zips, clean-ups, restores) to finish. */
    void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 2; ) {
            Thread busy = Thread.getAllStackTraces().entrySet().stream()
                    .filter(e -> e.getKey() != Thread.currentThread() && Arrays.stream(e.getValue())
                            .anyMatch(f -> f.getClassName().startsWith("com.bk.bkups") || f.getClassName().startsWith("java.util.concurrent.CompletableFuture")))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            // The join waits up to 10 seconds, then the threads are checked again.
            if (busy != null) busy.join(10_000);
            quiet = busy == null ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }
}
