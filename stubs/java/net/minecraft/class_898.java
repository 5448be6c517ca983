// Stand-in for Minecraft's class_898 (EntityRenderDispatcher): holds the camera; "renders" an entity by recording it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_898 {
    public class_4184 field_4686 = new class_4184();
    public boolean renderShadows = true;
    /** Every entity given to method_3954, in order (class_761 starts it anew each frame). */
    public final List<class_1297> rendered = new ArrayList<>();

    public void method_3948(boolean renderShadows) {
        this.renderShadows = renderShadows;
    }

    public void method_3954(class_1297 entity, double x, double y, double z, float yaw, float tickDelta,
            class_4587 matrices, class_4597 consumers, int light) {
        rendered.add(entity);
    }
}
