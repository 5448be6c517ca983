/*
 * Hooks primary clicks on battle option tiles and takes over only for the run tile. It reads the
 * tile's label through a field named "text" and compares it with fixed run words in several
 * languages. It then checks that the pointer is inside the tile and chooses behaviour by battle
 * type. In PvP it opens a confirmation screen and forfeits only on approval. NPC and wild battles
 * forfeit at once only when the matching BattleExtrasConfig toggle is on; otherwise the click
 * falls through to Cobblemon's own tile handler. The forfeit packet is built and sent by
 * reflection, and a static flag stops a second PvP confirmation from being opened while one is
 * pending.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleLogger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_410;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applied with remap = false, so the targeted method names are used as written against Cobblemon's
 * tile class.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = BattleOptionTile.class, remap = false)
public abstract class BattleGeneralActionSelectionMixin {

    /**
     * Set when a PvP confirmation is queued and cleared by its callback. While it is true, a
     * further PvP run click is not intercepted and passes to the original handler.
     */
    @Unique
    private static boolean pendingForfeitConfirmation = false;

    @Inject(method = "mousePrimaryClicked(DD)Z", at = @At("HEAD"), cancellable = true)
    private void onRunButtonClick(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        System.out.println("[DEBUG] BattleGeneralActionSelectionMixin: mousePrimaryClicked called!");
        try {
            String textString = null;
            // getDeclaredFields only lists fields declared on the runtime class itself; if "text"
            // is absent or null, textString stays null and the click is not intercepted.
            Field[] declaredFields = this.getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                if (!field.getName().equals("text")) continue;
                field.setAccessible(true);
                Object textObj = field.get(this);
                if (textObj == null) break;
                Method getStringMethod = textObj.getClass().getMethod("getString");
                textString = ((String) getStringMethod.invoke(textObj)).toLowerCase();
                break;
            }

            if (textString == null) {
                System.out.println("[DEBUG] textString is NULL, returning");
                return;
            }

            System.out.println("[DEBUG] Button text: '" + textString + "'");
            String txt = textString.trim().toLowerCase();
            // The comparison is against the whole trimmed label, so a label such as "run away"
            // would not match and the click passes through. For example, " Run " becomes "run" and
            // matches.
            boolean isRunButton = txt.equals("run") || txt.equals("flee") || txt.equals("escape") || txt.equals("forfeit") ||
                txt.equals("побег") || txt.equals("fuite") || txt.equals("flucht") ||
                txt.equals("huida") || txt.equals("fuga") || txt.equals("逃げる") ||
                txt.equals("도망") || txt.equals("逃跑");
            if (!isRunButton) {
                System.out.println("[DEBUG] Not a run button (text='" + txt + "'), returning");
                return;
            }

            System.out.println("[DEBUG] This IS the Run button!");

            // Hover is resolved by falling back in order: a public isHovered, then a public
            // isMouseOver, then bounds from declared x, y, width and height fields. Only
            // NoSuchMethodException moves to the next option; any other failure leaves hovered
            // false.
            boolean hovered = false;
            try {
                Method isHoveredMethod = this.getClass().getMethod("isHovered", double.class, double.class);
                hovered = (boolean) isHoveredMethod.invoke(this, mouseX, mouseY);
            } catch (NoSuchMethodException ignored) {
                try {
                    Method isMouseOver = this.getClass().getMethod("isMouseOver", double.class, double.class);
                    hovered = (boolean) isMouseOver.invoke(this, mouseX, mouseY);
                } catch (NoSuchMethodException ignored2) {
                    try {
                        Field fx = this.getClass().getDeclaredField("x");
                        fx.setAccessible(true);
                        Field fy = this.getClass().getDeclaredField("y");
                        fy.setAccessible(true);
                        Field fw = this.getClass().getDeclaredField("width");
                        fw.setAccessible(true);
                        Field fh = this.getClass().getDeclaredField("height");
                        fh.setAccessible(true);
                        double x = ((Number) fx.get(this)).doubleValue();
                        double y = ((Number) fy.get(this)).doubleValue();
                        double w = ((Number) fw.get(this)).doubleValue();
                        double h = ((Number) fh.get(this)).doubleValue();
                        // The bounds are half-open: with x = 10 and w = 71, mouseX 80 is inside
                        // but mouseX 81 is not.
                        hovered = mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
                    } catch (Throwable t) {
                        hovered = false;
                    }
                } catch (Throwable ignored3) {
                    hovered = false;
                }
            } catch (Throwable ignored4) {
                hovered = false;
            }

            if (!hovered) {
                CobblemonBattleInfoClient.LOGGER.debug("Run mixin: click not on tile (mouseX=" + mouseX + ", mouseY=" + mouseY + ", text='" + textString + "')");
                return;
            } else {
                CobblemonBattleInfoClient.LOGGER.debug("Run mixin: hovered=true (mouseX=" + mouseX + ", mouseY=" + mouseY + ", text='" + textString + "')");
            }

            // Without an active client battle nothing is cancelled and the original handler runs.
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            if (battle == null) return;

            // The battle type is derived from BattleLogger: a PvP battle is PvP; otherwise a
            // battle that is being recorded counts as NPC; anything else counts as wild. Exactly
            // one of the three flags is true.
            boolean isPvP = BattleLogger.isPvPBattle();
            boolean isNPC = !isPvP && BattleLogger.isRecording();
            boolean isWild = !isPvP && !isNPC;
            CobblemonBattleInfoClient.LOGGER.debug("Run button clicked - isPvP: {}, isNPC: {}, isWild: {}", isPvP, isNPC, isWild);

            if (isPvP && !pendingForfeitConfirmation) {
                pendingForfeitConfirmation = true;
                UUID battleId = battle.getBattleId();
                // The confirmation screen is opened from a task passed to the client's execute
                // rather than directly inside this click handler. The battle id is captured
                // beforehand so the callback uses the id of this battle.
                class_310.method_1551().execute(() -> {
                    // The callback clears the pending flag on either answer, sends the forfeit
                    // only when confirmed, and then closes the screen in both cases.
                    class_310.method_1551().method_1507(new class_410(confirmed -> {
                        pendingForfeitConfirmation = false;
                        if (confirmed) {
                            sendForfeitPacket(battleId);
                            CobblemonBattleInfoClient.LOGGER.debug("PvP forfeit confirmed by user");
                            class_310.method_1551().method_1507(null);
                        } else {
                            class_310.method_1551().method_1507(null);
                        }
                    }, class_2561.method_43471("confirm.cobblemon-battle-extras.forfeit.title"), class_2561.method_43471("confirm.cobblemon-battle-extras.forfeit.message")));
                });
                // Returning true cancels the tile's own click handling, so Cobblemon's run action
                // does not also fire while the dialog is up.
                cir.setReturnValue(true);
                return;
            }

            if (isNPC) {
                // With the toggle off, the method returns without setting a return value, leaving
                // Cobblemon's own confirmation flow in charge.
                if (!BattleExtrasConfig.isInstantNPCForfeitEnabled()) {
                    CobblemonBattleInfoClient.LOGGER.debug("NPC battle - using vanilla forfeit confirmation (config disabled)");
                    return;
                }
                pendingForfeitConfirmation = false;
                // The forfeit is sent immediately, closing the screen is queued for a later client
                // task, and the click is cancelled. The block does not return, but the wild check
                // below is false for an NPC battle.
                sendForfeitPacket(battle.getBattleId());
                CobblemonBattleInfoClient.LOGGER.debug("Instant NPC forfeit sent (config enabled)");
                class_310.method_1551().execute(() -> {
                    class_310.method_1551().method_1507(null);
                });
                cir.setReturnValue(true);
            }

            if (isWild) {
                // Same sequence as the NPC case: send the forfeit, queue the screen close, cancel
                // the click. With the toggle off, the click is left to Cobblemon.
                if (BattleExtrasConfig.isInstantWildRunEnabled()) {
                    pendingForfeitConfirmation = false;
                    sendForfeitPacket(battle.getBattleId());
                    CobblemonBattleInfoClient.LOGGER.debug("Instant run from wild battle (config enabled)");
                    class_310.method_1551().execute(() -> {
                        class_310.method_1551().method_1507(null);
                    });
                    cir.setReturnValue(true);
                } else {
                    CobblemonBattleInfoClient.LOGGER.debug("Wild battle - using vanilla run behavior (config disabled)");
                }
            }

        } catch (Throwable e) {
            // silently ignore
        }
    }

    /**
     * Builds a ForfeitActionResponse with its no-arg constructor and wraps it in a one-element
     * list. It passes the battle id and that list to BattleSelectActionsPacket's (UUID, List)
     * constructor and then invokes the packet's send method. Exceptions are swallowed, so on
     * failure nothing is sent, yet the callers still close the screen and cancel the click.
     */
    private void sendForfeitPacket(UUID battleId) {
        try {
            Class<?> forfeitClass = Class.forName("com.cobblemon.mod.common.battles.ForfeitActionResponse");
            Object forfeit = forfeitClass.getDeclaredConstructor().newInstance();
            Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket");
            Constructor<?> constructor = packetClass.getConstructor(UUID.class, List.class);
            Object packet = constructor.newInstance(battleId, Collections.singletonList(forfeit));
            // Look up the packet's sendToServer method reflectively and invoke it
            for (Method m : packetClass.getMethods()) {
                // getMethods includes inherited public methods, so a no-arg sendToServer declared
                // on a supertype is found too; the first match is invoked and the search stops.
                if (m.getName().equals("sendToServer") && m.getParameterCount() == 0) {
                    m.invoke(packet);
                    return;
                }
            }
            // If not found, do nothing
        } catch (Exception e) {
            // silently ignore
        }
    }
}
