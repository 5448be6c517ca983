// Stand-in for Minecraft's class_4597 (VertexConsumerProvider): takes in-world text draws; class_4598 (Immediate) holds them until drawn.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

public interface class_4597 {

    /** Takes one op to draw (the font's in-world text). */
    void add(RenderSystem.WorldOp op);

    class class_4598 implements class_4597 {
        /** Ops added since the last method_22993. */
        public final List<RenderSystem.WorldOp> pending = new ArrayList<>();

        @Override
        public void add(RenderSystem.WorldOp op) {
            pending.add(op);
        }

        /** Draws what is pending: moves it to RenderSystem.WORLD_LOG. */
        public void method_22993() {
            // Only logs the ops; Minecraft's draw() renders them.
            RenderSystem.WORLD_LOG.addAll(pending);
            pending.clear();
        }
    }
}
