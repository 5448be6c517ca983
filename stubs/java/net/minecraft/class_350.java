// Stand-in for Minecraft's class_350 (EntryListWidget): a scrolling list that lays its entries out in rows of itemHeight.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays entries out in rows of itemHeight below a 4-pixel top inset, clamps the scroll to the
 * overflow, and routes clicks and wheel notches to the row under the mouse.
 */
public abstract class class_350<E extends class_350.class_351<E>> extends class_9017 {
    protected final class_310 field_22740;
    protected final int field_22741;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;

    public class_350(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43473());
        this.field_22740 = client;
        this.field_22741 = itemHeight;
    }

    /** addEntry: returns the entry's index. */
    protected int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    @Override
    public List<E> method_25396() {
        return entries;
    }

    /** getFocused, typed (the real class_350 reaches it through the method_25399 bridge). */
    @SuppressWarnings("unchecked")
    public E method_25336() {
        return (E) super.method_25399();
    }

    /** getRowWidth */
    public int method_25322() {
        return 220;
    }

    /** getScrollbarX */
    protected int method_25329() {
        return method_46426() + field_22758 / 2 + method_25322() / 2 + 6;
    }

    private int rowLeft() {
        return method_46426() + field_22758 / 2 - method_25322() / 2 + 2;
    }

    private int rowTop(int index) {
        return method_46427() + 4 - (int) scrollAmount + index * field_22741;
    }

    private int maxScroll() {
        return Math.max(0, entries.size() * field_22741 - (field_22759 - 4));
    }

    private void setScroll(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, maxScroll()));
    }

    /** The entry whose row is under the point, or null. */
    private E entryAt(double mouseX, double mouseY) {
        int left = rowLeft();
        if (mouseX < left || mouseX >= left + method_25322() || mouseY < method_46427() || mouseY >= method_46427() + field_22759) {
            return null;
        }
        int offset = (int) Math.floor(mouseY - method_46427()) + (int) scrollAmount - 4;
        if (offset < 0) {
            return null;
        }
        int index = offset / field_22741;
        return index < entries.size() ? entries.get(index) : null;
    }

    /** Draws the rows that show in the list's area (clipped to it), then the scroll bar if the rows overflow. */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int top = method_46427();
        int bottom = top + field_22759;
        int left = rowLeft();
        int rowWidth = method_25322();
        E hovered = method_25405(mouseX, mouseY) ? entryAt(mouseX, mouseY) : null;
        int scale = (int) field_22740.method_22683().method_4495();
        int screenHeight = field_22740.method_22683().method_4502();
        RenderSystem.enableScissor(method_46426() * scale, (screenHeight - bottom) * scale, field_22758 * scale, field_22759 * scale);
        for (int i = 0; i < entries.size(); i++) {
            int y = rowTop(i);
            if (y + field_22741 - 4 > top && y < bottom) {
                E entry = entries.get(i);
                entry.method_25343(context, i, y, left, rowWidth, field_22741 - 4, mouseX, mouseY, entry == hovered, delta);
            }
        }
        RenderSystem.disableScissor();
        int max = maxScroll();
        if (max > 0) {
            int barX = method_25329();
            int barHeight = Math.max(32, field_22759 * field_22759 / (entries.size() * field_22741 + 4));
            int barY = top + (int) scrollAmount * (field_22759 - barHeight) / max;
            context.method_25294(barX, top, barX + 6, bottom, 0xFF000000);
            context.method_25294(barX, barY, barX + 6, barY + barHeight, 0xFF808080);
        }
    }

    /** mouseClicked: the entry under the mouse gets the click and the focus. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Unlike the real class, this stub has no scroll-bar dragging, so a click on the bar does
        // nothing.
        if (!method_25405(mouseX, mouseY)) {
            return false;
        }
        E entry = entryAt(mouseX, mouseY);
        if (entry != null && entry.method_25402(mouseX, mouseY, button)) {
            method_25395(entry);
            method_25398(true);
            return true;
        }
        return false;
    }

    /** mouseScrolled: one notch moves half a row. */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!method_25405(mouseX, mouseY)) {
            return false;
        }
        setScroll(scrollAmount - verticalAmount * field_22741 / 2.0);
        return true;
    }

    /** Entry */
    public abstract static class class_351<E extends class_351<E>> implements class_364 {
        /** render */
        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                int mouseX, int mouseY, boolean hovered, float tickDelta);
    }
}
