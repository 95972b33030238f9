// Stand-in for Minecraft's Identifier (class_2960): namespace and path.
package net.minecraft;

public class class_2960 {
    private final String namespace;
    private final String path;

    /**
     * No character check is made here, whereas Minecraft throws on an invalid id.
     */
    public class_2960(String id) {
        int colon = id.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        this.path = id.substring(colon + 1);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
