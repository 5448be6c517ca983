// Stand-in for Minecraft's class_9779 (RenderTickCounter): carries the frame's tick delta to HUD callbacks.
package net.minecraft;

public class class_9779 {
    public final float tickDelta;

    public class_9779(float tickDelta) {
        this.tickDelta = tickDelta;
    }
}
