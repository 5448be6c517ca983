// Stand-in for Controlify's ScreenProcessor: controller navigation and button handling for one screen.
package dev.isxander.controlify.screenop;

import dev.isxander.controlify.controller.ControllerEntity;

import net.minecraft.class_437;

public class ScreenProcessor {
    public final class_437 screen;
    /** Controller updates processed for this screen. */
    public int updates;
    /** Index of the focused component, moved by the stick (up/down). */
    public int focusIndex;
    /** Confirm presses handled on this screen. */
    public int buttonPresses;

    public ScreenProcessor(class_437 screen) {
        this.screen = screen;
    }

    public void onControllerUpdate(ControllerEntity controller) {
        updates++;
        handleComponentNavigation(controller);
        handleButtons(controller);
    }

    public void handleComponentNavigation(ControllerEntity controller) {
        if (controller.stickY > 0.5f) {
            focusIndex++;
        } else if (controller.stickY < -0.5f) {
            focusIndex--;
        }
    }

    public void handleButtons(ControllerEntity controller) {
        if (controller.confirm) {
            buttonPresses++;
        }
    }
}
