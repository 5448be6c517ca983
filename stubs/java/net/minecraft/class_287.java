// Stand-in for Minecraft's class_287 (BufferBuilder): collects transformed vertices until method_60800 ends it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Collects matrix-transformed vertices; unset UV stays 0 and colour white, unlike Minecraft's
 * BufferBuilder, which throws when a vertex lacks an element of its format.
 */
public class class_287 implements class_4588 {
    private final class_293.class_5596 mode;
    private final class_293 format;
    private final List<float[]> vertices = new ArrayList<>();

    public class_287(class_293.class_5596 mode, class_293 format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(x, y, z, new Vector3f());
        vertices.add(new float[] {p.x, p.y, p.z, 0.0F, 0.0F, 255, 255, 255, 255});
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        float[] vertex = current();
        vertex[3] = u;
        vertex[4] = v;
        return this;
    }

    @Override
    public class_4588 method_1336(int r, int g, int b, int a) {
        float[] vertex = current();
        vertex[5] = r;
        vertex[6] = g;
        vertex[7] = b;
        vertex[8] = a;
        return this;
    }

    private float[] current() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("Not building a vertex");
        }
        return vertices.get(vertices.size() - 1);
    }

    public class_9801 method_60800() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return new class_9801(mode, format, new ArrayList<>(vertices));
    }
}
