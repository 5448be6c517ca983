/*
 * Just after method_22977 calls class_898.method_3954 for an entity, this hands that entity to
 * BattleEntityOverlayRenderer along with a camera-relative position. The shadowed field_4109
 * supplies its field_4686 value to that call. Any Throwable from the overlay path is caught, so
 * the surrounding render method continues.
 */
package name.modid.mixin.client;

import name.modid.client.BattleEntityOverlayRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_761;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into LevelRenderer to add battle entity overlays
 */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class LevelRendererMixin {

    @Shadow
    @Final
    private class_898 field_4109;

    /**
     * shift = AFTER places the hook right after the method_3954 call, so the overlay is drawn
     * after the entity itself.
     */
    @Inject(method = "method_22977(Lnet/minecraft/class_1297;DDDFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_898;method_3954(Lnet/minecraft/class_1297;DDDFFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", shift = At.Shift.AFTER))
    private void battleExtras_renderOverlay(class_1297 entity, double camX, double camY, double camZ, float partialTick, class_4587 poseStack, class_4597 buffers, CallbackInfo ci) {
        try {
            // Interpolated entity position
            double x = class_3532.method_16436(partialTick, entity.field_6014, entity.method_23317());
            // Each axis blends the previous-tick field with the current coordinate by partialTick.
            // For example, 10.0 and 11.0 with partialTick 0.25 give 10.25.
            double y = class_3532.method_16436(partialTick, entity.field_6036, entity.method_23318());
            double z = class_3532.method_16436(partialTick, entity.field_5969, entity.method_23321());

            // Subtracting the camera position gives camera-relative coordinates. For example, y
            // 70.5 with camY 64.0 gives renderY 6.5.
            double renderX = x - camX;
            double renderY = y - camY;
            double renderZ = z - camZ;

            BattleEntityOverlayRenderer.renderBattleOverlay(entity, poseStack, buffers, this.field_4109.field_4686, partialTick, renderX, renderY, renderZ);
        } catch (Throwable t) {
            // swallow - injection should be safe and not crash
        }
    }
}
