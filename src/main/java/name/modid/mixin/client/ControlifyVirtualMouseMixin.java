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
 * Prevent Controlify's VirtualMouseHandler from interfering with
 * mouse movement and click input in the battle, PC and pasture screens.
 * 
 * The VirtualMouseHandler processes controller input and moves the mouse.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "dev/isxander/controlify/virtualmouse/VirtualMouseHandler", remap = false)
public class ControlifyVirtualMouseMixin {

    /**
     * Cancelling at the head means none of the handler's controller processing runs on matching
     * screens. Any state it would update keeps its previous value.
     */
    @Inject(method = "handleControllerInput(Ldev/isxander/controlify/controller/ControllerEntity;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void onHandleControllerInput(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 == null) return;
        
        String className = client.field_1755.getClass().getName();
        
        // Block virtual mouse from moving in battle/pc screens
        if (className.contains("BattleGUI") || className.contains("PCGUI") || className.contains("Pasture")) {
            ci.cancel();
        }
    }

    /**
     * The handler omits the target's arguments, so it applies whatever parameters updateMouse
     * declares.
     */
    @Inject(method = "updateMouse",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void onUpdateMouse(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 == null) return;
        
        String className = client.field_1755.getClass().getName();
        
        // Block mouse movement updates in battle/pc screens
        if (className.contains("BattleGUI") || className.contains("PCGUI") || className.contains("Pasture")) {
            ci.cancel();
        }
    }

    @Inject(method = "onScreenChanged",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void onScreenChanged(CallbackInfo ci) {
        // field_1755 is read when the target method starts, so the decision depends on whichever
        // value is set at that moment.
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 == null) return;
        
        String className = client.field_1755.getClass().getName();
        
        // Block reset when the current screen is a battle/pc screen
        if (className.contains("BattleGUI") || className.contains("PCGUI") || className.contains("Pasture")) {
            ci.cancel();
        }
    }
}
