// Stand-in for Minecraft's class_7833 (RotationAxis): the X and Y axes, giving rotations as JOML quaternions.
package net.minecraft;

import org.joml.Quaternionf;

public final class class_7833 {
    public static final class_7833 field_40714 = new class_7833(1.0F, 0.0F, 0.0F);  // POSITIVE_X
    public static final class_7833 field_40716 = new class_7833(0.0F, 1.0F, 0.0F);  // POSITIVE_Y

    private final float x;
    private final float y;
    private final float z;

    private class_7833(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Quaternionf rotationDegrees(float degrees) {
        return new Quaternionf().rotationAxis((float) Math.toRadians(degrees), x, y, z);
    }
}
