/*
 * Cancels MidnightControlsClient's onTick at its head while the client's field_1755 object has a
 * class name containing BattleGUI, PCGUI or Pasture. @Pseudo and require = 0 let the mixin load
 * when that class or method is absent.
 */
package name.modid.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevent MidnightControls from processing controller updates during certain modal UIs
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "eu/midnightdust/midnightcontrols/client/MidnightControlsClient", remap = false)
public class MidnightControlsProcessorMixin {

    /**
     * The handler is static because its target is static. client is the argument passed to onTick,
     * and only its field_1755 is null-checked here.
     */
    @Inject(method = "onTick", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void onTick(class_310 client, CallbackInfo ci) {
        if (client.field_1755 != null) {
            String name = client.field_1755.getClass().getName();
            if (name.contains("BattleGUI") || name.contains("PCGUI") || name.contains("Pasture")) {
                // Cancel MidnightControls processing while these modal UIs are open
                ci.cancel();
            }
        }
    }
}
