// Stand-in for Minecraft's TextFieldWidget (class_342): its text, capped at its maximum length, with a placeholder
// shown while empty and a listener told of each change.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (changedListener != null) changedListener.accept(this.text);
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int maxLength) {
        // Text already longer is kept; Minecraft cuts it to the new length.
        this.maxLength = maxLength;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public class_2561 getPlaceholder() {
        return placeholder;
    }

    public void method_1858(boolean drawsBackground) {
    }

    public void method_1868(int color) {
    }
}
