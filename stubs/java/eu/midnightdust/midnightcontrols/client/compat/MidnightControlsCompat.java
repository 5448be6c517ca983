// Stand-in for MidnightControls' MidnightControlsCompat: the registered compat handlers and the questions asked of them.
package eu.midnightdust.midnightcontrols.client.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_437;

public final class MidnightControlsCompat {
    public static final List<CompatHandler> HANDLERS = new ArrayList<>();

    private MidnightControlsCompat() {
    }

    /** True if any handler requires the real mouse on this screen. */
    public static boolean requireMouseOnScreen(class_437 screen) {
        for (CompatHandler handler : HANDLERS) {
            if (handler.requireMouseOnScreen(screen)) {
                return true;
            }
        }
        return false;
    }
}
