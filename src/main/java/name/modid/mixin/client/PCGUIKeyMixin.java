/*
 * Hooks the head of class_437.method_25404, so the check runs for whichever subclass instance
 * reaches that method. When the class name contains PCGUI or Pasture and
 * PCPastureController.isNavigationEnabled() is true, arrows, WASD, Enter, Space and Backspace are
 * reported as handled before the method body runs. Other keys, and all keys while navigation is
 * off, pass through unchanged.
 */
package name.modid.mixin.client;

import name.modid.client.PCPastureController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public abstract class PCGUIKeyMixin {

    @Inject(method = "method_25404(III)Z", 
            at = @At("HEAD"), 
            cancellable = true)
    private void onKeyPressedPC(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        // Casting through Object lets the mixin treat itself as the target type. getClass() yields
        // the runtime subclass, not class_437.
        class_437 self = (class_437)(Object)this;
        String className = self.getClass().getName();
        
        // Only consume keys in PC/Pasture screens when PC navigation is enabled
        if (className.contains("PCGUI") || className.contains("Pasture")) {
            if (PCPastureController.isNavigationEnabled()) {
                // Arrows and WASD, Enter and Space, Backspace
                boolean isDirectionKey = keyCode == 263 || keyCode == 262 || keyCode == 265 || keyCode == 264 ||
                                        keyCode == 87 || keyCode == 65 || keyCode == 83 || keyCode == 68;
                boolean isInteractKey = keyCode == 257 || keyCode == 32;
                boolean isBackspaceKey = keyCode == 259;
                
                if (isDirectionKey || isInteractKey || isBackspaceKey) {
                    // Setting a return value cancels the method and makes it return true for this
                    // key.
                    cir.setReturnValue(true);
                }
            }
        }
    }

}
