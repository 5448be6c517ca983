/*
 * Intercepts key presses on every screen and, only when the screen's runtime class name contains
 * "BattleGUI", reports the four arrow keys and Tab as handled so that screen never receives them.
 * Other keys, and every key on other screens, reach the original handler unchanged. The remaining
 * static helpers keep one shared index into a 2x2 grid of battle option tiles (0 and 1 on the top
 * row, 2 and 3 below). They move that index between neighbouring tiles and compute the centre of
 * the selected tile from the screen's layout fields. They can also read a controller button's
 * state through Midnight Controls, found by reflection.
 */
package name.modid.mixin.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keyboard handling for the battle GUI: swallows the arrow and tab keys while it is open.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public abstract class BattleGUIKeyboardMixin {

    static {
        // The logging call is wrapped so that a failure here cannot make class initialisation
        // fail.
        try { CobblemonBattleInfoClient.LOGGER.debug("[ControllerMixin] BattleGUIKeyboardMixin loaded"); } catch (Throwable ignored) {}
    }

    /**
     * Static, so one index is shared by every screen instance; index i sits at row i / 2 and
     * column i % 2 of the option grid.
     */
    @Unique private static int selectedButton = 0; // 0=Fight, 1=Bag, 2=Switch, 3=Run
    @Unique private static boolean wasInBattle = false;
    
    // Size of Cobblemon's battle option tiles
    @Unique private static final int BUTTON_WIDTH = 71;
    @Unique private static final int BUTTON_HEIGHT = 23;

    /**
     * Targets the screen's key handler that takes three ints and returns a boolean; injecting at
     * HEAD with cancellable lets this code answer before the original body runs.
     */
    @Inject(method = "method_25404(III)Z", at = @At("HEAD"), cancellable = true)
    private void onKeyPressed(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        class_437 self = (class_437) (Object) this;
        // A substring match on the runtime class name, so any class whose name contains
        // "BattleGUI" is affected; every other screen returns here with default key handling.
        if (!self.getClass().getName().contains("BattleGUI")) {
            return;
        }
        if (keyCode == 265 || keyCode == 264 || keyCode == 263 || keyCode == 262 || keyCode == 258) { // Up=265, Down=264, Left=263, Right=262, Tab=258
            // Setting the return value cancels the original handler, so these five keys count as
            // consumed and trigger nothing else on the battle screen.
            cir.setReturnValue(true);
            return;
        }
    }

    @Unique
    private static void navigateUp() {
        // Moves from the bottom row to the tile directly above (2 to 0, 3 to 1); a top-row index
        // stays where it is.
        if (selectedButton == 2) selectedButton = 0;
        else if (selectedButton == 3) selectedButton = 1;
        CobblemonBattleInfoClient.LOGGER.debug("[Controller] UP -> {}", getButtonName(selectedButton));
    }

    @Unique
    private static void navigateDown() {
        // Moves from the top row to the tile directly below (0 to 2, 1 to 3); a bottom-row index
        // is left unchanged.
        if (selectedButton == 0) selectedButton = 2;
        else if (selectedButton == 1) selectedButton = 3;
        CobblemonBattleInfoClient.LOGGER.debug("[Controller] DOWN -> {}", getButtonName(selectedButton));
    }

    @Unique
    private static void navigateLeft() {
        // Moves from the right column to its left neighbour (1 to 0, 3 to 2); left-column indices
        // do not wrap around.
        if (selectedButton == 1) selectedButton = 0;
        else if (selectedButton == 3) selectedButton = 2;
        CobblemonBattleInfoClient.LOGGER.debug("[Controller] LEFT -> {}", getButtonName(selectedButton));
    }

    @Unique
    private static void navigateRight() {
        // Moves from the left column to its right neighbour (0 to 1, 2 to 3); right-column indices
        // stay put.
        if (selectedButton == 0) selectedButton = 1;
        else if (selectedButton == 2) selectedButton = 3;
        CobblemonBattleInfoClient.LOGGER.debug("[Controller] RIGHT -> {}", getButtonName(selectedButton));
    }

    @Unique
    private static void moveMouseToButton(class_437 gui) {
        try {
            // Layout values are read from the screen's own fields when present; the literals are
            // the fallbacks used when a field is missing or not an Integer.
            int rootX = getFieldInt(gui, "OPTION_ROOT_X", 32);
            int verticalOffset = getFieldInt(gui, "OPTION_VERTICAL_OFFSET", 19);
            int horizontalSpacing = getFieldInt(gui, "OPTION_HORIZONTAL_SPACING", 4);
            int verticalSpacing = getFieldInt(gui, "OPTION_VERTICAL_SPACING", 4);
            int screenHeight = class_310.method_1551().method_22683().method_4502();
            
            // Example: selectedButton 3 gives row 1 and column 1; selectedButton 0 gives row 0 and
            // column 0.
            int row = selectedButton / 2;
            int col = selectedButton % 2;
            
                        // Center of the selected tile in the 2x2 option grid
                        int x = rootX + col * (BUTTON_WIDTH + horizontalSpacing) + BUTTON_WIDTH / 2;
                        // Rows are placed upward from the bottom edge, so row 0 sits one tile
                        // height plus spacing above row 1. With the fallbacks and a screen height
                        // of 240, tile 0 gives x = 32 + 0 + 35 = 67 and y = 240 - 19 - 27 - 11 =
                        // 183. Tile 3 gives x = 32 + 75 + 35 = 142 and y = 240 - 19 - 0 - 11 =
                        // 210.
                        int y = screenHeight - verticalOffset - (1 - row) * (BUTTON_HEIGHT + verticalSpacing) - BUTTON_HEIGHT / 2;
                        // The computed centre is handed to the screen's pointer method; any
                        // exception from the lookups or the call is swallowed.
                        gui.method_16014(x, y);
            
        } catch (Throwable ignored) {}
    }

    @Unique
    private static void activateButton(class_437 gui) {
        try {
            int rootX = getFieldInt(gui, "OPTION_ROOT_X", 32);
            int verticalOffset = getFieldInt(gui, "OPTION_VERTICAL_OFFSET", 19);
            int horizontalSpacing = getFieldInt(gui, "OPTION_HORIZONTAL_SPACING", 4);
            int verticalSpacing = getFieldInt(gui, "OPTION_VERTICAL_SPACING", 4);
            int screenHeight = class_310.method_1551().method_22683().method_4502();
            
            int row = selectedButton / 2;
            int col = selectedButton % 2;
                    int x = rootX + col * (BUTTON_WIDTH + horizontalSpacing) + BUTTON_WIDTH / 2;
                    int y = screenHeight - verticalOffset - (1 - row) * (BUTTON_HEIGHT + verticalSpacing) - BUTTON_HEIGHT / 2;

                    CobblemonBattleInfoClient.LOGGER.debug("[Controller] ACTIVATE {} at ({}, {})", getButtonName(selectedButton), x, y);
            // Sends a click at the same centre used by moveMouseToButton, with button 0. Unlike
            // that method, a failure here is logged as an error.
            gui.method_25402(x, y, 0);
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[Controller] Failed to activate button", t);
        }
    }

    @Unique
    private static String getButtonName(int index) {
        // Labels are used only in log output; any index outside 0 to 3 is logged as "Unknown".
        switch (index) {
            case 0: return "Fight";
            case 1: return "Bag";
            case 2: return "Switch";
            case 3: return "Run";
            default: return "Unknown";
        }
    }

    @Unique
    private static int getFieldInt(Object obj, String fieldName, int defaultValue) {
        try {
            // getDeclaredField only sees fields declared on the exact runtime class, so an
            // inherited field, a missing one or a non-Integer value all yield defaultValue.
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object val = field.get(obj);
            if (val instanceof Integer) {
                return (Integer) val;
            }
        } catch (Throwable ignored) {}
        return defaultValue;
    }

    @Unique
    private static boolean isControllerButtonPressed(String buttonName) {
        try {
            // Midnight Controls classes are resolved by name at call time. A missing class, an
            // unknown button name or a null result all end in the catch and return false.
            Class<?> imClazz = Class.forName("eu.midnightdust.midnightcontrols.client.controller.InputManager");
            Class<?> cbClazz = Class.forName("eu.midnightdust.midnightcontrols.client.enums.ControllerButton");
            Method valueOf = cbClazz.getMethod("valueOf", String.class);
            Object enumInstance = valueOf.invoke(null, buttonName);
            Method method = imClazz.getMethod("isButtonPressed", cbClazz);
            return (Boolean) method.invoke(null, enumInstance);
        } catch (Throwable t) {
            return false;
        }
    }
}
