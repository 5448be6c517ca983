/*
 * Cancels Controlify's tick at its head whenever the client's field_1755 object has a class name
 * containing BattleGUI, PCGUI or Pasture. @Pseudo and require = 0 let the mixin load when that
 * class or method is absent.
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
 * Prevent Controlify from processing controller updates during certain modal UIs
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "dev/isxander/controlify/Controlify", remap = false)
public class ControlifyProcessorMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void onTick(class_310 client, CallbackInfo ci) {
        // A null client or null field_1755 skips the check, and tick runs normally.
        if (client == null || client.field_1755 == null) return;
        String name = client.field_1755.getClass().getName();
        if (name.contains("BattleGUI") || name.contains("PCGUI") || name.contains("Pasture")) {
            ci.cancel();
        }
    }
}
