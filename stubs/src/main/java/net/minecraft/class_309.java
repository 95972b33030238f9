// Stand-in for Minecraft's Keyboard (class_309): the clipboard.
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    public void method_1455(String text) {
        // Kept in memory; Minecraft sets the system clipboard.
        clipboard = text;
        System.out.println("[clipboard] " + text);
    }

    public String getClipboard() {
        return clipboard;
    }
}
