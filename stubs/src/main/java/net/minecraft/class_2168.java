// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, with what permission level.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.Collection;
import java.util.function.Supplier;

public class class_2168 implements class_2172 {
    private final class_2165 output;
    private final MinecraftServer server;
    private final int level;
    private final String name;
    private final class_1297 entity;

    public class_2168(class_2165 output, MinecraftServer server, int level, String name, class_1297 entity) {
        this.output = output;
        this.server = server;
        this.level = level;
        this.name = name;
        this.entity = entity;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_1297 method_9228() {
        return entity;
    }

    @Override
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    @Override
    public Collection<String> method_9262() {
        return server.method_3760().method_14571().stream().map(player -> player.method_7334().getName()).toList();
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // The broadcastToOps flag is ignored here, whereas Minecraft also sends the feedback to
        // the server's operators when it is true.
        output.method_43496(feedback.get());
    }

    public void method_9213(class_2561 message) {
        output.method_43496(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }
}
