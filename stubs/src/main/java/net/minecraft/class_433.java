// Stand-in for Minecraft's GameMenuScreen (class_433), the pause menu: "Back to Game" and "Save and Quit to Title".
package net.minecraft;

public class class_433 extends class_437 {
    public class_433() {
        super(class_2561.method_43471("menu.game"));
    }

    @Override
    protected void method_25426() {
        initOn(this);
    }

    /** The pause menu's own buttons, also given to a mixin class shown in its place. */
    public static void initOn(class_437 screen) {
        class_310 client = screen.field_22787;
        int x = screen.field_22789 / 2 - 102;
        // Only two of Minecraft's pause menu buttons are built here.
        screen.method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToGame"), b -> client.method_1507(null))
                .method_46434(x, screen.field_22790 / 4 + 8, 204, 20).method_46431());
        screen.method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToMenu"), b -> client.method_18096(new class_442()))
                .method_46434(x, screen.field_22790 / 4 + 104, 204, 20).method_46431());
    }
}
