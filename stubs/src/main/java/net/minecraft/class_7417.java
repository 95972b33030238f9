// Stand-in for Minecraft's TextContent (class_7417): what a text says before its siblings.
package net.minecraft;

public interface class_7417 {
    class_7417 EMPTY = () -> "";

    /** What this content reads as, translated. */
    String asString();

    record Literal(String string) implements class_7417 {
        @Override
        public String asString() {
            return string;
        }
    }
}
