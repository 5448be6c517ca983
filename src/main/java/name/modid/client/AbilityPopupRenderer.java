package name.modid.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Renders Pokemon ability activation notifications in battle.
 *
 * When an ability activates (Pressure, Intimidate,Static, etc.), displays
 * a brief popup notification below the centre of the screen.
 *
 */
@Environment(EnvType.CLIENT)
public class AbilityPopupRenderer {

    /** Active ability popups */
    private static final List<AbilityPopup> activePopups = new ArrayList<>();

    /**
     * Keys of popups still in activePopups; a key leaves only when renderPopups removes its
     * expired popup, and until then the same pokemon/ability pair is ignored.
     */
    private static final Set<String> recentlyShown = new HashSet<>();

    /** Duration in ticks before popup auto-hides */
    private static final int POPUP_DURATION = 180;

    /** Fade out starts at this tick */
    private static final int FADE_START = 120;

    /** Duplicate cooldown in ticks (currently unused) */
    private static final int DUPLICATE_COOLDOWN = 100; // ticks

    public static void init() {
        // Any Throwable from rendering is swallowed so a bad popup cannot break the HUD callback;
        // the popup list is left as it was.
        HudRenderCallback.EVENT.register((guiGraphics, tickCounter) -> {
            try {
                renderPopups(guiGraphics);
            } catch (Throwable t) {
            }
        });
        // Counts down every tick even when nothing is drawn, so ticksRemaining can go below zero;
        // expiry therefore checks <= 0.
        ClientTickEvents.END_CLIENT_TICK.register(client -> activePopups.forEach(popup -> popup.ticksRemaining--));

        CobblemonBattleInfoClient.LOGGER.debug("Ability popup renderer initialized");
    }

    /**
     * Key is "pokemon:ability", so names containing ':' can collide, for example "A:B" + "C" and
     * "A" + "B:C".
     */
    public static void showAbilityPopup(String pokemonName, String abilityName) {
        // Create unique key for deduplication
        String key = pokemonName + ":" + abilityName;

        // Skip if this exact ability on this pokemon was recently shown
        // Simple check - we track by key and let popups auto-remove
        if (recentlyShown.contains(key)) {
            return;
        }
        recentlyShown.add(key);

        activePopups.add(new AbilityPopup(
            pokemonName,
            abilityName,
            POPUP_DURATION,
            key
        ));
    }

    public static void showAbility(String pokemonName, String abilityName) {
        showAbilityPopup(pokemonName, abilityName);
    }

    private static void renderPopups(class_332 gui) {
        if (activePopups.isEmpty()) return;

        // Returning here also skips expiry removal, so while popups are disabled their keys stay
        // in recentlyShown and duplicates remain suppressed.
        if (!BattleExtrasConfig.isAbilityPopupsEnabled()) return;

        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        // Position popups below center of screen, above action bar
        int baseY = screenHeight / 2 + 40;

        Iterator<AbilityPopup> iterator = activePopups.iterator();
        while (iterator.hasNext()) {
            AbilityPopup popup = iterator.next();

            if (popup.ticksRemaining <= 0) {
                // Remove from recently shown when popup expires
                recentlyShown.remove(popup.key);
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                iterator.remove();
                continue;
            }

            // Calculate alpha for fade out
            float alpha = 1.0f;
            // Fade covers the last 180 - 120 = 60 ticks; at ticksRemaining = 30, alpha = 0.5 and
            // alphaInt = 127 << 24.
            if (popup.ticksRemaining < (POPUP_DURATION - FADE_START)) {
                alpha = (float) popup.ticksRemaining / (POPUP_DURATION - FADE_START);
            }

            int alphaInt = ((int) (alpha * 255)) << 24;

            // Build text
            class_2561 header = class_2561.method_43471("ability.popup.header");
            class_2561 text = class_2561.method_43469("ability.popup.activated",
                popup.pokemonName, popup.abilityName);

            int headerWidth = mc.field_1772.method_1727(header.getString());
            int textWidth = mc.field_1772.method_1727(text.getString());
            int maxWidth = Math.max(headerWidth, textWidth);

            // Box is centred on the wider of the two lines; each line is then centred on its own
            // width.
            int x = (screenWidth - maxWidth) / 2;

            // Draw background box
            int bgColor = ((int)(alpha * 192)) << 24 | 0x202040; // Dark blue
            // Background spans baseY-2 to baseY+22 with alpha capped at 192, and the 1-pixel
            // border sits just outside it.
            gui.method_25294(x - 6, baseY - 2, x + maxWidth + 6, baseY + 22, bgColor);

            // Draw border
            int borderColor = alphaInt | 0xFFD700; // Gold border
            gui.method_25294(x - 7, baseY - 3, x + maxWidth + 7, baseY - 2, borderColor);
            gui.method_25294(x - 7, baseY + 22, x + maxWidth + 7, baseY + 23, borderColor);
            gui.method_25294(x - 7, baseY - 2, x - 6, baseY + 22, borderColor);
            gui.method_25294(x + maxWidth + 6, baseY - 2, x + maxWidth + 7, baseY + 22, borderColor);

            // Draw header
            int headerColor = alphaInt | 0xFFD700; // Gold
            int headerX = (screenWidth - headerWidth) / 2;
            gui.method_27535(mc.field_1772, header, headerX, baseY, headerColor);

            // Draw ability text
            int textColor = alphaInt | 0xFFFFFF; // White
            int textX = (screenWidth - textWidth) / 2;
            gui.method_27535(mc.field_1772, text, textX, baseY + 11, textColor);

            // The border spans 26 pixels (baseY-3 to baseY+23), so a 28-pixel step leaves a
            // 2-pixel gap between stacked popups.
            baseY += 28; // Stack multiple popups
        }
    }

    /**
     * Represents an ability activation popup.
     */
    @Environment(EnvType.CLIENT)
    private static class AbilityPopup {
        String pokemonName;
        String abilityName;
        int ticksRemaining;
        String key;

        AbilityPopup(String pokemonName, String abilityName, int ticks, String key) {
            this.pokemonName = pokemonName;
            this.abilityName = abilityName;
            this.ticksRemaining = ticks;
            this.key = key;
        }
    }
}
