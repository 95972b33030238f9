// Stand-in for Minecraft's DrawContext (class_332): nothing is drawn; the text, textures and tooltips are recorded
// with their positions so that a screen can be printed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(String kind, String text, int x, int y) {
        @Override
        public String toString() {
            return kind + " \"" + text + "\" at (" + x + ", " + y + ")";
        }
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        drawn.add(new Drawn("texture", texture.toString(), x, y));
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        drawn.add(new Drawn("text", text, x, y));
        return x + textRenderer.method_1727(text);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_25303(textRenderer, text.getString(), x, y, color);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        String string = text.getString();
        method_25303(textRenderer, string, centerX - textRenderer.method_1727(string) / 2, y, color);
    }

    public void method_51438(class_327 textRenderer, class_2561 text, int x, int y) {
        drawn.add(new Drawn("tooltip", text.getString(), x, y));
    }

    public void method_51447(class_327 textRenderer, List<? extends class_5348> lines, int x, int y) {
        for (class_5348 line : lines) drawn.add(new Drawn("tooltip", line.getString(), x, y));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    /**
     * Nothing is clipped here, so text recorded before method_44380 includes parts outside this
     * box, which Minecraft would cut off.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }
}
