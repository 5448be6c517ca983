package name.modid.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Helper class to access Cobblemon's BattleGUI opacity for fade effects.
 * Uses reflection to avoid compile-time dependencies on internal Cobblemon classes.
 * Caches the looked-up Field and Method objects.
 */
@Environment(EnvType.CLIENT)
public class BattleOpacityHelper {

    // Cache Field and Method objects to avoid repeated reflection lookups
    private static Field opacityField = null;
    /**
     * Either lookup may stay null, and readers must handle both being null.
     */
    private static Method getOpacityMethod = null;
    /**
     * Set once, so the lookup runs at most one time per process.
     */
    private static boolean initialized = false;
    /**
     * A missing class or failed lookup is permanent, and every later call returns 1.0.
     */
    private static boolean reflectionFailed = false;

    // Cache the battle GUI class and instance
    private static Class<?> battleGUIClass = null;
    /**
     * Keeps the last battle GUI seen, so opacity can still be read after another screen has
     * replaced it.
     */
    private static Object lastBattleGUI = null;

    // Class name of Cobblemon's battle GUI
    private static final String BATTLE_GUI_CLASS = "com.cobblemon.mod.common.client.gui.battle.BattleGUI";

    // Last opacity value set from outside and when it was set
    private static float capturedOpacity = 1.0f;
    private static long lastOpacityUpdate = 0;
    /**
     * Stores an externally captured opacity value together with the time it was set.
     */
    public static void setCurrentOpacity(float opacity) {
        capturedOpacity = opacity;
        lastOpacityUpdate = System.currentTimeMillis();
    }

    /**
     * Attempts to get the current opacity of the Cobblemon battle GUI via reflection,
     * using the current screen or the last seen battle GUI.
     * Falls back to 1.0 if no battle GUI is available or reflection fails.
     */
    public static float getBattleOpacity() {
        try {
            if (!initialized && !reflectionFailed) {
                initializeReflection();
            }

            if (reflectionFailed) {
                return 1.0f;
            }

            class_310 mc = class_310.method_1551();
            class_437 currentScreen = mc.field_1755;

            // battleGUIClass is only non-null here when the class was found, and lastBattleGUI is
            // only ever set from an instance of it.
            if (currentScreen != null && battleGUIClass != null && battleGUIClass.isInstance(currentScreen)) {
                lastBattleGUI = currentScreen;
                return getOpacityFromObject(currentScreen);
            }

            if (lastBattleGUI != null && battleGUIClass.isInstance(lastBattleGUI)) {
                return getOpacityFromObject(lastBattleGUI);
            }

            return 1.0f;

        } catch (Throwable e) {
            return 1.0f;
        }
    }

    private static float getOpacityFromObject(Object obj) {
        try {
            // The getter is preferred. A missing getter or a non-Number result falls through to
            // the field.
            if (getOpacityMethod != null) {
                Object result = getOpacityMethod.invoke(obj);
                if (result instanceof Number) {
                    return ((Number) result).floatValue();
                }
            }

            if (opacityField == null) {
                return 1.0f;
            }

            Object value = opacityField.get(obj);
            if (value instanceof Number) {
                return ((Number) value).floatValue();
            }
        } catch (Throwable e) {
            return 1.0f;
        }
        return 1.0f;
    }

    private static void initializeReflection() {
        if (initialized) return;
        // Marked before the lookups, so an exception part-way through is not retried on the next
        // call.
        initialized = true;

        try {
            battleGUIClass = Class.forName(BATTLE_GUI_CLASS);
            CobblemonBattleInfoClient.LOGGER.debug("[BattleOpacity] Found BattleGUI class");

            try {
                // getMethod finds public methods, including inherited ones. getDeclaredMethod also
                // finds non-public methods declared on the class itself.
                getOpacityMethod = battleGUIClass.getMethod("getOpacity");
                getOpacityMethod.setAccessible(true);
                CobblemonBattleInfoClient.LOGGER.debug("[BattleOpacity] Found getOpacity() method");
            } catch (NoSuchMethodException e) {
                try {
                    getOpacityMethod = battleGUIClass.getDeclaredMethod("getOpacity");
                    getOpacityMethod.setAccessible(true);
                    CobblemonBattleInfoClient.LOGGER.debug("[BattleOpacity] Found declared getOpacity() method");
                } catch (NoSuchMethodException e2) {
                    CobblemonBattleInfoClient.LOGGER.debug("[BattleOpacity] getOpacity() method not found");
                }
            }

            try {
                opacityField = battleGUIClass.getDeclaredField("opacity");
                opacityField.setAccessible(true);
                CobblemonBattleInfoClient.LOGGER.debug("[BattleOpacity] Found opacity field");
            } catch (NoSuchFieldException e) {
                // Takes the first declared field whose name contains "opacity" in any case.
                // getDeclaredFields has no defined order, so with several matches which one wins
                // is not fixed.
                for (Field field : battleGUIClass.getDeclaredFields()) {
                    if (field.getName().toLowerCase().contains("opacity")) {
                        field.setAccessible(true);
                        opacityField = field;
                        CobblemonBattleInfoClient.LOGGER.debug("[BattleOpacity] Found opacity field by search: {}", field.getName());
                        break;
                    }
                }
            }

            // reflectionFailed stays false here, so every later read simply returns 1.0.
            if (getOpacityMethod == null && opacityField == null) {
                CobblemonBattleInfoClient.LOGGER.warn("[BattleOpacity] Could not find opacity getter or field");
            }

        } catch (ClassNotFoundException e) {
            CobblemonBattleInfoClient.LOGGER.warn("[BattleOpacity] BattleGUI class not found");
            reflectionFailed = true;
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.warn("[BattleOpacity] Reflection failed", t);
            reflectionFailed = true;
        }
    }

    public static int applyOpacity(int color, float opacity) {
        // Scales the colour's existing alpha, with opacity expected in 0..1. For example,
        // 0x80FFFFFF at 0.5 gives alpha 64, which is 0x40FFFFFF.
        int alpha = (color >> 24) & 0xFF;
        int newAlpha = (int)(alpha * opacity);
        return (newAlpha << 24) | (color & 0x00FFFFFF);
    }

    public static int withOpacity(int color, float opacity) {
        // Discards the original alpha and sets it from opacity alone. For example, 0xFFFFAA00 at
        // 0.5 gives 0x7FFFAA00.
        int rgb = color & 0x00FFFFFF;
        int alpha = (int)(255 * opacity);
        return (alpha << 24) | rgb;
    }
}
