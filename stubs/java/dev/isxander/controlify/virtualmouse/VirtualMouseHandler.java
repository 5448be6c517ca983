// Stand-in for Controlify's VirtualMouseHandler: a mouse cursor on screens moved by the controller's stick.
package dev.isxander.controlify.virtualmouse;

import dev.isxander.controlify.controller.ControllerEntity;

import net.minecraft.class_1041;
import net.minecraft.class_310;

public class VirtualMouseHandler {
    /** Scaled pixels per tick at full stick. */
    public static final double SPEED = 10.0;

    /** Virtual mouse x in scaled screen pixels. */
    public double mouseX;
    private double velocityX;

    /** Reads the stick into the cursor's velocity. */
    public void handleControllerInput(ControllerEntity controller) {
        velocityX = controller.stickX * SPEED;
    }

    /** Moves the cursor by its velocity, kept inside the window. */
    public void updateMouse() {
        class_1041 window = class_310.method_1551().method_22683();
        mouseX = Math.max(0, Math.min(window.method_4486(), mouseX + velocityX));
    }

    /** A new screen opened: the cursor goes back to its centre and stops. */
    public void onScreenChanged() {
        class_1041 window = class_310.method_1551().method_22683();
        mouseX = window.method_4486() / 2.0;
        velocityX = 0;
    }
}
