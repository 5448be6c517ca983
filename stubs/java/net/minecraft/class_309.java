// Stand-in for Minecraft's class_309 (Keyboard): GLFW key events go to key bindings, or to the open screen; holds the clipboard.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_310 field_1678;
    private String clipboard = "";

    public class_309(class_310 client) {
        this.field_1678 = client;
    }

    /** onKey: action 0 release, 1 press, 2 repeat. */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        // The window argument is ignored here; the game drops key events from other windows.
        class_437 screen = field_1678.field_1755;
        if (screen == null) {
            class_304.onKey(key, action);
        } else if (action == 1 || action == 2) {
            ScreenKeyboardEvents.beforeKeyPress(screen).invoker().beforeKeyPress(screen, key, scancode, modifiers);
            screen.method_25404(key, scancode, modifiers);
        }
    }

    /** setClipboard: kept here and handed to the GLFW window's clipboard. */
    public void method_1455(String text) {
        clipboard = text;
        GLFW.glfwSetClipboardString(field_1678.method_22683().method_4490(), text);
    }

    /** The clipboard as GLFW reports it (what method_1455 set, unless something else took it). */
    public String getClipboard() {
        String text = GLFW.glfwGetClipboardString(field_1678.method_22683().method_4490());
        return text != null ? text : clipboard;
    }
}
