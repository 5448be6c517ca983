// Stand-in for Minecraft's class_4587 (MatrixStack): a stack of JOML matrices; reports each change to an optional listener.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();
    /** Told about each change ("push", "pop", "translate x y z", "scale x y z", "multiply"); class_332 records them. */
    public Consumer<String> onChange;

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f()));
    }

    public void method_22903() {
        stack.addLast(new class_4665(new Matrix4f(stack.getLast().matrix)));
        changed("push");
    }

    public void method_22909() {
        if (stack.size() == 1) {
            throw new IllegalStateException("pop without a matching push");
        }
        stack.removeLast();
        changed("pop");
    }

    public void method_46416(float x, float y, float z) {
        stack.getLast().matrix.translate(x, y, z);
        changed("translate " + x + " " + y + " " + z);
    }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_22905(float x, float y, float z) {
        stack.getLast().matrix.scale(x, y, z);
        changed("scale " + x + " " + y + " " + z);
    }

    public void method_22907(Quaternionf rotation) {
        stack.getLast().matrix.rotate(rotation);
        changed("multiply");
    }

    public class_4665 method_23760() {
        return stack.getLast();
    }

    private void changed(String what) {
        if (onChange != null) {
            onChange.accept(what);
        }
    }

    /** One stack entry: its position matrix (the same object while the entry is on the stack). */
    public static final class class_4665 {
        private final Matrix4f matrix;

        class_4665(Matrix4f matrix) {
            this.matrix = matrix;
        }

        public Matrix4f method_23761() {
            return matrix;
        }
    }
}
