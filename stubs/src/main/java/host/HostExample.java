// The start: a short host example, not the game. It does the part of Minecraft with Fabric Loader that the mod
// needs and no more: loads the entrypoints and mixins that fabric.mod.json names, opens a world of <game dir>/saves
// in the integrated server stand-in, ticks server and client 20 times a second, and reads the player's input from
// standard input. Run it in the game directory, as the game runs: its config/ and saves/ are there.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_350;
import net.minecraft.class_364;
import net.minecraft.class_4280;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HostExample {
    public static final String PLAYER = "Player";
    private static final String INIT = "method_25426";

    // What the mixin configs hold, read once per game like Fabric does: TAIL handlers of a screen's init by
    // target, the mixin classes that extend class_437 by target, and an instance of each other mixin class
    private static final Map<Class<?>, List<Method>> initHandlers = new HashMap<>();
    private static final Map<Class<?>, Class<?>> screensInPlace = new HashMap<>();
    private static final Map<Class<?>, Object> mixinInstances = new HashMap<>();
    private static boolean loaded;

    public final class_310 client;

    public HostExample(File gameDir) {
        this.client = new class_310(gameDir, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER).getBytes(StandardCharsets.UTF_8)), PLAYER));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: HostExample <world folder in saves/>, run in the game directory");
            System.exit(2);
        }
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        HostExample host = new HostExample(new File("").getAbsoluteFile());
        loadMod();
        host.client.method_41735().method_41894(null, args[0]);
        System.out.println("[host] Input: /<command>, tab /<partial>, key <key.bkups...>, esc, enter, "
                + "click <text>, click <x> <y>, type <text>, scroll <amount>, screen, quit");

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (Exception ignored) {
            }
            input.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            long start = System.currentTimeMillis();
            try {
                for (String line; (line = input.poll()) != null; ) {
                    if (!host.handle(line)) return;
                }
                host.tick();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
    }

    /** Reads fabric.mod.json: applies the mixins it names, then calls its main and client entrypoints. */
    public static synchronized void loadMod() throws Exception {
        if (loaded) return;
        loaded = true;
        JsonObject mod = readJson("fabric.mod.json");
        for (JsonElement config : mod.getAsJsonArray("mixins")) loadMixins(readJson(config.getAsString()));
        class_437.afterInit = HostExample::afterInit;
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
    }

    private static void loadMixins(JsonObject config) throws Exception {
        String pkg = config.get("package").getAsString();
        for (String side : List.of("mixins", "client")) {
            if (!config.has(side)) continue;
            for (JsonElement name : config.getAsJsonArray(side)) {
                Class<?> mixin = Class.forName(pkg + "." + name.getAsString());
                Class<?> target = mixinTarget(mixin);
                if (class_437.class.isAssignableFrom(mixin)) screensInPlace.put(target, mixin);
                for (Method method : mixin.getDeclaredMethods()) {
                    Inject inject = method.getAnnotation(Inject.class);
                    // Of a mixin's methods, only @Inject handlers into method_25426 whose every At
                    // is TAIL are kept, to be called by reflection after init; Mixin itself weaves
                    // every injector into its target's bytecode when the class loads.
                    if (inject == null || !Arrays.asList(inject.method()).contains(INIT)) continue;
                    if (!Arrays.stream(inject.at()).map(At::value).allMatch("TAIL"::equals)) continue;
                    method.setAccessible(true);
                    initHandlers.computeIfAbsent(target, t -> new ArrayList<>()).add(method);
                }
            }
        }
    }

    // @Mixin is kept in the class file only, so I read it there
    private static Class<?> mixinTarget(Class<?> mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (!annotation.desc.equals(Type.getDescriptor(Mixin.class))) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals("value")) {
                    // Only the first class in @Mixin's value is taken, though Mixin applies the
                    // class to each target it lists.
                    return Class.forName(((Type) ((List<?>) annotation.values.get(i + 1)).get(0)).getClassName());
                }
            }
        }
        throw new IllegalStateException(mixin + " names no target");
    }

    private static JsonObject readJson(String resource) throws Exception {
        try (Reader reader = new InputStreamReader(HostExample.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // After a screen's init: a mixin class shown in place of its target first gets the target's own init, then
    // every TAIL handler of the target runs, on the screen itself or on its mixin class's own instance
    private static void afterInit(class_437 screen) {
        try {
            Class<?> target = screen.getClass();
            for (Map.Entry<Class<?>, Class<?>> inPlace : screensInPlace.entrySet()) {
                if (inPlace.getValue() != target) continue;
                target = inPlace.getKey();
                target.getMethod("initOn", class_437.class).invoke(null, screen);
            }
            for (Method handler : initHandlers.getOrDefault(target, List.of())) {
                Class<?> mixin = handler.getDeclaringClass();
                // The handler runs on the screen when the screen's class is or extends the mixin
                // class, else on one instance of the mixin class shared by all screens; under
                // Mixin it runs on the target screen itself.
                Object self = mixin.isInstance(screen) ? screen : mixinInstances.computeIfAbsent(mixin, HostExample::newInstance);
                handler.invoke(self, new CallbackInfo(INIT, false));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // The screen as the game shows it: a mixin class that extends class_437 stands in place of its target
    private static class_437 inPlace(class_437 screen) throws ReflectiveOperationException {
        Class<?> mixin = screensInPlace.get(screen.getClass());
        if (mixin == null) return screen;
        // The mixin class is built and shown itself, so the screen's type is the mixin's, not the
        // target's; Mixin merges the class into its target, which keeps its own type.
        Constructor<?> constructor = mixin.getDeclaredConstructor(class_2561.class);
        constructor.setAccessible(true);
        return (class_437) constructor.newInstance(screen.getTitle());
    }

    /** One tick: the server's tasks and END_SERVER_TICK, then the client's tasks and END_CLIENT_TICK. */
    public void tick() {
        class_1132 server = client.method_1576();
        // Server and client tick in turn on this one thread, where the game runs its integrated
        // server on a thread of its own.
        if (server != null) server.tick();
        client.tick();
    }

    /** Handles one line of the player's input; false once the player quits. */
    public boolean handle(String line) throws Exception {
        String[] words = line.stripLeading().split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        class_437 screen = client.field_1755;
        if ((line.startsWith("/") || words[0].equals("tab")) && client.method_1562() == null) {
            System.out.println("[host] Not in a world");
            return true;
        }
        switch (words[0].strip()) {
            case "quit" -> {
                if (client.method_1496()) client.method_18096(new class_442());
                return false;
            }
            case "tab" -> {
                class_1132 server = client.method_1576();
                List<String> suggestions = server.method_3734().method_9235().getCompletionSuggestions(arg.substring(1),
                        server.method_3760().method_14566(PLAYER).method_5671()).join().getList();
                System.out.println("[suggestions] " + String.join("  ", suggestions));
            }
            case "key" -> {
                class_304 key = class_304.byId(arg);
                if (key != null) key.press();
                else System.out.println("[host] No key binding " + arg);
            }
            case "esc" -> {
                if (screen != null) screen.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                else if (client.field_1687 != null) client.method_1507(inPlace(new class_433()));
            }
            case "enter" -> {
                if (screen != null) screen.method_25404(GLFW.GLFW_KEY_ENTER, 0, 0);
            }
            case "click" -> click(screen, arg);
            case "type" -> type(screen, arg);
            case "scroll" -> {
                if (screen != null) screen.method_25401(class_310.WIDTH / 2.0, class_310.HEIGHT / 2.0, Double.parseDouble(arg));
            }
            case "screen" -> printScreen(screen);
            default -> {
                if (!line.startsWith("/")) System.out.println("[host] Unknown input: " + line);
                else client.method_1562().method_45730(line.substring(1));
            }
        }
        return true;
    }

    // A point, else the widget showing that text, else the first place a render draws it that takes the click
    private void click(class_437 screen, String what) {
        if (screen == null) return;
        String[] point = what.split(" ");
        if (point.length == 2 && point[0].matches("-?\\d+") && point[1].matches("-?\\d+")) {
            screen.method_25402(Integer.parseInt(point[0]), Integer.parseInt(point[1]), 0);
            return;
        }
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_339 widget && (shownText(widget).equals(what) || widget.method_25369().getString().equals(what))) {
                screen.method_25402(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0, 0);
                return;
            }
        }
        boolean shown = false;
        for (class_332.Drawn drawn : render(screen)) {
            if (!drawn.kind().equals("text") || !drawn.text().replaceAll("§.", "").equals(what)) continue;
            shown = true;
            if (screen.method_25402(drawn.x() + 1, drawn.y() + 4, 0)) return;
        }
        if (!shown) System.out.println("[host] Nothing shows \"" + what + "\"");
    }

    private void type(class_437 screen, String text) {
        if (screen == null) return;
        class_342 field = screen.method_25399() instanceof class_342 focused ? focused : null;
        for (class_364 child : screen.method_25396()) {
            if (field == null && child instanceof class_342 box && box.isFocused()) field = box;
        }
        if (field != null) field.method_1852(text);
        else System.out.println("[host] No text field is focused");
    }

    private static String shownText(class_339 widget) {
        if (widget instanceof class_342 field && field.method_1882().isEmpty() && field.getPlaceholder() != null) return field.getPlaceholder().getString();
        return widget instanceof class_342 field ? field.method_1882() : widget.method_25369().getString();
    }

    private static List<class_332.Drawn> render(class_437 screen) {
        class_332 context = new class_332();
        screen.method_25394(context, -1, -1, 0);
        return context.drawn;
    }

    private void printScreen(class_437 screen) {
        if (screen == null) {
            System.out.println("[screen] none, in the world");
            return;
        }
        System.out.println("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_339 widget) {
                String name = widget instanceof class_342 && !widget.method_25369().getString().isEmpty() ? " named \"" + widget.method_25369().getString() + "\"" : "";
                System.out.println("  " + (widget instanceof class_342 ? "field" : "button") + " \"" + shownText(widget) + "\"" + name + " at ("
                        + widget.method_46426() + ", " + widget.method_46427() + ")" + (widget.field_22763 ? "" : " inactive")
                        + (widget.getTooltip() != null ? ", tooltip \"" + widget.getTooltip().text().getString() + "\"" : ""));
            } else if (child instanceof class_350<?> list) {
                for (int i = 0; i < list.method_25396().size(); i++) {
                    Object entry = list.method_25396().get(i);
                    String name = entry instanceof class_4280.class_4281<?> named ? named.method_37006().getString().replaceAll("§.", "") : "";
                    System.out.println("  entry \"" + name + "\" at (" + list.rowLeft() + ", " + list.rowTop(i) + ")" + (entry == list.method_25334() ? " selected" : ""));
                }
            }
        }
        for (class_332.Drawn drawn : render(screen)) System.out.println("  " + drawn);
    }
}
