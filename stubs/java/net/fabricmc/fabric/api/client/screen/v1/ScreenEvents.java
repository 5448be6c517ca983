// Stand-in for Fabric API's ScreenEvents: global AFTER_INIT and the per-screen afterRender event.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Objects;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    /** Fired by class_437.method_25423 after the screen's own init (method_25426). */
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, callbacks -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit callback : callbacks) {
            callback.afterInit(client, screen, scaledWidth, scaledHeight);
        }
    });

    private ScreenEvents() {
    }

    /** Per-screen event, kept on the screen and dropped when the screen is initialised again. */
    @SuppressWarnings("unchecked")
    public static Event<AfterRender> afterRender(class_437 screen) {
        Objects.requireNonNull(screen, "screen");
        return (Event<AfterRender>) screen.fabricScreenEvents.computeIfAbsent(AfterRender.class,
                key -> EventFactory.createArrayBacked(AfterRender.class, callbacks -> (renderScreen, drawContext, mouseX, mouseY, tickDelta) -> {
                    for (AfterRender callback : callbacks) {
                        callback.afterRender(renderScreen, drawContext, mouseX, mouseY, tickDelta);
                    }
                }));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
