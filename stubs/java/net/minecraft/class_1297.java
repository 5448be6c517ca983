// Stand-in for Minecraft's class_1297 (Entity): position with previous position, yaw/pitch, size, UUID and name.
package net.minecraft;

import java.util.UUID;

public class class_1297 implements class_1275, class_5568 {
    /** Previous tick's position (the renderer interpolates from here to the current one). */
    public double field_6014;
    public double field_6036;
    public double field_5969;
    private double x;
    private double y;
    private double z;

    /** Previous tick's yaw and pitch. */
    public float field_5982;
    public float field_6004;
    private float yaw;
    private float pitch;

    /** Bounding box size: width on x and z, height on y. */
    public float width = 0.6F;
    public float height = 1.8F;

    public UUID uuid = UUID.randomUUID();
    public class_2561 name = class_2561.method_43470(getClass().getSimpleName());

    public class_1297() {
    }

    /** Moves the entity to (x, y, z), previous position included (no interpolation). */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** Box of width x height standing on the entity's position. */
    @Override
    public class_238 method_5829() {
        double half = width / 2.0;
        return new class_238(x - half, y, x + half, y + height);
    }

    @Override
    public UUID method_5667() {
        return uuid;
    }

    @Override
    public class_2561 method_5477() {
        return name;
    }
}
