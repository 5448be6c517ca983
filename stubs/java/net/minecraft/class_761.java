// Stand-in for Minecraft's class_761 (WorldRenderer): renders each entity of the client world through its dispatcher.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;

public class class_761 {
    private static final int FULL_BRIGHT = 0xF000F0;

    private final class_310 client;
    private final class_898 field_4109;

    public class_761(class_310 client) {
        this.client = client;
        class_898 dispatcher = client.method_1561();
        this.field_4109 = dispatcher != null ? dispatcher : new class_898();
    }

    /**
     * One frame of the level: starts a new RenderSystem.WORLD_LOG (it holds the last frame), puts the camera on the
     * client player, renders every entity of the world through method_22977 (with a fresh pose stack and the
     * client's entity buffer), then draws that buffer.
     */
    public void renderEntities(class_638 world, float tickDelta) {
        RenderSystem.WORLD_LOG.clear();
        class_4184 camera = field_4109.field_4686;
        camera.update(client.field_1724, tickDelta);
        class_4597.class_4598 buffers = client.method_22940().method_23000();
        for (class_1297 entity : new ArrayList<>(world.entities)) {
            method_22977(entity, camera.x, camera.y, camera.z, tickDelta, new class_4587(), buffers);
        }
        buffers.method_22993();
    }

    private void method_22977(class_1297 entity, double cameraX, double cameraY, double cameraZ, float tickDelta,
            class_4587 matrices, class_4597 consumers) {
        double x = class_3532.method_16436(tickDelta, entity.field_6014, entity.method_23317());
        double y = class_3532.method_16436(tickDelta, entity.field_6036, entity.method_23318());
        double z = class_3532.method_16436(tickDelta, entity.field_5969, entity.method_23321());
        float yaw = (float) class_3532.method_16436(tickDelta, entity.field_5982, entity.method_36454());
        this.field_4109.method_3954(entity, x - cameraX, y - cameraY, z - cameraZ, yaw, tickDelta, matrices, consumers,
                FULL_BRIGHT);
    }
}
