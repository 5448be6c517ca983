// Stand-in for Minecraft's class_437 (Screen): a full-window parent element with widgets, drawn each frame and fed input by the client.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;

public abstract class class_437 extends class_362 implements class_4068 {
    /** title */
    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    /** width (scaled) */
    public int field_22789;
    /** height (scaled) */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    /** Fabric's per-screen events (ScreenEvents.afterRender, ScreenKeyboardEvents.beforeKeyPress), dropped on each init. */
    public final Map<Class<?>, Event<?>> fabricScreenEvents = new HashMap<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height): sets the size, drops the old widgets, runs method_25426, then fires ScreenEvents.AFTER_INIT. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        fabricScreenEvents.clear();
        children.clear();
        drawables.clear();
        method_25395(null);
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /** init: subclasses add their widgets here. */
    protected void method_25426() {
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** addDrawableChild: drawn by method_25394 and given input. */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    /** addSelectableChild: given input only; the screen draws it itself. */
    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** render: background, then every drawable child. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** renderBackground: the dark in-game gradient. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    /** keyPressed: Escape closes the screen when method_25422 allows it; other keys go to the focused child. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // Key 256 is GLFW's Escape. Other keys only go to the focused child: unlike Minecraft's
        // Screen, this stub does no Tab or arrow-key focus navigation.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** removed: called by the client when another screen replaces this one. */
    public void method_25432() {
    }
}
