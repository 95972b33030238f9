// Stand-in for Minecraft's EntryListWidget (class_350): entries in rows of itemHeight between top and bottom,
// scrolled, with one selected; a click goes to the entry under the mouse.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_350<E extends class_350.class_351<E>> extends class_362 implements class_4068 {
    protected final class_310 field_22740;
    protected int field_22742;
    private final int top;
    private final int bottom;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;
    private double scrollAmount;

    public class_350(class_310 client, int width, int height, int top, int bottom, int itemHeight) {
        this.field_22740 = client;
        this.field_22742 = width;
        this.top = top;
        this.bottom = bottom;
        this.itemHeight = itemHeight;
    }

    @Override
    public List<E> method_25396() {
        return entries;
    }

    protected int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    protected void method_25339() {
        entries.clear();
        selected = null;
    }

    public void method_25313(E entry) {
        selected = entry;
    }

    public E method_25334() {
        return selected;
    }

    @SuppressWarnings("unchecked")
    protected E method_25336() {
        return (E) super.method_25399();
    }

    public void method_25307(double amount) {
        int maxScroll = Math.max(0, entries.size() * itemHeight - (bottom - top - 4));
        scrollAmount = Math.max(0, Math.min(amount, maxScroll));
    }

    public int method_25322() {
        return 220;
    }

    protected int method_25329() {
        return field_22742 / 2 + 124;
    }

    public int rowLeft() {
        return field_22742 / 2 - method_25322() / 2 + 2;
    }

    public int rowTop(int index) {
        return top + 4 - (int) scrollAmount + index * itemHeight;
    }

    public int itemHeight() {
        return itemHeight;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= top && mouseY <= bottom && mouseX >= 0 && mouseX <= field_22742;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the entries are rendered here, whereas Minecraft also draws the list's background,
        // selection box and scrollbar.
        for (int i = 0; i < entries.size(); i++) {
            int y = rowTop(i);
            if (y + itemHeight < top || y > bottom) continue;
            boolean hovered = mouseX >= rowLeft() && mouseX < rowLeft() + method_25322() && mouseY >= y && mouseY < y + itemHeight;
            entries.get(i).method_25343(context, i, y, rowLeft(), method_25322(), itemHeight - 4, mouseX, mouseY, hovered, delta);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY) || mouseX < rowLeft() || mouseX > rowLeft() + method_25322()) return false;
        int index = (int) Math.floor((mouseY - top - 4 + scrollAmount) / itemHeight);
        if (index < 0 || index >= entries.size() || !entries.get(index).method_25402(mouseX, mouseY, button)) return false;
        method_25395(entries.get(index));
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        method_25307(scrollAmount - amount * itemHeight / 2.0);
        return true;
    }

    public abstract static class class_351<E extends class_351<E>> implements class_364 {
        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                                          int mouseX, int mouseY, boolean hovered, float tickDelta);
    }
}
