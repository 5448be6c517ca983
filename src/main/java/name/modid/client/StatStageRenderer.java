package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;

import java.util.Collections;
import java.util.Map;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Client-side renderer for stat stage text display.
 * 
 * Renders stat stages as text in the top corners of the screen:
 * - Player Pokemon stats appear on the LEFT side
 * - Opponent Pokemon stats appear on the RIGHT side
 * 
 * Also renders screen overlays on the portraits and volatile status icons
 * (Aqua Ring, Ingrain, Substitute, Leech Seed, Tailwind, grounded/ungrounded,
 * Embargo, Heal Block), some with a turn counter.
 */
@Environment(EnvType.CLIENT)
public class StatStageRenderer {
    
    // Stat display colors
    private static final String UP_ARROW = "↑";
    private static final String DOWN_ARROW = "↓";
    /**
     * Colors are ARGB with a full alpha byte; BattleOpacityHelper.applyOpacity scales them by the
     * battle opacity before drawing.
     */
    private static final int COLOR_POSITIVE = 0xFF55FF55;  // Green for positive stages
    private static final int COLOR_NEGATIVE = 0xFFFF5555;  // Red for negative stages
    
    // Status icon textures
    private static final class_2960 LEECH_SEED_ICON = 
            class_2960.method_60655("cobblemon-battle-extras", "textures/gui/leech_seed.png");
    private static final class_2960 TAILWIND_ICON = 
            class_2960.method_60655("cobblemon-battle-extras", "textures/gui/tailwind.png");
    private static final class_2960 UNGROUNDED_ICON = 
            class_2960.method_60655("cobblemon-battle-extras", "textures/gui/ungrounded.png");
    private static final class_2960 GROUNDED_ICON = 
            class_2960.method_60655("cobblemon-battle-extras", "textures/gui/grounded.png");
    private static final class_2960 INGRAIN_ICON = 
            class_2960.method_60655("cobblemon-battle-extras", "textures/gui/ingrain.png");
    private static final class_2960 AQUA_RING_ICON = 
            class_2960.method_60655("cobblemon-battle-extras", "textures/gui/aqua_ring.png");
    private static final class_2960 SUBSTITUTE_ICON = 
            class_2960.method_60655("cobblemon-battle-extras", "textures/gui/substitute.png");
    private static final class_2960 EMBARGO_ICON = 
            class_2960.method_60655("cobblemon-battle-extras", "textures/gui/embargo.png");
    private static final class_2960 HEAL_BLOCK_ICON = 
            class_2960.method_60655("cobblemon-battle-extras", "textures/gui/heal_block.png");
    
    /**
     * Used both as the drawn size and as the layout step for each icon. The textures are drawn
     * whole at this size, so changing it rescales them.
     */
    private static final int ICON_SIZE = 16;  // Display size for 16x16 icons
    
    // Screen colors (tinted at low alpha when drawn as overlay)
    private static final int COLOR_SCREEN_LIGHT = 0xFFFFFF55;    // Soft yellow
    /**
     * The alpha byte of these screen colors is replaced by the overlay's own alpha when the
     * rectangle is drawn, but it is kept for the label text.
     */
    private static final int COLOR_SCREEN_REFLECT = 0xFFFF55AA;  // Soft magenta/pink
    private static final int COLOR_SCREEN_VEIL = 0xFF55FFFF;     // Cyan
    private static final int COLOR_SCREEN_SAFEGUARD = 0xFF55FF55; // Soft green
    private static final int COLOR_SCREEN_MIST = 0xFFAADDFF;     // Light blue

    private static final int COLOR_SCREEN_LUCKY_CHANT = 0xFFFFD700; // Gold/yellow
    
    // Portrait size (approximate for Cobblemon battle GUI)
    private static final int PORTRAIT_WIDTH = 35;
    private static final int PORTRAIT_HEIGHT = 33;
    /**
     * The opponent portrait is mirrored from the right edge: screenWidth - PORTRAIT_WIDTH -
     * PORTRAIT_X_OFFSET.
     */
    private static final int PORTRAIT_X_OFFSET = 14;
    private static final int PORTRAIT_Y_OFFSET = 16;
    
