// Stand-in for Minecraft's Text (class_2561): content, appended siblings and a style.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.List;

public interface class_2561 extends Message, class_5348 {
    class_7417 method_10851();

    List<class_2561> method_10855();

    class_2583 method_10866();

    default class_5250 method_27661() {
        class_5250 copy = new class_5250(method_10851());
        copy.method_10855().addAll(method_10855());
        return copy.method_27694(style -> method_10866());
    }

    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(method_10851().asString());
        for (class_2561 sibling : method_10855()) out.append(sibling.getString());
        return out.toString();
    }

    static class_5250 method_43470(String string) {
        return new class_5250(new class_7417.Literal(string));
    }

    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key, new Object[0]));
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, args));
    }

    static class_5250 method_43473() {
        return new class_5250(class_7417.EMPTY);
    }

    /** The text as printed here: what it reads without colour codes, then what clicking its parts does. */
    static String describe(class_2561 text) {
        StringBuilder out = new StringBuilder(text.getString().replaceAll("§.", ""));
        appendClicks(text, out);
        return out.toString();
    }

    private static void appendClicks(class_2561 text, StringBuilder out) {
        class_2558 click = text.method_10866().clickEvent();
        if (click != null) out.append(" [click: ").append(click.action().name).append(' ').append(click.value()).append(']');
        for (class_2561 sibling : text.method_10855()) appendClicks(sibling, out);
    }
}
