// Stand-in for Minecraft's KeyBinding (class_304): counts presses until the game reads them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> KEYS_BY_ID = new HashMap<>();
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        // Type, code and category are dropped here, whereas Minecraft's binding keeps them.
        KEYS_BY_ID.put(translationKey, this);
    }

    public static class_304 byId(String translationKey) {
        return KEYS_BY_ID.get(translationKey);
    }

    public void press() {
        timesPressed++;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
