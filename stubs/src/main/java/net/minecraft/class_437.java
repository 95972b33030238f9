// Stand-in for Minecraft's Screen (class_437): a title, children that take input and drawables that render.
// Mixin is not here: the host sets afterInit to run the @Inject(method = "method_25426", at = @At("TAIL"))
// handlers each time a screen's init has run.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 extends class_362 implements class_4068 {
    public static Consumer<class_437> afterInit = screen -> {};

    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 getTitle() {
        return field_22785;
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    protected void method_41843() {
        children.clear();
        drawables.clear();
        method_25395(null);
        method_25426();
        afterInit.accept(this);
    }

    protected void method_25426() {
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    protected <T extends class_364> T method_25429(T child) {
        children.add(child);
        return child;
    }

    protected <T extends class_364 & class_4068> T method_37063(T drawableElement) {
        drawables.add(drawableElement);
        return method_25429(drawableElement);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    /**
     * Draws nothing in this stub, unlike Minecraft, which paints a background behind the screen.
     */
    public void method_25420(class_332 context) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : drawables) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here, unlike Minecraft, where a screen can refuse it through
        // shouldCloseOnEsc and Tab or arrow keys move focus.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
