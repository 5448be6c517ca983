// Stand-in for Minecraft's class_310 (MinecraftClient): the client singleton with its GLFW window, input, screen, tick and frame.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import org.lwjgl.glfw.GLFW;

public class class_310 extends class_4093 {
    private static class_310 instance;

    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** currentScreen */
    public class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772;
    /** keyboard */
    public final class_309 field_1774;
    /** mouse */
    public final class_312 field_1729;
    /** worldRenderer */
    public final class_761 field_1769;
    private final class_1041 window;
    private final class_898 entityRenderDispatcher;
    private final class_4599 bufferBuilders;

    /** Opens the 854x480 game window (GUI scale 2) and becomes the singleton. */
    public class_310() {
        this.window = new class_1041(854, 480, 2.0, "Minecraft 1.21.1 (stand-in)");
        instance = this;
        this.entityRenderDispatcher = new class_898();
        this.bufferBuilders = new class_4599();
        this.field_1772 = new class_327();
        this.field_1774 = new class_309(this);
        this.field_1729 = new class_312(this);
        this.field_1769 = new class_761(this);
        long handle = window.method_4490();
        GLFW.glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> field_1774.method_1466(w, key, scancode, action, mods));
        GLFW.glfwSetCursorPosCallback(handle, field_1729::onCursorPos);
        GLFW.glfwSetMouseButtonCallback(handle, field_1729::method_1601);
        GLFW.glfwSetScrollCallback(handle, field_1729::onScroll);
    }

    /** getInstance: null before the first client is built. */
    public static class_310 method_1551() {
        return instance;
    }

    /** setScreen: the old screen is told it was removed, the new one (if any) is initialised at the scaled window size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getEntityRenderDispatcher */
    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    /** getBufferBuilders */
    public class_4599 method_22940() {
        return bufferBuilders;
    }

    /** One client tick: queued tasks, GLFW events (input callbacks), then END_CLIENT_TICK. */
    public void tick() {
        runTasks();
        GLFW.glfwPollEvents();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame into a new draw recorder: world entities, the HUD callbacks, then the screen and its afterRender event. */
    public class_332 render(float tickDelta) {
        class_332 context = new class_332(this);
        if (field_1687 != null) {
            field_1769.renderEntities(field_1687, tickDelta);
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779(tickDelta));
        class_437 screen = field_1755;
        if (screen != null) {
            int mouseX = (int) (field_1729.method_1603() / window.method_4495());
            int mouseY = (int) (field_1729.method_1604() / window.method_4495());
            screen.method_25394(context, mouseX, mouseY, tickDelta);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mouseX, mouseY, tickDelta);
        }
        return context;
    }
}