    // Volatile status colors
    private static final int COLOR_SUBSTITUTE = 0xFF55AAFF;      // Soft blue
    private static final int COLOR_LEECH_SEED = 0xFF55FF55;      // Green
    private static final int COLOR_INGRAIN = 0xFF88AA44;         // Green-yellow (natural)
    private static final int COLOR_TAILWIND = 0xFF99DDFF;        // Sky blue
    private static final int COLOR_UNGROUNDED = 0xFFFFDD55;      // Yellow
    private static final int COLOR_GROUNDED = 0xFF8B4513;        // Brown
    private static final int COLOR_EMBARGO = 0xFF444444;         // Dark gray (blocking)
    private static final int COLOR_HEAL_BLOCK = 0xFFFF4444;      // Red (healing blocked)
    
    // Volatile status indicators
    private static final String SUBSTITUTE_SYMBOL = "▒";
    private static final String LEECH_SEED_SYMBOL = "❀";
    private static final String INGRAIN_SYMBOL = "↓";
    private static final String TAILWIND_SYMBOL = "⇒";

    /**
     * Initialize the stat stage renderer.
     * Must be called during client mod initialization.
     */
    public static void init() {
        HudRenderCallback.EVENT.register((gui, tickCounter) -> {
            // Catching Throwable keeps a failure in this overlay from breaking the rest of the
            // HUD. The failure is dropped without logging every frame, so a fault here shows only
            // as a missing overlay.
            try { render(gui); } catch (Throwable t) { /* rendering errors are ignored */ }
        });
        CobblemonBattleInfoClient.LOGGER.debug("StatStageRenderer initialized");
    }

    /**
     * Render all stat stages as text in the top corners and volatile status icons.
     * Player on LEFT, Opponent on RIGHT.
     */
    private static void render(class_332 gui) {
        // Check if enabled
        if (!BattleExtrasConfig.isStatStagesEnabled()) {
            return;
        }
        
        // Nothing is drawn outside a battle. The config check comes first, so a disabled overlay
        // never reads battle state.
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }

        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        float opacity = BattleOpacityHelper.getBattleOpacity();
        
        // Determine which side is player by checking which side has the local actor's Pokemon
        ClientBattleSide side1 = battle.getSide1();
        ClientBattleSide side2 = battle.getSide2();

        // Check which side has an actor with an unanswered request (meaning it's our side)
        SingleActionRequest request = battle.getFirstUnansweredRequest();
        // With no unanswered request there is nothing to identify the local side, so side1 is
        // taken as the player.
        boolean side1IsPlayer = true;
        // Matching is by reference: the side that owns the actor of the requested Pokemon is the
        // player's side.
        if (request != null) {
            // The player's side will have actors that match the request's active Pokemon
            side1IsPlayer = side1.getActors().stream()
                    .anyMatch(actor -> actor == request.getActivePokemon().getActor());
        }

        ClientBattleSide playerSide = side1IsPlayer ? side1 : side2;
        ClientBattleSide opponentSide = side1IsPlayer ? side2 : side1;

