package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Client-side HUD overlay for turn counter display.
 * Shows current turn number at top-center of screen.
 */
@Environment(EnvType.CLIENT)
public class TurnCounterRenderer {
    
    /**
     * Shared across battles. Zero or below hides the counter, and reset() returns it to that
     * state.
     */
    private static int currentTurn = 0;
    
    /**
     * Initialize the turn counter renderer.
     * Must be called during client mod initialization.
     */
    public static void init() {
        HudRenderCallback.EVENT.register((gui, tickCounter) -> {
            // Catching Throwable keeps a failure here from breaking the rest of the HUD. It is
            // dropped without logging.
            try { render(gui); } catch (Throwable t) { /* rendering errors are ignored */ }
        });
        CobblemonBattleInfoClient.LOGGER.debug("Turn counter renderer initialized");
    }
    
    /**
     * Set the current turn number to display.
     */
    public static void setTurn(int turn) {
        currentTurn = turn;
        CobblemonBattleInfoClient.LOGGER.debug("Turn counter set to: {}", turn);
    }
    
    /**
     * Get the current turn number.
     */
    public static int getCurrentTurn() {
        return currentTurn;
    }
    
    /**
     * Reset the turn counter.
     */
    public static void reset() {
        currentTurn = 0;
    }
    
    /**
     * Render the turn counter on screen.
     */
    private static void render(class_332 gui) {
        // Check if turn counter is enabled
        if (!BattleExtrasConfig.isTurnCounterEnabled()) {
            return;
        }
        
        // A turn left over from a finished battle is not drawn once getBattle() returns null, even
        // if reset() was not called.
        if (CobblemonClient.INSTANCE.getBattle() == null || currentTurn <= 0) {
            return;
        }
        
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) {
            return;
        }
        
        class_327 font = mc.field_1772;
        int screenWidth = mc.method_22683().method_4486();
        float opacity = BattleOpacityHelper.getBattleOpacity();
        
        // Format turn text using translatable.
        class_2561 turnText = class_2561.method_43469("battle.turn_counter", currentTurn);
        // If the language file has no battle.turn_counter entry, Minecraft shows the key itself.
        String text = turnText.getString();
        
        // Calculate centered x position
        int textWidth = font.method_1727(text);
        // Centers the text: a 40 px label on a 320 px wide screen starts at x 140.
        int x = (screenWidth - textWidth) / 2;
        int y = 5;
        
        // Draw semi-transparent background box
        int bgColor = BattleOpacityHelper.applyOpacity(0x80000000, opacity);
        // The box pads 2 px on each side and spans y 4 to 14, about one font line. Its half-alpha
        // black is dimmed further by opacity.
        gui.method_25294(x - 2, y - 1, x + textWidth + 2, y + 9, bgColor);
        
        // Draw the turn text with opacity
        int textColor = BattleOpacityHelper.applyOpacity(0xFFFFFFFF, opacity);
        gui.method_51433(font, text, x, y, textColor, true);
    }
}
