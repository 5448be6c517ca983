/*
 * Draws a centered stack of labelled boxes near the top of the HUD during a battle, one box for
 * each active weather, terrain or timed field effect. The state is read from
 * BattleMessageSubscriber on every frame. init hooks render into the HUD callback. render returns
 * early when the feature is disabled, no battle is running, the client checks fail, or nothing is
 * active. Rows follow a fixed order from y = 20 in 14-pixel steps, and their text and background
 * colours are scaled by the battle opacity. The helper switches map weather and terrain strings to
 * translation keys and colours, falling back to the raw string and white.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.mojang.blaze3d.systems.RenderSystem;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class WeatherTerrainRenderer {

    /**
     * All colours are full-alpha ints that are passed through BattleOpacityHelper.applyOpacity
     * before drawing, so the battle opacity controls their visibility.
     */
    private static final int WEATHER_COLOR_SANDSTORM = 0xFFD4A574;
    private static final int WEATHER_COLOR_RAIN = 0xFF6B8FD4;
    private static final int WEATHER_COLOR_SUN = 0xFFFFD700;
    private static final int WEATHER_COLOR_SNOW = 0xFFADD8E6;

    private static final int TERRAIN_COLOR_ELECTRIC = 0xFFFFFF00;
    private static final int TERRAIN_COLOR_GRASSY = 0xFF00FF00;
    private static final int TERRAIN_COLOR_PSYCHIC = 0xFFFF69B4;
    private static final int TERRAIN_COLOR_MISTY = 0xFFE6E6FA;

    /**
     * Several of these values repeat earlier ones: Trick Room matches psychic terrain, Water Sport
     * matches rain, and Magic Room matches sun.
     */
    private static final int TRICK_ROOM_COLOR = 0xFFFF69B4;
    private static final int WATER_SPORT_COLOR = 0xFF6B8FD4;
    private static final int MUD_SPORT_COLOR = 0xFF8B6914;
    private static final int GRAVITY_COLOR = 0xFF9966CC;
    private static final int WONDER_ROOM_COLOR = 0xFFFF00FF;
    private static final int MAGIC_ROOM_COLOR = 0xFFFFD700;

    /**
     * Meant to be called once during client setup, since each registration draws the overlay again
     * on every frame. Any Throwable from render is swallowed for that frame, so a failure in this
     * overlay does not stop the rest of the HUD callback.
     */
    public static void init() {
        HudRenderCallback.EVENT.register((gui, tickCounter) -> {
            try {
                render(gui);
            } catch (Throwable ignored) {
            }
        });
        CobblemonBattleInfoClient.LOGGER.debug("WeatherTerrainRenderer initialized");
    }

    private static void render(class_332 gui) {
        if (!BattleExtrasConfig.isWeatherTerrainEnabled()) {
            return;
        }

        // The battle check comes before any subscriber state is read, so values left over from a
        // previous battle are never shown outside one.
        if (CobblemonClient.INSTANCE.getBattle() == null) {
            return;
        }

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        String weather = BattleMessageSubscriber.getCurrentWeather();
        String terrain = BattleMessageSubscriber.getCurrentTerrain();

        int weatherTurns = BattleMessageSubscriber.getWeatherTurns();
        int terrainTurns = BattleMessageSubscriber.getTerrainTurns();

        int trickRoomTurns = BattleMessageSubscriber.getTrickRoomTurns();
        int waterSportTurns = BattleMessageSubscriber.getWaterSportTurns();
        int mudSportTurns = BattleMessageSubscriber.getMudSportTurns();
        int gravityTurns = BattleMessageSubscriber.getGravityTurns();
        int wonderRoomTurns = BattleMessageSubscriber.getWonderRoomTurns();
        int magicRoomTurns = BattleMessageSubscriber.getMagicRoomTurns();

        // Weather and terrain count as active when their name is non-empty, but timed effects
        // count only when their turn count is positive. A count of zero or less hides that row.
        boolean hasWeather = weather != null && !weather.isEmpty();
        boolean hasTerrain = terrain != null && !terrain.isEmpty();
        boolean hasTrickRoom = trickRoomTurns > 0;
        boolean hasWaterSport = waterSportTurns > 0;
        boolean hasMudSport = mudSportTurns > 0;
        boolean hasGravity = gravityTurns > 0;
        boolean hasWonderRoom = wonderRoomTurns > 0;
        boolean hasMagicRoom = magicRoomTurns > 0;

        // Returning here skips the opacity lookup and the layout work when no row would be drawn.
        if (!hasWeather && !hasTerrain && !hasTrickRoom && !hasWaterSport && !hasMudSport && !hasGravity && !hasWonderRoom && !hasMagicRoom) {
            return;
        }

        float opacity = BattleOpacityHelper.getBattleOpacity();

        class_327 font = mc.field_1772;
        int screenWidth = mc.method_22683().method_4486();
        // The first row sits at y = 20 and each row adds 14: a 12-pixel box (from y - 2 to y + 10)
        // plus a 2-pixel gap. With weather and terrain both active, rows land at 20 and 34.
        int y = 20;

        if (hasWeather) {
            // Unrecognised weather strings are used as the translation key itself, so they appear
            // as the raw string when no translation exists.
            String displayName = class_2561.method_43471(getWeatherKey(weather)).getString();
            // The turn count is appended only when it is positive, giving for example "<name>
            // (5)". Weather with an unknown duration shows just the name.
            String text = weatherTurns > 0 ? displayName + " (" + weatherTurns + ")" : displayName;
            int color = BattleOpacityHelper.applyOpacity(getWeatherColor(weather), opacity);
            int bgColor = BattleOpacityHelper.applyOpacity(0x80000000, opacity);
            // Centering uses x = (screenWidth - textWidth) / 2, and the box is padded 4 pixels on
            // each side. Example: a screen width of 320 and text width of 60 give x = 130 and a
            // box from 126 to 194.
            int x = (screenWidth - font.method_1727(text)) / 2;
            gui.method_25294(x - 4, y - 2, x + font.method_1727(text) + 4, y + 10, bgColor);
            gui.method_51433(font, text, x, y, color, true);
            y += 14;
        }

        if (hasTerrain) {
            String displayName = class_2561.method_43471(getTerrainKey(terrain)).getString();
            String text = terrainTurns > 0 ? displayName + " (" + terrainTurns + ")" : displayName;
            int color = BattleOpacityHelper.applyOpacity(getTerrainColor(terrain), opacity);
            int bgColor = BattleOpacityHelper.applyOpacity(0x80000000, opacity);
            int x = (screenWidth - font.method_1727(text)) / 2;
            gui.method_25294(x - 4, y - 2, x + font.method_1727(text) + 4, y + 10, bgColor);
            gui.method_51433(font, text, x, y, color, true);
            y += 14;
        }

        // Timed effects always show their count, because they are drawn only when it is positive.
        // They are drawn in this order: Trick Room, Gravity, Wonder Room, Magic Room, Water Sport,
        // Mud Sport.
        if (hasTrickRoom) {
            String displayName = class_2561.method_43471("field.trick_room").getString();
            String text = displayName + " (" + trickRoomTurns + ")";
            int color = BattleOpacityHelper.applyOpacity(TRICK_ROOM_COLOR, opacity);
            int bgColor = BattleOpacityHelper.applyOpacity(0x80000000, opacity);
            int x = (screenWidth - font.method_1727(text)) / 2;
            gui.method_25294(x - 4, y - 2, x + font.method_1727(text) + 4, y + 10, bgColor);
            gui.method_51433(font, text, x, y, color, true);
            y += 14;
        }

        if (hasGravity) {
            String displayName = class_2561.method_43471("field.gravity").getString();
            String text = displayName + " (" + gravityTurns + ")";
            int color = BattleOpacityHelper.applyOpacity(GRAVITY_COLOR, opacity);
            int bgColor = BattleOpacityHelper.applyOpacity(0x80000000, opacity);
            int x = (screenWidth - font.method_1727(text)) / 2;
            gui.method_25294(x - 4, y - 2, x + font.method_1727(text) + 4, y + 10, bgColor);
            gui.method_51433(font, text, x, y, color, true);
            y += 14;
        }

        if (hasWonderRoom) {
            String displayName = class_2561.method_43471("field.wonder_room").getString();
            String text = displayName + " (" + wonderRoomTurns + ")";
            int color = BattleOpacityHelper.applyOpacity(WONDER_ROOM_COLOR, opacity);
            int bgColor = BattleOpacityHelper.applyOpacity(0x80000000, opacity);
            int x = (screenWidth - font.method_1727(text)) / 2;
            gui.method_25294(x - 4, y - 2, x + font.method_1727(text) + 4, y + 10, bgColor);
            gui.method_51433(font, text, x, y, color, true);
            y += 14;
        }

        if (hasMagicRoom) {
            String displayName = class_2561.method_43471("field.magic_room").getString();
            String text = displayName + " (" + magicRoomTurns + ")";
            int color = BattleOpacityHelper.applyOpacity(MAGIC_ROOM_COLOR, opacity);
            int bgColor = BattleOpacityHelper.applyOpacity(0x80000000, opacity);
            int x = (screenWidth - font.method_1727(text)) / 2;
            gui.method_25294(x - 4, y - 2, x + font.method_1727(text) + 4, y + 10, bgColor);
            gui.method_51433(font, text, x, y, color, true);
            y += 14;
        }

        if (hasWaterSport) {
            String displayName = class_2561.method_43471("field.water_sport").getString();
            String text = displayName + " (" + waterSportTurns + ")";
            int color = BattleOpacityHelper.applyOpacity(WATER_SPORT_COLOR, opacity);
            int bgColor = BattleOpacityHelper.applyOpacity(0x80000000, opacity);
            // This row is wider: the text, a 4-pixel gap, a 10-pixel icon, and room for the arrow
            // measured from " v". The background box and the centering both use this total width.
            int iconSize = 10;
            int arrowWidth = font.method_1727(" v");
            int totalWidth = font.method_1727(text) + 4 + iconSize + arrowWidth;
            int x = (screenWidth - totalWidth) / 2;
            gui.method_25294(x - 4, y - 2, x + totalWidth + 4, y + 10, bgColor);
            gui.method_51433(font, text, x, y, color, true);

            int iconX = x + font.method_1727(text) + 4;
            int iconY = y;
            // The sheet is a 648x36 strip of 36-pixel cells, which makes 18 cells. Index 1 selects
            // the source u = 36, and that cell is scaled down to 10x10 on screen.
            class_2960 typeSheet = class_2960.method_60654("cobblemon:textures/gui/types.png");
            int fireTypeIndex = 1;
            int iconSrcSize = 36;
            int sheetWidth = 648;
            int sheetHeight = 36;
            // The texture draw takes no colour argument, so opacity is applied through the shader
            // colour's alpha. It is reset to opaque white right after, so later HUD drawing is not
            // faded.
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
            gui.method_25293(typeSheet, iconX, iconY, iconSize, iconSize, fireTypeIndex * iconSrcSize, 0.0f, iconSrcSize, iconSrcSize, sheetWidth, sheetHeight);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

            int arrowX = iconX + iconSize + 2;
            int arrowColor = BattleOpacityHelper.applyOpacity(0xFFFF6B6B, opacity);
            // The down arrow sits 2 pixels right of the icon in a fixed colour scaled by opacity,
            // and is drawn at the same baseline as the text.
            gui.method_51433(font, "\u2193", arrowX, y, arrowColor, true);
            y += 14;
        }

        if (hasMudSport) {
            String displayName = class_2561.method_43471("field.mud_sport").getString();
            String text = displayName + " (" + mudSportTurns + ")";
            int color = BattleOpacityHelper.applyOpacity(MUD_SPORT_COLOR, opacity);
            int bgColor = BattleOpacityHelper.applyOpacity(0x80000000, opacity);
            int iconSize = 10;
            int arrowWidth = font.method_1727(" v");
            int totalWidth = font.method_1727(text) + 4 + iconSize + arrowWidth;
            int x = (screenWidth - totalWidth) / 2;
            gui.method_25294(x - 4, y - 2, x + totalWidth + 4, y + 10, bgColor);
            gui.method_51433(font, text, x, y, color, true);

            int iconX = x + font.method_1727(text) + 4;
            int iconY = y;
            class_2960 typeSheet = class_2960.method_60654("cobblemon:textures/gui/types.png");
            // Same strip layout as the Water Sport row; index 4 selects the source u = 4 * 36 =
            // 144.
            int electricTypeIndex = 4;
            int iconSrcSize = 36;
            int sheetWidth = 648;
            int sheetHeight = 36;
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
            gui.method_25293(typeSheet, iconX, iconY, iconSize, iconSize, electricTypeIndex * iconSrcSize, 0.0f, iconSrcSize, iconSrcSize, sheetWidth, sheetHeight);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

            int arrowX = iconX + iconSize + 2;
            int arrowColor = BattleOpacityHelper.applyOpacity(0xFFFF6B6B, opacity);
            // Mud Sport is the last row, so y is not advanced afterwards.
            gui.method_51433(font, "\u2193", arrowX, y, arrowColor, true);
        }
    }

    /**
     * Matches exactly and case-sensitively against the strings the subscriber stores. Anything
     * else passes through unchanged to be used as the key.
     */
    private static String getWeatherKey(String w) {
        return switch (w) {
            case "Sandstorm" -> "weather.sandstorm";
            case "Sun" -> "weather.harsh_sunlight";
            case "Rain" -> "weather.rain";
            case "Snow" -> "weather.snow";
            case "Hail" -> "weather.hail";
            default -> w;
        };
    }

    /**
     * Snow and Hail share one colour. Unmatched names get opaque white so that their text still
     * shows.
     */
    private static int getWeatherColor(String w) {
        return switch (w) {
            case "Sandstorm" -> WEATHER_COLOR_SANDSTORM;
            case "Sun" -> WEATHER_COLOR_SUN;
            case "Rain" -> WEATHER_COLOR_RAIN;
            case "Snow", "Hail" -> WEATHER_COLOR_SNOW;
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Maps terrain names that match exactly to translation keys; other names pass through
     * unchanged, as with weather.
     */
    private static String getTerrainKey(String t) {
        return switch (t) {
            case "Electric Terrain" -> "terrain.electric_terrain";
            case "Grassy Terrain" -> "terrain.grassy_terrain";
            case "Psychic Terrain" -> "terrain.psychic_terrain";
            case "Misty Terrain" -> "terrain.misty_terrain";
            default -> t;
        };
    }

    /**
     * Unmatched terrain names fall back to opaque white, mirroring getWeatherColor.
     */
    private static int getTerrainColor(String t) {
        return switch (t) {
            case "Electric Terrain" -> TERRAIN_COLOR_ELECTRIC;
            case "Grassy Terrain" -> TERRAIN_COLOR_GRASSY;
            case "Psychic Terrain" -> TERRAIN_COLOR_PSYCHIC;
            case "Misty Terrain" -> TERRAIN_COLOR_MISTY;
            default -> 0xFFFFFFFF;
        };
    }
}
