// Stand-in for Minecraft's Style (class_2583): colour, bold, underline, click and hover events.
package net.minecraft;

public record class_2583(Integer color, Boolean bold, Boolean underline, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 EMPTY = new class_2583(null, null, null, null, null);

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb, bold, underline, clickEvent, hoverEvent);
    }

    public class_2583 method_10977(class_124 color) {
        return method_36139(color.rgb);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, underline, clickEvent, hoverEvent);
    }

    public class_2583 method_30938(Boolean underline) {
        return new class_2583(color, bold, underline, clickEvent, hoverEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, underline, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, underline, clickEvent, hoverEvent);
    }
}
