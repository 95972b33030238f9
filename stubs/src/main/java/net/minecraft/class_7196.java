// Stand-in for Minecraft's IntegratedServerLoader (class_7196): opens a world of saves/ by its folder name.
package net.minecraft;

public class class_7196 {
    private final class_310 client;

    public class_7196(class_310 client) {
        this.client = client;
    }

    public void method_41894(class_437 parent, String levelName) {
        // parent goes unused here; Minecraft returns to it if loading is cancelled.
        client.startIntegratedServer(levelName);
    }
}
