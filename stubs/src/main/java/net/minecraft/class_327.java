// Stand-in for Minecraft's TextRenderer (class_327): every character is 6 pixels wide; colour codes take none.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    private static final int CHAR_WIDTH = 6;

    public int method_1727(String text) {
        String plain = text.replaceAll("§.", "");
        return plain.codePointCount(0, plain.length()) * CHAR_WIDTH;
    }

    public String method_27523(String text, int width) {
        int end = 0;
        while (end < text.length() && method_1727(text.substring(0, end + 1)) <= width) end++;
        return text.substring(0, end);
    }

    public List<class_5348> method_1728(class_5348 text, int width) {
        List<class_5348> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            // A word wider than the width stays whole on its own line here, whereas Minecraft
            // breaks it.
            if (!line.isEmpty() && method_1727(line + " " + word) > width) {
                lines.add(class_2561.method_43470(line));
                line = word;
            } else {
                line = line.isEmpty() ? word : line + " " + word;
            }
        }
        lines.add(class_2561.method_43470(line));
        return lines;
    }
}
