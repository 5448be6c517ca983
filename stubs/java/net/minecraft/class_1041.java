// Stand-in for Minecraft's class_1041 (Window): a real, visible GLFW window (no GL context) with a fixed GUI scale.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.system.MemoryUtil;

public final class class_1041 {
    private static boolean errorCallbackSet;

    private final long handle;
    private final int width;
    private final int height;
    private final double scaleFactor;

    public class_1041(int width, int height, double scaleFactor, String title) {
        synchronized (class_1041.class) {
            if (!errorCallbackSet) {
                GLFWErrorCallback.createPrint(System.err).set();
                errorCallbackSet = true;
            }
        }
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not be initialised (no display? run under xvfb-run -a)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        this.handle = GLFW.glfwCreateWindow(width, height, title, MemoryUtil.NULL, MemoryUtil.NULL);
        if (handle == MemoryUtil.NULL) {
            throw new IllegalStateException("GLFW could not create the game window");
        }
        GLFW.glfwShowWindow(handle);
        GLFW.glfwFocusWindow(handle);
        this.width = width;
        this.height = height;
        this.scaleFactor = scaleFactor;
    }

    /** getScaledWidth */
    public int method_4486() {
        // This divides the window size given at construction, while Minecraft divides the
        // framebuffer size, which can differ on high-DPI displays.
        return (int) Math.ceil(width / scaleFactor);
    }

    /** getScaledHeight */
    public int method_4502() {
        return (int) Math.ceil(height / scaleFactor);
    }

    /** getScaleFactor */
    public double method_4495() {
        return scaleFactor;
    }

    /** getHandle */
    public long method_4490() {
        return handle;
    }
}
