// Stand-in for MidnightControls' client main class: its per-tick controller processing of the open screen.
package eu.midnightdust.midnightcontrols.client;

import eu.midnightdust.midnightcontrols.client.compat.MidnightControlsCompat;

import net.minecraft.class_310;

public final class MidnightControlsClient {
    /** Ticks that ran (were not cancelled). */
    public static int ticks;
    /** Result of the last tick: the open screen needs the real mouse (asked of the compat handlers). */
    public static boolean mouseRequired;

    private MidnightControlsClient() {
    }

    public static void onTick(class_310 client) {
        ticks++;
        mouseRequired = client.field_1755 != null && MidnightControlsCompat.requireMouseOnScreen(client.field_1755);
    }
}
