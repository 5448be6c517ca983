package name.modid.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

/**
 * Injects MidnightControls compatibility methods directly into Cobblemon's PCGUI class.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "com/cobblemon/mod/common/client/gui/pc/PCGUI", remap = false)
public abstract class PCGUIMidnightControlsMixin {

    /**
     * Static, so one lookup is shared by all PCGUI instances. It stays null while the lookup
     * fails, so every call retries.
     */
    @Unique
    private static Object midnightcontrols$cachedControlsModeNone;

    /**
     * Returns the NONE controls mode, looked up reflectively and cached.
     */
    public Object midnightcontrols$getControlsMode() {
        try {
            if (midnightcontrols$cachedControlsModeNone == null) {
                Class<?> controlsModeClass = Class.forName("eu.midnightdust.midnightcontrols.client.compat.ControlsMode");
                // The raw Enum cast is unchecked. A missing class or a missing NONE constant
                // throws, and the catch returns null.
                midnightcontrols$cachedControlsModeNone = Enum.valueOf(
                    (Class<Enum>) controlsModeClass, "NONE");
            }
            return midnightcontrols$cachedControlsModeNone;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Reports the PC screen as not controlled by MidnightControls.
     */
    public boolean midnightcontrols$isScreenControlled() {
        return false;
    }
}
