// Stand-in for Minecraft's class_4184 (Camera): follows the focused entity (the client player) with its rotation.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_1297 focusedEntity;
    private final Quaternionf rotation = new Quaternionf();
    /** Camera position (the focused entity's interpolated position). */
    public double x;
    public double y;
    public double z;

    /** Puts the camera on the entity (interpolated by tickDelta) and turns it to the entity's yaw and pitch. */
    public void update(class_1297 focused, float tickDelta) {
        this.focusedEntity = focused;
        if (focused == null) {
            return;
        }
        x = class_3532.method_16436(tickDelta, focused.field_6014, focused.method_23317());
        y = class_3532.method_16436(tickDelta, focused.field_6036, focused.method_23318());
        z = class_3532.method_16436(tickDelta, focused.field_5969, focused.method_23321());
        float yaw = (float) Math.toRadians(focused.method_36454());
        float pitch = (float) Math.toRadians(focused.method_36455());
        rotation.rotationYXZ((float) Math.PI - yaw, -pitch, 0.0F);
    }

    public class_1297 method_19331() {
        return focusedEntity;
    }

    public Quaternionf method_23767() {
        return rotation;
    }
}
