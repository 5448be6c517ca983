package name.modid.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds Midnightcontrols compat methods to BattleGUI.
 *
 * <p>This mixin is {@code @Pseudo} and only applies when the target class
 * exists (i.e., Cobblemon is present at runtime).
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "com/cobblemon/mod/common/client/gui/battle/BattleGUI", remap = false)
public abstract class BattleGUIMidnightControlsMixin {

    // Cached ControlsMode.NONE enum value, looked up reflectively
    @Unique
    private static Object cachedControlsModeNone = null;

    /**
     * Returns the enum constant ControlsMode.NONE if available, otherwise null.
     */
    public Object midnightcontrols$getControlsMode() {
        try {
            // A failed lookup leaves the cache null, so every later call retries until one
            // succeeds; after that the cached constant is returned.
            if (cachedControlsModeNone == null) {
                Class<?> controlsModeClass = Class.forName("eu.midnightdust.midnightcontrols.client.compat.ControlsMode");
                cachedControlsModeNone = Enum.valueOf((Class<Enum>) controlsModeClass, "NONE");
            }
            return cachedControlsModeNone;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Always reports the screen as not controlled by Midnight Controls.
     */
    public boolean midnightcontrols$isScreenControlled() {
        return false;
    }
}
