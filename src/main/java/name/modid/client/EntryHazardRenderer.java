/*
 * Draws markers for entry hazards on the HUD each frame, with the player's side on the left and
 * the opponent's on the right. init registers the HUD callback. render checks the config toggle
 * and that a battle exists, then reads the hazard counts for each side from
 * BattleMessageSubscriber. renderHazards stacks one row for each hazard present, and renderIcon
 * applies the shared battle opacity to each icon.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Renders entry hazard icons on both sides of the battle screen.
 * Displays Stealth Rock, Spikes, Toxic Spikes, and Sticky Web.
 */
@Environment(EnvType.CLIENT)
public class EntryHazardRenderer {

    /**
     * Textures for the three hazards drawn as icons; Sticky Web is drawn as text.
     */
    private static final class_2960 TEXTURE_STEALTH_ROCK = class_2960.method_60654("cobblemon-battle-extras:textures/gui/stealth_rock.png");
    private static final class_2960 TEXTURE_SPIKES = class_2960.method_60654("cobblemon-battle-extras:textures/gui/spikes.png");
    private static final class_2960 TEXTURE_TOXIC_SPIKES = class_2960.method_60654("cobblemon-battle-extras:textures/gui/toxic_spikes.png");

    private static final int COLOR_STICKY_WEB = 0xFFFFFF80; // Whitish
    private static final String SYMBOL_STICKY_WEB = "\u25ce";

    /**
     * ICON_SPACING is the horizontal gap between repeated layer icons; rows are separated by a
     * fixed 2 pixels.
     */
    private static final int ICON_SIZE = 16;
    private static final int ICON_SPACING = 2;

    public static void init() {
        // Exceptions thrown while drawing are swallowed so that a failed frame does not break the
        // rest of the HUD.
        HudRenderCallback.EVENT.register((gui, tickCounter) -> {
            try {
                render(gui);
            } catch (Throwable ignored) {
            }
        });
        CobblemonBattleInfoClient.LOGGER.debug("EntryHazardRenderer initialized");
    }

    private static void render(class_332 gui) {
        if (!BattleExtrasConfig.isEntryHazardsEnabled())
            return;

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null)
            return;

        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        float opacity = BattleOpacityHelper.getBattleOpacity();

        // Position: Below the enemy health status and my active pokemon portrait
        // Left side: Player
        // Right side: Opponent

        // Get actual hazards from tracked battle state
        Map<String, Integer> playerHazards = BattleMessageSubscriber.getHazardsForSide("player");
        Map<String, Integer> opponentHazards = BattleMessageSubscriber.getHazardsForSide("opponent");

        // Player hazards (Left) - slightly higher so there's room for player portrait
        // Shifted right to avoid covering portraits/names
        int playerX = 70;
        // Both sides use y = 45. The right-hand anchor is measured from the screen width, and
        // content is drawn leftwards from it, so on a 400-wide screen the opponent's icons end at
        // x = 330.
        int playerY = 45;
        renderHazards(gui, mc, playerHazards, playerX, playerY, false, opacity);

        // Opponent hazards (Right) - slightly higher so there's room for opponent
        // portrait/name
        // Shifted left to avoid covering portraits/names
        int opponentX = screenWidth - 70;
        int opponentY = 45;
        renderHazards(gui, mc, opponentHazards, opponentX, opponentY, true, opacity);
    }

    private static void renderHazards(class_332 gui, class_310 mc, Map<String, Integer> hazards,
            int x, int y, boolean alignRight, float opacity) {
        // A count of zero or less is treated the same as a missing key.
        if (hazards == null || hazards.isEmpty())
            return;

        // Each hazard present takes one 18-pixel row in a fixed order, and absent hazards leave no
        // gap.
        int offsetY = 0;

        // Stealth Rock
        Integer stealthRock = hazards.get("Stealth Rock");
        if (stealthRock != null && stealthRock > 0) {
            int drawX = alignRight ? x - ICON_SIZE : x;
            renderIcon(gui, TEXTURE_STEALTH_ROCK, drawX, y + offsetY, opacity);
            offsetY += ICON_SIZE + 2;
        }

        // Spikes (1-3 layers)
        Integer spikes = hazards.get("Spikes");
        if (spikes != null && spikes > 0) {
            // Capped at three icons. With 3 layers aligned right at x = 330: totalWidth = 3*16 +
            // 2*2 = 52, so startX = 278 and the icons sit at 278, 296 and 314.
            int iconCount = Math.min(spikes, 3);
            int totalWidth = iconCount * ICON_SIZE + (iconCount - 1) * ICON_SPACING;
            int startX = alignRight ? x - totalWidth : x;

            for (int i = 0; i < iconCount; i++) {
                int iconX = startX + i * (ICON_SIZE + ICON_SPACING);
                renderIcon(gui, TEXTURE_SPIKES, iconX, y + offsetY, opacity);
            }
            offsetY += ICON_SIZE + 2;
        }

        // Toxic Spikes (1-2 layers)
        Integer toxicSpikes = hazards.get("Toxic Spikes");
        if (toxicSpikes != null && toxicSpikes > 0) {
            // Capped at two icons, using the same layout math as Spikes.
            int iconCount = Math.min(toxicSpikes, 2);
            int totalWidth = iconCount * ICON_SIZE + (iconCount - 1) * ICON_SPACING;
            int startX = alignRight ? x - totalWidth : x;

            for (int i = 0; i < iconCount; i++) {
                int iconX = startX + i * (ICON_SIZE + ICON_SPACING);
                renderIcon(gui, TEXTURE_TOXIC_SPIKES, iconX, y + offsetY, opacity);
            }
            offsetY += ICON_SIZE + 2;
        }

        // Sticky Web (single layer text/symbol)
        Integer stickyWeb = hazards.get("Sticky Web");
        if (stickyWeb != null && stickyWeb > 0) {
            String text = SYMBOL_STICKY_WEB + " Web";
            int color = BattleOpacityHelper.applyOpacity(COLOR_STICKY_WEB, opacity);
            // Right alignment subtracts the measured text width, and the +4 moves the text down
            // within its row.
            int drawX = alignRight ? x - mc.field_1772.method_1727(text) : x;
            gui.method_51433(mc.field_1772, text, drawX, y + offsetY + 4, color, true);
            offsetY += ICON_SIZE + 2;
        }
    }

    private static void renderIcon(class_332 gui, class_2960 texture, int x, int y, float opacity) {
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Tint alpha via shader color to apply opacity
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

        gui.method_25290(texture, x, y, 0.0f, 0.0f, ICON_SIZE, ICON_SIZE, 16, 16);

        // Resets the shader colour to opaque so that later drawing is not tinted by this icon's
        // opacity.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
