// Stand-in for MidnightControls' CompatHandler: lets another mod tell MidnightControls how to treat its screens.
package eu.midnightdust.midnightcontrols.client.compat;

import net.minecraft.class_437;

public interface CompatHandler {
    /** True if this screen must be driven by the real mouse (MidnightControls keeps its cursor handling off). */
    boolean requireMouseOnScreen(class_437 screen);
}