        // ----- Player Pokemon stats on LEFT side -----
        int playerSlot = 0;
        // Each active Pokemon gets its own 50 px row, so in a double battle the second one draws
        // every element (stats, portrait overlay, icons) 50 px lower.
        for (ClientBattleActor actor : playerSide.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                // A slot with no battle Pokemon is skipped without advancing playerSlot, so a
                // later Pokemon takes its row.
                if (pokemon == null) continue;

                String speciesName = pokemon.getSpecies().getName();
                Map<String, Integer> stats = findStatsForPokemon(speciesName);

                // Position below player portrait
                int baseX = 8;
                // Player stats start at y 68 plus 50 per slot, so slot 1 starts at 118.
                int baseY = 68 + playerSlot * 50;

                // Stats below
                renderStats(gui, mc, stats, baseX, baseY, false, opacity);

                // Draw screen overlays on the portrait (left side)
                if (BattleExtrasConfig.isScreensDisplayEnabled()) {
                    // Screens are looked up per side, not per Pokemon, so every portrait on a side
                    // shows the same overlay.
                    Map<String, Integer> playerScreens = BattleMessageSubscriber.getScreensForSide("player");
                    int portraitX = PORTRAIT_X_OFFSET;
                    int portraitY = PORTRAIT_Y_OFFSET + (playerSlot * 50);
                    renderScreenOverlays(gui, mc, playerScreens, portraitX, portraitY, PORTRAIT_WIDTH, PORTRAIT_HEIGHT, false, opacity);
                }

                // Volatile status icons to the right
                if (BattleExtrasConfig.isVolatileStatusIconsEnabled()) {
                    int statusX = 165;
                    int statusY = 16 + (playerSlot * 50);
                    renderVolatileStatus(gui, mc, speciesName, statusX, statusY, false, opacity, "player");
                }

                playerSlot++;
            }
        }

        // ----- Opponent Pokemon stats on RIGHT side -----
        int oppSlot = 0;
        for (ClientBattleActor actor : opponentSide.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                if (pokemon == null) continue;

                String speciesName = pokemon.getSpecies().getName();
                Map<String, Integer> stats = findStatsForPokemon(speciesName);

                // Position below opponent portrait
                int baseX = screenWidth - 18;  // Right edge with padding
                int baseY = 64 + oppSlot * 50;

                // Stats below
                renderStats(gui, mc, stats, baseX, baseY, true, opacity);

                // Draw screen overlays on the portrait (right side)
                if (BattleExtrasConfig.isScreensDisplayEnabled()) {
                    Map<String, Integer> oppScreens = BattleMessageSubscriber.getScreensForSide("opponent");
                    // Mirror of the player portrait: on a screen 427 wide the overlay spans x 378
                    // to 413.
                    int portraitX = screenWidth - PORTRAIT_WIDTH - PORTRAIT_X_OFFSET;
                    int portraitY = PORTRAIT_Y_OFFSET + (oppSlot * 50);
                    renderScreenOverlays(gui, mc, oppScreens, portraitX, portraitY, PORTRAIT_WIDTH, PORTRAIT_HEIGHT, true, opacity);
                }

                // Volatile status icons to the left
                if (BattleExtrasConfig.isVolatileStatusIconsEnabled()) {
                    // Mirrors the player's 165. With alignRight the icons grow leftwards from this
                    // edge.
                    int statusX = screenWidth - 165;
                    int statusY = 16 + (oppSlot * 50);
                    renderVolatileStatus(gui, mc, speciesName, statusX, statusY, true, opacity, "opponent");
                }

                oppSlot++;
            }
        }
    }

    /**
     * Find stats for a Pokemon by name, trying exact match then fuzzy match.
     */
    private static Map<String, Integer> findStatsForPokemon(String searchName) {
        // A null or empty name gives an immutable empty map, which renderStats treats as nothing
        // to draw.
        if (searchName == null || searchName.isEmpty()) {
            return Collections.emptyMap();
        }

        // Try exact match first
        Map<String, Integer> stats = BattleMessageSubscriber.getStatStagesForPokemon(searchName);
        // An exact entry that is present but empty falls through to the loose match.
        if (stats != null && !stats.isEmpty()) {
            return stats;
        }

        // Try fuzzy match - check if any stored Pokemon contains the search term
        Map<String, Map<String, Integer>> allStats = BattleMessageSubscriber.getAllStatStages();
        String searchLower = searchName.toLowerCase();

        for (Map.Entry<String, Map<String, Integer>> entry : allStats.entrySet()) {
            String keyLower = entry.getKey().toLowerCase();
            // Matches a whole trailing word in either direction, ignoring case. A stored key "Wild
            // Pikachu" matches the search "pikachu", but "Raichu" does not match "chu" because a
            // space must come before it. The first hit in the map's iteration order wins, so two
            // stored keys ending in the same species resolve to whichever comes first.
            if (keyLower.endsWith(" " + searchLower) || searchLower.endsWith(" " + keyLower)) {
                return entry.getValue();
            }
        }

        return Collections.emptyMap();
    }

    /**
     * Render stat stage text.
     * 
     * @param gui draw context
     * @param mc Minecraft instance
     * @param stats Map of stat name to stage level
     * @param x Starting X position
     * @param y Starting Y position
     * @param alignRight If true, align text to the right (for opponent side)
     * @return Height of rendered content
     */
    private static int renderStats(class_332 gui, class_310 mc, Map<String, Integer> stats,
                               int x, int y, boolean alignRight, float opacity) {
        if (stats == null || stats.isEmpty()) {
            return 0;
        }
        
        // Check if there are any non-zero stats
        boolean hasChanges = stats.values().stream()
                .anyMatch(v -> v != null && v != 0);
        
        // All-zero or all-null stats draw nothing, so a Pokemon whose stages were reset leaves no
        // empty block.
        if (!hasChanges) {
            return 0;
        }

        // Lines are drawn in the stats map's iteration order, one every 10 px.
        int lineY = y;

        // Render each stat line as plain text
        for (Map.Entry<String, Integer> entry : stats.entrySet()) {
            Integer val = entry.getValue();
            if (val == null || val == 0) {
                continue;
            }
            
            String arrow = val > 0 ? UP_ARROW : DOWN_ARROW;
            // Only positive values get a sign, because negatives carry their own minus. For a key
            // Atk, 2 becomes "↑ Atk +2" and -1 becomes "↓ Atk -1".
            String sign = val > 0 ? "+" : "";
            String text = arrow + " " + entry.getKey() + " " + sign + val;
            
            // Calculate color based on positive/negative
            int color = val > 0 ? COLOR_POSITIVE : COLOR_NEGATIVE;
            color = BattleOpacityHelper.applyOpacity(color, opacity);

            // Calculate X position based on alignment
            int drawX = x;
            if (alignRight) {
                // Right-align: subtract text width
                drawX = x - mc.field_1772.method_1727(text);
            }

            gui.method_51433(mc.field_1772, text, drawX, lineY, color, true);
            lineY += 10;  // Line height
        }

        // Height of the drawn block: three changed stats give 30.
        return lineY - y;
    }

    /**
     * Render screen overlays on a portrait area.
     * Shows a colored overlay if one or more screens are active.
     * 
     * @param gui draw context
     * @param mc Minecraft instance
     * @param screens Map of screen name to duration
     * @param x Left edge of portrait
     * @param y Top edge of portrait
     * @param width Portrait width
     * @param height Portrait height
     * @param alignRight If true, text is aligned to right side (for opponent)
     */
    private static void renderScreenOverlays(class_332 gui, class_310 mc, Map<String, Integer> screens,
                                             int x, int y, int width, int height, boolean alignRight, float opacity) {
        if (screens == null || screens.isEmpty()) {
            return;
        }
        
        // Semi-transparent overlay (alpha = 96 / 255)
        int baseAlpha = 96;

        // Build text showing all active screens with durations (support multiple)
        StringBuilder allLabels = new StringBuilder();
        // Every counted screen overwrites this, so the label takes the color of the last one in
        // the map's iteration order. The white start value is never drawn, because text appears
        // only when at least one screen was counted.
        int primaryColor = 0xFFFFFFFF;
        
        for (Map.Entry<String, Integer> entry : screens.entrySet()) {
            Integer turns = entry.getValue();
            // Entries with null or non-positive turns are skipped entirely, with no tint and no
            // label.
            if (turns != null && turns > 0) {
                // Determine color based on screen type
                String screenName = entry.getKey();
                int baseColor = getScreenColor(screenName);
                primaryColor = baseColor; // Use last screen's color for text
                
                // Extract RGB components
                int r = (baseColor >> 16) & 0xFF;
                int g = (baseColor >> 8) & 0xFF;
                int b = baseColor & 0xFF;
                
                // Apply alpha to baseColor
                int alpha = (int) (baseAlpha * opacity);
                // The screen color's own alpha is replaced: with opacity 0.5 the alpha is 48,
                // giving 0x30 in the top byte. Each counted screen draws its own rectangle over
                // the same area, so two screens stack and tint more strongly than one.
                int overlayColor = (alpha << 24) | (r << 16) | (g << 8) | b;

                // Draw overlay rectangle
                gui.method_25294(x, y, x + width, y + height, overlayColor);

                // Build label for this screen using abbreviation
                String abbrev = getScreenAbbrev(screenName);
                if (allLabels.length() > 0) {
                    allLabels.append(" ");
                }
                allLabels.append(abbrev).append(":").append(turns);
            }
        }
        
        // Render text if we have any screens
        if (allLabels.length() > 0) {
            // On the right side the label's right edge sits 2 px inside the portrait. On the left
            // its start sits 2 px inside.
            String turnText = allLabels.toString();

            // Calculate text position (bottom of portrait)
            int textX = alignRight ?
                    x + width - mc.field_1772.method_1727(turnText) - 2 : // Right align
                    x + 2; // Left align
            // Places the label's top one font line plus 2 px above the portrait bottom.
            int textY = y + height - mc.field_1772.field_2000 - 2; // Near bottom

            // Apply opacity to the text color
            int finalTextColor = BattleOpacityHelper.applyOpacity(primaryColor, opacity);

            // Render text with a z-offset so it is drawn above the overlay
            gui.method_51448().method_22903();
            // The z shift of 100 lifts the label above the overlay rectangles. Push and pop keep
            // the shift from carrying into later draws.
            gui.method_51448().method_46416(0.0F, 0.0F, 100.0F);
            gui.method_51433(mc.field_1772, turnText, textX, textY, finalTextColor, true);
            gui.method_51448().method_22909();
        }
    }

    /**
     * Get short abbreviation for screen name.
     * 
     * @param screen Full screen name
     * @return Short abbreviation (2-3 chars), or the name itself if unknown
     */
    private static String getScreenAbbrev(String screen) {
        // Names must match exactly, including case. An unknown name is shown in full, which can
        // make the label wider than the portrait.
        return switch (screen) {
            case "Light Screen" -> "LS";
            case "Reflect" -> "Ref";
            case "Aurora Veil" -> "AV";
            case "Safeguard" -> "SG";
            case "Mist" -> "Mst";
            case "Lucky Chant" -> "LC";
            default -> screen;
        };
    }

    /**
     * Get color for a specific screen type.
     * Returns a soft tint color that works well as a minimal overlay.
     * 
     * @param screen Screen name
     * @return ARGB color value
     */
    private static int getScreenColor(String screen) {
        // Uses the same exact names as getScreenAbbrev; an unknown screen tints white.
        return switch (screen) {
            case "Light Screen" -> COLOR_SCREEN_LIGHT;
            case "Reflect" -> COLOR_SCREEN_REFLECT;
            case "Aurora Veil" -> COLOR_SCREEN_VEIL;
            case "Safeguard" -> COLOR_SCREEN_SAFEGUARD;
            case "Mist" -> COLOR_SCREEN_MIST;
            case "Lucky Chant" -> COLOR_SCREEN_LUCKY_CHANT;
            default -> 0xFFFFFFFF;  // White for unknown screens
        };
    }

    /**
     * Render all volatile status icons for a Pokemon.
     * 
     * @param gui draw context
     * @param mc Minecraft instance
     * @param speciesName Pokemon species name
     * @param x Starting X position (left edge for left side, right edge for right side)
     * @param y Y position
     * @param alignRight If true, icons are laid out leftwards from x (for opponent)
     * @param side "player" or "opponent" to determine which side's Tailwind to check
     */
    private static void renderVolatileStatus(class_332 gui, class_310 mc, String speciesName, 
                                              int x, int y, boolean alignRight, float opacity, String side) {
        float scale = 1.5f;
        int iconGap = 2;  // Gap between icons
        // Width reserved for an icon with a count: the 16 px icon, 2 px of spacing, and 8 px for
        // the number.
        int iconWithTurnsWidth = 26; // Icon (16) + spacing (2) + turns (8)
        // Plain icons advance by 18 px. The checks below run in a fixed order, and that order sets
        // the icon order outward from x.
        int iconOnlyWidth = ICON_SIZE + iconGap; // Icon + gap only
        
        // Track accumulated offset for icons
        int offset = 0;
        
        // Aqua Ring icon
        if (BattleMessageSubscriber.hasAquaRing(speciesName)) {
            // On the right, x is the right edge, so the icon sits at x - offset - 16: a first
            // plain icon at x-16, a second at x-34.
            int iconX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, AQUA_RING_ICON, iconX, y, ICON_SIZE, opacity);
            offset += iconOnlyWidth;
        }

        // Ingrain icon
        if (BattleMessageSubscriber.isIngrained(speciesName)) {
            int iconX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, INGRAIN_ICON, iconX, y, ICON_SIZE, opacity);
            offset += iconOnlyWidth;
        }
        
        // Substitute icon
        if (BattleMessageSubscriber.hasSubstitute(speciesName)) {
            int iconX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, SUBSTITUTE_ICON, iconX, y, ICON_SIZE, opacity);
            offset += iconOnlyWidth;
        }
        
        // Leech Seed icon
        if (BattleMessageSubscriber.isLeechSeeded(speciesName)) {
            int iconX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, LEECH_SEED_ICON, iconX, y, ICON_SIZE, opacity);
            offset += iconOnlyWidth;
        }
        
        // Tailwind icon with turn counter
        // Shows when Tailwind is active on this side.
        int tailwindTurns = BattleMessageSubscriber.getTailwindTurns(side);
        if (tailwindTurns > 0) {
            int iconX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, TAILWIND_ICON, iconX, y, ICON_SIZE, opacity);
            
            // Draw turn counter next to icon
            int countColor = BattleOpacityHelper.applyOpacity(COLOR_TAILWIND, opacity);
            // On the right the count is drawn in the 8 px left of the icon, and the 26 px step
            // leaves 2 px before the next icon. On the left the count starts at iconX+17 and the
            // next icon at iconX+26.
            int countX = alignRight ? iconX - 8 : iconX + ICON_SIZE + 1;
            // Adding 4 to y lowers the count to sit against the middle of the 16 px icon.
            gui.method_51433(mc.field_1772, String.valueOf(tailwindTurns), countX, y + 4, countColor, true);
            offset += iconWithTurnsWidth;
        }
        
        // Grounded/Ungrounded status
        // Grounded icon: shows if Pokemon is grounded by Smack Down AND doesn't have Ingrain
        // Ungrounded icon with turns: shows if ungrounded turns > 0
        boolean isSmackDownGrounded = BattleMessageSubscriber.isSmackDownGrounded(speciesName);
        int ungroundedTurns = BattleMessageSubscriber.getUngroundedTurns(speciesName);
        
        // Grounded icon takes priority if Smack Down is active and no Ingrain
        boolean showGroundedIcon = isSmackDownGrounded && !BattleMessageSubscriber.isIngrained(speciesName);
        
        // At most one of grounded and ungrounded is drawn, and grounded takes precedence.
        if (showGroundedIcon) {
            int iconX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, GROUNDED_ICON, iconX, y, ICON_SIZE, opacity);
            offset += iconOnlyWidth;
        } else if (ungroundedTurns > 0) {
            // Ungrounded icon - render with turn counter
            int iconX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, UNGROUNDED_ICON, iconX, y, ICON_SIZE, opacity);

            // Draw turn counter next to icon
            int countColor = BattleOpacityHelper.applyOpacity(COLOR_UNGROUNDED, opacity);
            int countX = alignRight ? iconX - 8 : iconX + ICON_SIZE + 1;
            gui.method_51433(mc.field_1772, String.valueOf(ungroundedTurns), countX, y + 4, countColor, true);
            offset += iconWithTurnsWidth;
        }
        
        // Embargo status - shows turns remaining (only if > 0)
        int embargoTurns = BattleMessageSubscriber.getEmbargoTurns(speciesName);
        if (embargoTurns > 0) {
            int iconX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, EMBARGO_ICON, iconX, y, ICON_SIZE, opacity);
            
            // Draw turn counter next to icon
            int countColor = BattleOpacityHelper.applyOpacity(COLOR_EMBARGO, opacity);
            int countX = alignRight ? iconX - 8 : iconX + ICON_SIZE + 1;
            gui.method_51433(mc.field_1772, String.valueOf(embargoTurns), countX, y + 4, countColor, true);
            offset += iconWithTurnsWidth;
        }
        
        // Heal Block status - shows turns remaining (only if > 0)
        int healBlockTurns = BattleMessageSubscriber.getHealBlockTurns(speciesName);
        if (healBlockTurns > 0) {
            int iconX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, HEAL_BLOCK_ICON, iconX, y, ICON_SIZE, opacity);
            
            // Draw turn counter next to icon
            int countColor = BattleOpacityHelper.applyOpacity(COLOR_HEAL_BLOCK, opacity);
            int countX = alignRight ? iconX - 8 : iconX + ICON_SIZE + 1;
            gui.method_51433(mc.field_1772, String.valueOf(healBlockTurns), countX, y + 4, countColor, true);
            offset += iconWithTurnsWidth;
        }
    }

    /**
     * Overload that infers side from alignment.
     * alignRight=false -> "player" (left side), alignRight=true -> "opponent" (right side).
     */
    private static void renderVolatileStatus(class_332 gui, class_310 mc, String speciesName,
                                              int x, int y, boolean alignRight, float opacity) {
        renderVolatileStatus(gui, mc, speciesName, x, y, alignRight, opacity, alignRight ? "opponent" : "player");
    }

    /**
     * Render a single text symbol.
     */
    private static void renderSingleSymbol(class_332 gui, class_310 mc, String symbol, int color,
                                            int x, int y, float scale, float opacity) {
        gui.method_51448().method_22903();
        // Translating before scaling keeps the symbol's top-left at x, y while the glyph grows;
        // drawing at 0,0 depends on this order.
        gui.method_51448().method_46416(x, y, 0.0F);
        gui.method_51448().method_22905(scale, scale, 1.0F);

        // Apply opacity
        int finalColor = BattleOpacityHelper.applyOpacity(color, opacity);
        gui.method_51433(mc.field_1772, symbol, 0, 0, finalColor, true);

        gui.method_51448().method_22909();
    }

    /**
     * Render a 16x16 icon with opacity support via the shader color.
     *
     * @param gui draw context
     * @param texture Texture identifier
     * @param x X position
     * @param y Y position
     * @param size Size of the icon (16 for our icons)
     * @param opacity Opacity level (0.0 to 1.0)
     */
    private static void renderIcon(class_332 gui, class_2960 texture, int x, int y, int size, float opacity) {
        // Push pose to ensure we render on top of other UI elements
        gui.method_51448().method_22903();
        
        // Translate to a high Z-offset so icons render above other UI elements
        gui.method_51448().method_46416(0.0F, 0.0F, 100.0F);
        
        // Set shader tint (RGBA)
        gui.method_51422(1.0F, 1.0F, 1.0F, opacity);
        
        // Region and texture size both equal size, so the whole file is drawn once at size by size
        // from u,v 0.
        gui.method_25290(texture, x, y, 0.0F, 0.0F, size, size, size, size);
        
        // Reset shader color to prevent affecting subsequent renders
        gui.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
        
        // Popping restores the pose after the z shift of 100, so later HUD draws are not lifted.
        gui.method_51448().method_22909();
    }
}
