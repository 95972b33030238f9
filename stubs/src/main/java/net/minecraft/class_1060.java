// Stand-in for Minecraft's TextureManager (class_1060): names each dynamic texture it is given.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<String, Integer> dynamicIdCounters = new HashMap<>();

    public class_2960 method_4617(String prefix, class_1043 texture) {
        int n = dynamicIdCounters.merge(prefix, 1, Integer::sum);
        return new class_2960(String.format("dynamic/%s_%d", prefix, n));
    }
}
