/*
 * Hooks the end of the battle GUI's setOpacity(float) and copies each value it receives into
 * BattleOpacityHelper, logging it at debug level.
 */
package name.modid.mixin.client;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.BattleOpacityHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Minimal mixin that captures the runtime opacity value from
 * BattleGUI.setOpacity(float).
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "com/cobblemon/mod/common/client/gui/battle/BattleGUI", remap = false)
public abstract class BattleGUIOpacityMixin {

    /**
     * TAIL runs after the original body has applied the value. With require = 0, a missing target
     * method makes the hook silently absent instead of failing mixin application.
     */
    @Inject(method = "setOpacity(F)V", at = @At("TAIL"), remap = false, require = 0)
    private void captureOpacityOnSet(float value, CallbackInfo ci) {
        try {
            BattleOpacityHelper.setCurrentOpacity(value);
            CobblemonBattleInfoClient.LOGGER.debug("[BattleOpacity] setOpacity called with: {}", value);
        } catch (Throwable ignored) {
            // Opacity tracking must never break the battle GUI
        }
    }
}
