/*
 * Three head injections into Controlify's ScreenProcessor each cancel their target when the
 * client's field_1755 object has a class name containing BattleGUI, PCGUI or Pasture. Controller
 * updates, component navigation and button handling are therefore all skipped together on those
 * screens. Each hook is optional (require = 0), and the target class may be absent (@Pseudo).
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
 * Prevent Controlify's ScreenProcessor from intercepting controller input
 * on the battle, PC and pasture screens.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "dev/isxander/controlify/screenop/ScreenProcessor", remap = false)
public class ControlifyScreenProcessorMixin {

    /**
     * The handler takes only the CallbackInfo and leaves out the ControllerEntity argument, so the
     * client is fetched statically inside the handler.
     */
    @Inject(method = "onControllerUpdate(Ldev/isxander/controlify/controller/ControllerEntity;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void onControllerUpdate(CallbackInfo ci) {
        // A null client or null field_1755 means no check is made, and the original method runs.
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 == null) return;
        String name = client.field_1755.getClass().getName();
        // getName returns the fully qualified name, so the word can match anywhere in it,
        // including package segments. For example, a name ending in PasturePCGUI passes two of the
        // tests.
        if (name.contains("BattleGUI") || name.contains("PCGUI") || name.contains("Pasture")) {
            ci.cancel();
        }
    }

    @Inject(method = "handleComponentNavigation(Ldev/isxander/controlify/controller/ControllerEntity;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void onHandleComponentNavigation(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 == null) return;
        String name = client.field_1755.getClass().getName();
        if (name.contains("BattleGUI") || name.contains("PCGUI") || name.contains("Pasture")) {
            ci.cancel();
        }
    }

    @Inject(method = "handleButtons(Ldev/isxander/controlify/controller/ControllerEntity;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void onHandleButtons(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 == null) return;
        String name = client.field_1755.getClass().getName();
        if (name.contains("BattleGUI") || name.contains("PCGUI") || name.contains("Pasture")) {
            ci.cancel();
        }
    }
}
