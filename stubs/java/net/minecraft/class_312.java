// Stand-in for Minecraft's class_312 (Mouse): GLFW cursor, button and scroll events go to the open screen in scaled coordinates.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_310 client;
    private double x;
    private double y;
    private int heldButton = -1;

    public class_312(class_310 client) {
        this.client = client;
    }

    /** getX, in window pixels */
    public double method_1603() {
        return x;
    }

    /** getY, in window pixels */
    public double method_1604() {
        return y;
    }

    private double scale() {
        return client.method_22683().method_4495();
    }

    /** GLFW cursor position callback: the screen gets mouseMoved, or mouseDragged while a button is held. */
    public void onCursorPos(long window, double newX, double newY) {
        double deltaX = (newX - x) / scale();
        double deltaY = (newY - y) / scale();
        x = newX;
        y = newY;
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_16014(x / scale(), y / scale());
            if (heldButton != -1) {
                screen.method_25403(x / scale(), y / scale(), heldButton, deltaX, deltaY);
            }
        }
    }

    /** onMouseButton: action 1 press routes method_25402 to the screen, action 0 release method_25406. */
    public void method_1601(long window, int button, int action, int mods) {
        class_437 screen = client.field_1755;
        if (action == 1) {
            heldButton = button;
        } else if (action == 0 && heldButton == button) {
            heldButton = -1;
        }
        if (screen == null) {
            return;
        }
        if (action == 1) {
            screen.method_25402(x / scale(), y / scale(), button);
        } else if (action == 0) {
            screen.method_25406(x / scale(), y / scale(), button);
        }
    }

    /** GLFW scroll callback: the screen gets mouseScrolled. */
    public void onScroll(long window, double horizontal, double vertical) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25401(x / scale(), y / scale(), horizontal, vertical);
        }
    }

    /** Moves the cursor to a scaled point (also on the GLFW window) and clicks the left button there. */
    public void click(double scaledX, double scaledY) {
        long window = client.method_22683().method_4490();
        double rawX = scaledX * scale();
        double rawY = scaledY * scale();
        GLFW.glfwSetCursorPos(window, rawX, rawY);
        onCursorPos(window, rawX, rawY);
        method_1601(window, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        method_1601(window, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
    }
}
