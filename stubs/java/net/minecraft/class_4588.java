// Stand-in for Minecraft's class_4588 (VertexConsumer): takes vertices with their texture or colour.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    /** Starts a vertex at (x, y, z) transformed by the matrix. */
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

    /** Texture u, v of the current vertex. */
    class_4588 method_22913(float u, float v);

    /** Colour (0..255 each) of the current vertex. */
    class_4588 method_1336(int r, int g, int b, int a);
}
