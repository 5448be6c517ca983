// Stand-in for Minecraft's class_2583 (Style): an immutable colour style; an unset (null) colour comes from the parent.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);

    /** RGB colour (no alpha) or null when unset. */
    public final Integer color;

    private class_2583(Integer color) {
        this.color = color;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF);
    }

    public class_2583 method_10982(Boolean bold) {
        return this;
    }

    /** This style with an unset colour taken from the parent. */
    public class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color);
    }

    /** This style with a Formatting applied: a colour constant sets the colour, BOLD/ITALIC leave it as it is. */
    public class_2583 withFormatting(class_124 formatting) {
        if (formatting.color != null) {
            return method_36139(formatting.color);
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(color, s.color);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(color);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "null" : String.format("#%06X", color)) + "}";
    }
}
