package name.modid.mixin.client;

import name.modid.client.PCPastureController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Block keyboard input for keys used by MidnightControls/Controlify when PC navigation is enabled in the PC/Pasture GUI.
 * Only blocks specific keys: arrows and WASD
 */
@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public abstract class KeyboardHandlerMixin {

    @Shadow
    @Final
    private class_310 field_1678;

    /**
     * Cancelling at the head stops the whole key event for the listed keys. Every later handler
     * misses it, not only the controller mods.
     */
    @Inject(method = "method_1466(JIIII)V",
            at = @At("HEAD"),
            cancellable = true)
    private void onKeyPress(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        // Ignore key releases (0); only presses and repeats are processed
        if (action == 0) return;
        
        // Check if we're in PC or Pasture GUI
        if (field_1678.field_1755 != null) {
            // Same substring test as the other mixins but without BattleGUI, so battle screens
            // keep all keyboard input.
            String className = field_1678.field_1755.getClass().getName();
            if (className.contains("PCGUI") || className.contains("Pasture")) {
                // Check if PC navigation is enabled
                if (PCPastureController.isNavigationEnabled()) {
                    // Only block keys used by MidnightControls/Controlify for navigation
                    boolean shouldBlock = 
                        key == 263 ||  // Left Arrow
                        key == 262 ||  // Right Arrow
                        key == 265 ||  // Up Arrow
                        key == 264 ||  // Down Arrow
                        key == 87 ||   // W
                        key == 65 ||   // A
                        key == 83 ||   // S
                        key == 68;     // D
                    
                    // Releases are never cancelled, so handlers still see the release of a key
                    // whose press was blocked.
                    if (shouldBlock) {
                        ci.cancel();
                    }
                }
                // When PC navigation is OFF, do NOT block any keys
            }
        }
        // Not in any special GUI - do nothing
    }
}
