// Stand-in for Minecraft's class_286 (BufferRenderer): "draws" a built buffer by logging its quads in RenderSystem.WORLD_LOG.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_286 {

    /** Logs each quad (4 vertices) with the current shader texture (unit 0), shader program and render state. */
    public static void method_43433(class_9801 buffer) {
        class_5944 program = RenderSystem.getShader();
        for (int i = 0; i + 3 < buffer.vertices.size(); i += 4) {
            float[][] quad = new float[4][];
            for (int k = 0; k < 4; k++) {
                quad[k] = buffer.vertices.get(i + k).clone();
            }
            float[] c = quad[0];
            int color = ((int) c[8] << 24) | ((int) c[5] << 16) | ((int) c[6] << 8) | (int) c[7];
            RenderSystem.WORLD_LOG.add(new RenderSystem.WorldOp("quad", null, color,
                    RenderSystem.getShaderTexture(0), program == null ? null : program.name, quad));
        }
    }
}
