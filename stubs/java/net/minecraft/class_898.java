// Stand-in for Minecraft's class_898 (EntityRenderDispatcher): holds the camera; "renders" an entity by doing nothing.
package net.minecraft;

public class class_898 {
    public class_4184 field_4686 = new class_4184();

    public void method_3948(boolean renderShadows) {
    }

    public void method_3954(class_1297 entity, double x, double y, double z, float yaw, float tickDelta,
            class_4587 matrices, class_4597 consumers, int light) {
    }
}
