// Stand-in for Minecraft's MinecraftServer: the world folder and its level name, the players, the command
// manager, a task queue that each tick runs, and the lifecycle events. The console prints what it is sent.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5219;
import net.minecraft.class_7157;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class MinecraftServer implements class_2165, Executor {
    private final File runDirectory;
    private final Path worldDirectory;
    private final GameProfile hostProfile;
    private final class_5219 saveProperties;
    private final class_3324 playerManager = new class_3324(this);
    private final List<class_3218> worlds = List.of(new class_3218(), new class_3218(), new class_3218());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_2170 commandManager;

    protected MinecraftServer(File runDirectory, String worldFolder, GameProfile hostProfile) {
        this.runDirectory = runDirectory;
        this.worldDirectory = runDirectory.toPath().resolve("saves").resolve(worldFolder);
        this.hostProfile = hostProfile;
        try (InputStream in = Files.newInputStream(worldDirectory.resolve("level.dat"))) {
            String levelName = class_2507.method_10629(in).method_10562("Data").method_10558("LevelName");
            this.saveProperties = () -> levelName;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the world " + worldFolder, e);
        }
    }

    public File method_3831() {
        return runDirectory;
    }

    public Path method_27050(class_5218 savePath) {
        return worldDirectory.resolve(savePath.relativePath());
    }

    public class_5219 method_27728() {
        return saveProperties;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public Iterable<class_3218> method_3738() {
        return worlds;
    }

    public boolean method_3724() {
        return hostProfile != null;
    }

    public GameProfile method_43824() {
        return hostProfile;
    }

    public boolean method_19466(GameProfile profile) {
        return false;
    }

    /** The stand-in keeps no chunks or players in memory, so there is nothing to write. */
    public boolean method_39218(boolean suppressLogs, boolean flush, boolean force) {
        return true;
    }

    @Override
    public void execute(Runnable task) {
        // Always queues the task for the next tick, unlike Minecraft, which runs it at once when
        // called on the server thread outside its task loop.
        tasks.add(task);
    }

    @Override
    public void method_43496(class_2561 message) {
        System.out.println("[console] " + class_2561.describe(message));
    }

    public class_2168 getCommandSource() {
        return new class_2168(this, this, 4, "Server", null);
    }

    public void start() {
        commandManager = new class_2170(class_2170.class_5364.INTEGRATED, new class_7157() {});
        // SERVER_STARTING is never fired here, unlike a Fabric server, which fires it before
        // SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        // Players are only dropped from the list, unlike Minecraft, which saves and disconnects
        // each one while stopping.
        playerManager.method_14571().clear();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
