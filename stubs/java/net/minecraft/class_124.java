// Stand-in for Minecraft's class_124 (Formatting): the colour and modifier constants the mod uses.
package net.minecraft;

public enum class_124 {
    field_1063(0x555555),  // DARK_GRAY
    field_1078(0x5555FF),  // BLUE
    field_1060(0x55FF55),  // GREEN
    field_1061(0xFF5555),  // RED
    field_1076(0xFF55FF),  // LIGHT_PURPLE
    field_1065(0xFFAA00),  // GOLD
    field_1080(0xAAAAAA),  // GRAY
    field_1068(0xFFFFFF),  // WHITE
    field_1067(null),      // BOLD
    field_1056(null);      // ITALIC

    /** RGB colour of a colour constant, null for the modifiers BOLD and ITALIC. */
    public final Integer color;

    class_124(Integer color) {
        this.color = color;
    }
}
