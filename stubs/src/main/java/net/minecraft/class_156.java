// Stand-in for Minecraft's Util (class_156): opening a folder prints what would be opened.
package net.minecraft;

import java.net.URI;

public final class class_156 {
    private class_156() {
    }

    public static class_158 method_668() {
        return class_158.field_1133;
    }

    public enum class_158 {
        field_1133;

        public void method_673(URI uri) {
            System.out.println("[open] " + uri);
        }
    }
}
