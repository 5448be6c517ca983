package name.modid;

import name.modid.client.AbilityPopupRenderer;
import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleLogScreen;
import name.modid.client.BattleLogger;
import name.modid.client.BattleMessageSubscriber;
import name.modid.client.ControllerIntegration;
import name.modid.client.CustomBattleController;
import name.modid.client.EntryHazardRenderer;
import name.modid.client.PCPastureController;
import name.modid.client.StatStageRenderer;
import name.modid.client.TurnCounterRenderer;
import name.modid.client.TypeIconRenderer;
import name.modid.client.WeatherTerrainRenderer;
import name.modid.client.net.ClientNetworkRegistration;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side initialization for Cobblemon Battle Extras.
 * Handles Pokemon type icons, stat stages, ability popups, battle log enhancements,
 * and controller navigation for team swap/preview screens.
 */
@Environment(EnvType.CLIENT)
public class CobblemonBattleInfoClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger(CobblemonBattleInfo.MOD_ID);

    // Debug flag - set to false for release
    private static final boolean DEBUG_TEST_RENDERERS = false;
    private static int debugTickCounter = 0;
    private static boolean debugTriggered = false;

    // Battle log screen keybinding
    private static class_304 battleLogKeyMapping;

    /**
     * Configuration is loaded before the renderers' init calls; a BattleExtrasConfig.get() made
     * earlier would load it lazily anyway.
     */
    @Override
    public void onInitializeClient() {
        LOGGER.debug("Cobblemon Battle Extras initializing...");

        // Register client network packet receivers
        ClientNetworkRegistration.register();

        // Initialize configuration
        BattleExtrasConfig.load();
        LOGGER.debug("Configuration loaded");

        // Initialize Pokemon type icon rendering
        TypeIconRenderer.init();

        // Initialize stat stage change display
        StatStageRenderer.init();

        // Initialize ability popup notifications
        AbilityPopupRenderer.init();

        // Initialize weather/terrain display
        WeatherTerrainRenderer.init();

        // Initialize entry hazard display
        EntryHazardRenderer.init();

        // Initialize turn counter and Pokemon count display
        TurnCounterRenderer.init();

        // Initialize battle log message subscriber for chat mirroring
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Runs on every client tick, with or without a world or battle, so tick() is called
            // unconditionally.
            BattleMessageSubscriber.tick();
        });

        // Initialize controller integration for team swap/preview screens
        ControllerIntegration.init();

        // Initialize unified controller support manager
        // This manages all gamepad button bindings for battle controls
        CustomBattleController.init();

        // Initialize PC pasture cursor-based controller navigation
        PCPastureController.init();

        // Initialize battle feature detectors (effectiveness, crits, heals, etc.)
        BattleLogger.init();

        // Register battle log key binding (B key by default)
        battleLogKeyMapping = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.cobblemon-battle-extras.battle_logs",
            66,
            "category.cobblemon-battle-extras"
        ));

        // Handle key press to open battle log screen
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // A loop rather than a single check, so every true result from method_1436 in a tick
            // is handled in that tick; presses made while another screen is open open nothing.
            while (battleLogKeyMapping.method_1436()) {
                // Only open if no other screen is open
                if (client.field_1755 == null) {
                    BattleLogScreen.open();
                }
            }
        });

        // DEBUG_TEST_RENDERERS is a compile-time false, so the debug tick handler is never
        // registered unless the constant is changed.
        if (DEBUG_TEST_RENDERERS) {
            ClientTickEvents.END_CLIENT_TICK.register(client -> debugTick(client));
        }

        LOGGER.debug("Cobblemon Battle Extras initialized!");
    }

    /**
     * Counts only ticks where client.field_1687 is non-null, and debugTriggered is never reset, so
     * the test popup fires at most once per game session.
     */
    private static void debugTick(class_310 client) {
        if (debugTriggered || client.field_1687 == null) return;

        debugTickCounter++;

        // Wait 60 ticks (3 seconds) after world loads, then trigger the test popup once
        if (debugTickCounter >= 60) {
            debugTriggered = true;
            LOGGER.debug("[DEBUG] Firing test ability popup!");
            AbilityPopupRenderer.showAbilityPopup("Pikachu", "Static");
        }
    }
}
