// Stand-in for Fabric API's ScreenKeyboardEvents: the per-screen beforeKeyPress event, fired by class_309.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Objects;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {
    }

    /** Per-screen event, kept on the screen and dropped when the screen is initialised again. */
    @SuppressWarnings("unchecked")
    public static Event<BeforeKeyPress> beforeKeyPress(class_437 screen) {
        Objects.requireNonNull(screen, "screen");
        return (Event<BeforeKeyPress>) screen.fabricScreenEvents.computeIfAbsent(BeforeKeyPress.class,
                key -> EventFactory.createArrayBacked(BeforeKeyPress.class, callbacks -> (keyScreen, keyCode, scancode, modifiers) -> {
                    for (BeforeKeyPress callback : callbacks) {
                        callback.beforeKeyPress(keyScreen, keyCode, scancode, modifiers);
                    }
                }));
    }

    @FunctionalInterface
    public interface BeforeKeyPress {
        void beforeKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }
}
