// Stand-in for Minecraft's class_293 (VertexFormat) and its class_5596 (DrawMode): named formats, QUADS only.
package net.minecraft;

public class class_293 {
    public final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_5596 {
        field_27382  // QUADS
    }
}
