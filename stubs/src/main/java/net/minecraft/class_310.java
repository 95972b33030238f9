// Stand-in for Minecraft's MinecraftClient (class_310): its run directory, the screen on display, the player and
// its connection, a task queue that each tick runs, and the integrated server it opens worlds in.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    /** The scaled window size screens are laid out in. */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;
    private static class_310 instance;

    public class_638 field_1687;
    public final File field_1697;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final GameProfile profile;
    private class_1132 server;

    public class_310(File runDirectory, GameProfile profile) {
        this.field_1697 = runDirectory;
        this.profile = profile;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public boolean method_1496() {
        return server != null;
    }

    public class_1132 method_1576() {
        return server;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_634 method_1562() {
        return field_1724 != null ? field_1724.field_3944 : null;
    }

    public class_7196 method_41735() {
        return new class_7196(this);
    }

    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        // The old screen is not told it is removed, unlike Minecraft.
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, WIDTH, HEIGHT);
    }

    /** Leaves the world: the integrated server stops, then the connection closes. */
    public void method_18096(class_437 screen) {
        class_634 handler = method_1562();
        if (server != null) server.stop();
        server = null;
        field_1724 = null;
        field_1687 = null;
        if (handler != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        if (handler != null) System.out.println("[client] Left the world");
        method_1507(screen);
    }

    @Override
    public void execute(Runnable task) {
        // Always queued until the next tick; Minecraft runs it at once when called on its own
        // thread outside a task.
        tasks.add(task);
    }

    /** Opens saves/&lt;worldFolder&gt; in an integrated server and joins it as its host. */
    public void startIntegratedServer(String worldFolder) {
        server = new class_1132(field_1697, worldFolder, profile);
        server.start();
        class_3222 player = server.method_3760().join(profile);
        field_1724 = new class_746(profile, player.clientHandler);
        field_1687 = new class_638();
        System.out.println("[client] Joined the world " + worldFolder);
        method_1507(null);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
