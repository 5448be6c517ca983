/*
 * Holds one shared instance of per-feature on/off toggles, stored as pretty-printed JSON in the
 * Fabric config directory. get() loads the file lazily on first use, so the static accessors can
 * be called before load() runs. load() falls back to defaults when the file is missing, empty,
 * unreadable or malformed, and writes a fresh file only when none exists. Because Gson builds the
 * object through its no-argument constructor, any key missing from the file keeps its
 * field-initializer default.
 */
package name.modid.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Configuration for Cobblemon Battle Extras.
 * Allows players to enable/disable individual features.
 * Config file: config/cobblemon-battle-extras.json
 *
 */
@Environment(EnvType.CLIENT)
public class BattleExtrasConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "cobblemon-battle-extras.json";

    /**
     * Null until load() or get() first runs; each load() replaces it with a new object rather than
     * updating it in place.
     */
    private static BattleExtrasConfig INSTANCE;

    // Feature toggles
    public boolean enableTypeIcons = true;
    public boolean enableStatStages = true;
    public boolean enableAbilityPopups = true;
    public boolean enableWeatherTerrain = true;
    public boolean enableEntryHazards = true;
    public boolean enableControllerNavigation = true;
    public boolean enablePCNavigation = true;
    public boolean enableAutoExpandLog = true;
    public boolean enableBattleNameplates = true;
    public boolean enableScreensDisplay = true;
    public boolean enableVolatileStatusIcons = true;
    public boolean enableMoveTooltips = true;
    public boolean enableSwitchTooltips = true;
    /**
     * This is the only toggle that is off unless the file turns it on.
     */
    public boolean enableInstantNPCForfeit = false;
    public boolean enableBattleLogChatMessages = true;
    public boolean enableInstantWildRun = true;  // Auto-skip "Do you want to forfeit?" prompt when fleeing wild
    public boolean enableTurnCounter = true;
    public boolean enablePokemonCount = true;

    public static BattleExtrasConfig get() {
        // Lazy initialisation means the first accessor call may read from disk.
        if (INSTANCE == null) {
            load();
        }
        return INSTANCE;
    }

    public static void load() {
        File configFile = getConfigFile();

        if (configFile.exists()) {
            try (FileReader reader = new FileReader(configFile)) {
                INSTANCE = GSON.fromJson(reader, BattleExtrasConfig.class);
                // Gson returns null for an empty file, so defaults are substituted to keep
                // INSTANCE non-null.
                if (INSTANCE == null) {
                    INSTANCE = new BattleExtrasConfig();
                }
                CobblemonBattleInfoClient.LOGGER.debug("Loaded config from {}", configFile.getAbsolutePath());
            } catch (IOException | JsonParseException e) {
                CobblemonBattleInfoClient.LOGGER.error("Failed to load config: {}", e.getMessage());
                // Defaults are used only in memory; the malformed file is not overwritten until
                // save() is called.
                INSTANCE = new BattleExtrasConfig();
            }
        } else {
            INSTANCE = new BattleExtrasConfig();
            // Writing the defaults on first run leaves a complete file listing every toggle for
            // the player to edit.
            save();
        }
    }

    public static void save() {
        // Calling save() before any load writes a default config instead of failing on null.
        if (INSTANCE == null) {
            INSTANCE = new BattleExtrasConfig();
        }

        File configFile = getConfigFile();
        try {
            // Creates the config directory if it is missing; if that fails, the FileWriter below
            // throws an IOException, which is logged.
            configFile.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(INSTANCE, writer);
                CobblemonBattleInfoClient.LOGGER.debug("Saved config to {}", configFile.getAbsolutePath());
            }
        } catch (IOException e) {
            CobblemonBattleInfoClient.LOGGER.error("Failed to save config: {}", e.getMessage());
        }
    }

    private static File getConfigFile() {
        // The path is resolved on every call, so load() and save() always agree on the same file.
        return FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FILE).toFile();
    }

    // Convenience static accessors
    public static boolean isTypeIconsEnabled() {
        // Every accessor goes through get(), so the first one called triggers the lazy load.
        return get().enableTypeIcons;
    }

    public static boolean isStatStagesEnabled() {
        return get().enableStatStages;
    }

    public static boolean isAbilityPopupsEnabled() {
        return get().enableAbilityPopups;
    }

    public static boolean isWeatherTerrainEnabled() {
        return get().enableWeatherTerrain;
    }

    public static boolean isEntryHazardsEnabled() {
        return get().enableEntryHazards;
    }

    public static boolean isControllerNavigationEnabled() {
        return get().enableControllerNavigation;
    }

    public static boolean isPCNavigationEnabled() {
        return get().enablePCNavigation;
    }

    public static boolean isAutoExpandLogEnabled() {
        return get().enableAutoExpandLog;
    }

    /**
     * Always returns true - selection highlight is always active.
     */
    public static boolean isSelectionHighlightEnabled() {
        // No field backs this toggle, so it cannot be switched off through the JSON file.
        return true;
    }

    public static boolean isBattleNameplatesEnabled() {
        return get().enableBattleNameplates;
    }

    public static boolean isScreensDisplayEnabled() {
        return get().enableScreensDisplay;
    }

    public static boolean isVolatileStatusIconsEnabled() {
        return get().enableVolatileStatusIcons;
    }

    public static boolean isMoveTooltipsEnabled() {
        return get().enableMoveTooltips;
    }

    public static boolean isSwitchTooltipsEnabled() {
        return get().enableSwitchTooltips;
    }

    public static boolean isInstantNPCForfeitEnabled() {
        return get().enableInstantNPCForfeit;
    }

    public static boolean isBattleLogChatMessagesEnabled() {
        return get().enableBattleLogChatMessages;
    }

    public static boolean isInstantWildRunEnabled() {
        return get().enableInstantWildRun;
    }

    public static boolean isTurnCounterEnabled() {
        return get().enableTurnCounter;
    }

    /**
     * Reads the live instance, so a later load() changes what these accessors return without a
     * restart.
     */
    public static boolean isPokemonCountEnabled() {
        return get().enablePokemonCount;
    }
}
