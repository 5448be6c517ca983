// Stand-in for Controlify's main class: each client tick it feeds the current controller to the screen's processor and the virtual mouse.
package dev.isxander.controlify;

import dev.isxander.controlify.controller.ControllerEntity;
import dev.isxander.controlify.screenop.ScreenProcessor;
import dev.isxander.controlify.virtualmouse.VirtualMouseHandler;

import net.minecraft.class_310;
import net.minecraft.class_437;

public class Controlify {
    private static Controlify instance;

    private final VirtualMouseHandler virtualMouseHandler = new VirtualMouseHandler();
    private ControllerEntity currentController;
    private ScreenProcessor screenProcessor;
    private class_437 lastScreen;
    /** Ticks that ran (were not cancelled). */
    public int ticks;

    public static Controlify instance() {
        if (instance == null) {
            instance = new Controlify();
        }
        return instance;
    }

    /** The connected controller, or null if none is connected. */
    public ControllerEntity getCurrentController() {
        return currentController;
    }

    /** Connects a controller (null disconnects). */
    public void setCurrentController(ControllerEntity controller) {
        this.currentController = controller;
    }

    public VirtualMouseHandler virtualMouseHandler() {
        return virtualMouseHandler;
    }

    /** The processor of the screen seen on the last tick, or null. */
    public ScreenProcessor screenProcessor() {
        return screenProcessor;
    }

    public void tick(class_310 client) {
        ticks++;
        class_437 screen = client.field_1755;
        if (screen != lastScreen) {
            lastScreen = screen;
            screenProcessor = screen == null ? null : new ScreenProcessor(screen);
            virtualMouseHandler.onScreenChanged();
        }
        if (currentController == null || screen == null) {
            return;
        }
        virtualMouseHandler.handleControllerInput(currentController);
        screenProcessor.onControllerUpdate(currentController);
        virtualMouseHandler.updateMouse();
    }
}
