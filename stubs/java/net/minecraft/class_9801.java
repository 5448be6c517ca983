// Stand-in for Minecraft's class_9801 (BuiltBuffer): the finished vertices of one class_287.
package net.minecraft;

import java.util.List;

public class class_9801 {
    public final class_293.class_5596 mode;
    public final class_293 format;
    /** Each vertex {x, y, z, u, v, r, g, b, a} after its matrix. */
    public final List<float[]> vertices;

    public class_9801(class_293.class_5596 mode, class_293 format, List<float[]> vertices) {
        this.mode = mode;
        this.format = format;
        this.vertices = vertices;
    }
}
