// Stand-in for Minecraft's class_290 (VertexFormats): the two formats the mod draws with.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1585 = new class_293("position_tex");
    public static final class_293 field_1576 = new class_293("position_color");
}
