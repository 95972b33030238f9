/*
 * Registers two unbound key bindings, then at the end of every client tick recomputes isAdmin and
 * handles queued presses of both keys. Each action runs only when method_1496 returns true or
 * isAdmin is true, so isAdmin is refreshed before the key loops read it.
 */
package com.bk.bkups;

import com.bk.bkups.client.ConfigScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_304;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public class BkupsModClient implements ClientModInitializer {

    /**
     * Public and static, reset on disconnect and recomputed on every tick.
     */
    public static boolean isAdmin = false;
    private static class_304 quickBackupKey;
    private static class_304 openConfigKey;

    @Override
    public void onInitializeClient() {
        // Clears the flag at once on disconnect, without waiting for the next tick.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            isAdmin = false;
        });

        quickBackupKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.bkups.quick_backup",
                class_3675.class_307.field_1668,
                class_3675.field_16237.method_1444(), // unbound by default
                "key.categories.bkups"
        ));

        openConfigKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.bkups.open_config",
                class_3675.class_307.field_1668,
                class_3675.field_16237.method_1444(), // unbound by default
                "key.categories.bkups"
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The server only sends me the commands I may use, so /bk in my command tree means I'm an admin
            isAdmin = client.method_1562() != null && client.method_1562().method_2886().getRoot().getChild("bk") != null;

            // Repeats until method_1436 returns false, so each queued press is handled; a press
            // that fails the check is still consumed.
            while (quickBackupKey.method_1436()) {
                if (client.field_1724 != null && (client.method_1496() || isAdmin)) {
                    client.field_1724.field_3944.method_45730("bk");
                }
            }

            while (openConfigKey.method_1436()) {
                // Only acts while field_1755 is null.
                if (client.field_1755 == null && (client.method_1496() || isAdmin)) {
                    client.execute(() -> {
                        client.method_1507(new ConfigScreen(null));
                    });
                }
            }
        });
    }
}
