// Stand-in for Minecraft's class_2583 (Style): an immutable colour/bold/italic style; unset (null) parts come from the parent.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null);

    /** RGB colour (no alpha) or null when unset. */
    public final Integer color;
    public final Boolean bold;
    public final Boolean italic;

    private class_2583(Integer color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, italic);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic);
    }

    /** This style with each unset part taken from the parent. */
    public class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic);
    }

    /** This style with a Formatting applied: a colour constant sets the colour, BOLD/ITALIC switch those on. */
    public class_2583 withFormatting(class_124 formatting) {
        if (formatting.color != null) {
            return method_36139(formatting.color);
        }
        if (formatting == class_124.field_1067) {
            return new class_2583(color, true, italic);
        }
        return new class_2583(color, bold, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(color, s.color)
                && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "null" : String.format("#%06X", color))
                + ", bold=" + bold + ", italic=" + italic + "}";
    }
}
