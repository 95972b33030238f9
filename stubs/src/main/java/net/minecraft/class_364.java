// Stand-in for Minecraft's Element (class_364): what takes mouse and key input.
package net.minecraft;

public interface class_364 {
    default void method_25365(boolean focused) {
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    default boolean method_25401(double mouseX, double mouseY, double amount) {
        return false;
    }

    default boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
