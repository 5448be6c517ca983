/*
 * On each client tick handleInput reads the keyboard and the first gamepad, turns presses into
 * rising edges against the previous tick's state, and moves selectedTile within the current page.
 * It also clicks the selected tile or leaves the page on the battle screen. The highlight drawn
 * after each battle-screen render and the public query methods all read selectedTile through
 * tileRect, which gives nothing until navigated is set. Leaving the battle screen or turning
 * navigation off clears navigated and lastSelection, so the cursor starts hidden and on tile 0 the
 * next time.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;

import java.util.List;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Keyboard and gamepad navigation in Cobblemon's battle screen. Arrow keys or the left stick/D-pad move a cursor over
 * the general actions (0 Fight, 1 Bag, 2 Switch, 3 Run) or, in the moves selection, over the four move tiles
 * (2x2: 0 and 1 the top row). Enter/Space or A click the selected tile, Backspace or B go back to the general actions
 * from any other page.
 */
@Environment(EnvType.CLIENT)
public class CustomBattleController {

    /**
     * Stick deflection beyond half its range in either direction counts as a press.
     */
    private static final float STICK_DEADZONE = 0.5f;

    /**
     * Index into the current page's tiles; it goes back to 0 whenever the page object changes.
     */
    private static int selectedTile = 0;
    /** Set once a navigation key or button is used in the open battle screen; nothing counts as selected before. */
    private static boolean navigated = false;
    /**
     * Page object from the previous tick, compared by identity to detect a change.
     */
    private static Object lastSelection = null;

    // Previous key/button state (rising edge detection)
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static boolean confirmPressed = false;
    private static boolean backPressed = false;

    public static void init() {
        CobblemonBattleInfoClient.LOGGER.debug("CustomBattleController initialized");

        // While no battle screen is handled, the pressed states keep the values they had on the
        // last handled tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            BattleGUI gui = battleGUI();
            if (gui != null) {
                handleInput(gui);
            } else {
                navigated = false;
                lastSelection = null;
            }
        });

        // A render hook is added to each battle screen as it is set up; the setting is read on
        // every frame, so toggling it takes effect at once.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof BattleGUI) {
                ScreenEvents.afterRender(screen).register((renderScreen, graphics, mouseX, mouseY, tickDelta) -> {
                    if (BattleExtrasConfig.isSelectionHighlightEnabled()) {
                        renderHighlight(graphics);
                    }
                });
            }
        });
    }

    private static void handleInput(BattleGUI gui) {
        // Reset the cursor when the sub-screen (and with it the turn or the battle) changes
        Object selection = gui.getCurrentActionSelection();
        // A new page object, even one of the same type, puts the cursor back on tile 0.
        if (selection != lastSelection) {
            selectedTile = 0;
            lastSelection = selection;
        }

        // Keys are polled directly on the window handle each tick rather than received as events.
        long window = class_310.method_1551().method_22683().method_4490();
        boolean up = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_UP) == GLFW.GLFW_PRESS;
        boolean down = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_DOWN) == GLFW.GLFW_PRESS;
        boolean left = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT) == GLFW.GLFW_PRESS;
        boolean right = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT) == GLFW.GLFW_PRESS;
        boolean confirm = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_ENTER) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_KP_ENTER) == GLFW.GLFW_PRESS;
        boolean back = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_BACKSPACE) == GLFW.GLFW_PRESS;

        // First gamepad: left stick or D-pad (buttons 10-13) move, A (0) confirms, B (1) goes back
        for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
            if (GLFW.glfwJoystickPresent(jid) && GLFW.glfwJoystickIsGamepad(jid)) {
                java.nio.FloatBuffer axes = GLFW.glfwGetJoystickAxes(jid);
                java.nio.ByteBuffer buttons = GLFW.glfwGetJoystickButtons(jid);
                // The capacity checks avoid reading past the end on devices with fewer axes or
                // buttons.
                if (axes != null && axes.capacity() >= 2) {
                    up |= axes.get(1) < -STICK_DEADZONE;
                    down |= axes.get(1) > STICK_DEADZONE;
                    left |= axes.get(0) < -STICK_DEADZONE;
                    right |= axes.get(0) > STICK_DEADZONE;
                }
                if (buttons != null) {
                    confirm |= buttons.capacity() > 0 && buttons.get(0) == GLFW.GLFW_PRESS;
                    back |= buttons.capacity() > 1 && buttons.get(1) == GLFW.GLFW_PRESS;
                    up |= buttons.capacity() > 10 && buttons.get(10) == GLFW.GLFW_PRESS;
                    right |= buttons.capacity() > 11 && buttons.get(11) == GLFW.GLFW_PRESS;
                    down |= buttons.capacity() > 12 && buttons.get(12) == GLFW.GLFW_PRESS;
                    left |= buttons.capacity() > 13 && buttons.get(13) == GLFW.GLFW_PRESS;
                }
                break;
            }
        }

        // A trigger is an input that is down now but was up on the previous tick, so holding a
        // direction moves the cursor only once.
        boolean anyTrigger = (up && !upPressed) || (down && !downPressed) || (left && !leftPressed)
                || (right && !rightPressed) || (confirm && !confirmPressed) || (back && !backPressed);
        // Any trigger, confirm or back included, makes the cursor visible, and it stays visible
        // until the screen closes.
        navigated |= anyTrigger;

        // 2x2 grid: index % 2 is the column, index / 2 the row
        int before = selectedTile;
        // Up clears bit 2 (the row), down sets it, left clears bit 1 (the column) and right sets
        // it: from tile 1, down gives 3 and left then gives 2.
        if (up && !upPressed) selectedTile &= 1;
        if (down && !downPressed) selectedTile |= 2;
        if (left && !leftPressed) selectedTile &= 2;
        if (right && !rightPressed) selectedTile |= 1;
        // A move onto a missing tile is undone. With three moves, down from 1 gives 3, which is
        // not below 3, so the cursor stays on 1; on a page with no counted tiles every move is
        // undone.
        if (selectedTile >= tileCount(selection)) {
            selectedTile = before;
        }
        if (selectedTile != before) {
            CobblemonBattleInfoClient.LOGGER.debug("[BattleController] cursor -> {}", selectedTile);
        }

        // navigated is already set above, so even the first confirm press uses the tile under the
        // cursor; its centre in GUI-scaled units goes to gui.method_25402 with 0.
        if (confirm && !confirmPressed) {
            int[] rect = tileRect();
            if (rect != null) {
                CobblemonBattleInfoClient.LOGGER.debug("[BattleController] CONFIRM tile {} at ({}, {})", selectedTile, rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
                gui.method_25402(rect[0] + rect[2] / 2.0, rect[1] + rect[3] / 2.0, 0);
            }
        }
        // Back is ignored on the general actions page; on any other page
        // changeActionSelection(null) is called.
        if (back && !backPressed && !(selection instanceof BattleGeneralActionSelection)) {
            CobblemonBattleInfoClient.LOGGER.debug("[BattleController] BACK to the general actions");
            gui.changeActionSelection(null);
        }

        // These are stored after all edge checks, so this tick's state becomes the previous state
        // for the next tick.
        upPressed = up;
        downPressed = down;
        leftPressed = left;
        rightPressed = right;
        confirmPressed = confirm;
        backPressed = back;
    }

    /** The open battle screen while navigation is on, or null. */
    private static BattleGUI battleGUI() {
        class_437 screen = class_310.method_1551().field_1755;
        // With navigation disabled in the config this returns null, so the tick handler, tileRect
        // and isTileControllerSelected act as if no battle screen were open.
        return screen instanceof BattleGUI && BattleExtrasConfig.isControllerNavigationEnabled() ? (BattleGUI) screen : null;
    }

    /** How many tiles the page has that the cursor can be on. */
    private static int tileCount(Object selection) {
        if (selection instanceof BattleMoveSelection) return ((BattleMoveSelection) selection).getMoveTiles().size();
        if (selection instanceof BattleGeneralActionSelection) return ((BattleGeneralActionSelection) selection).getTiles().size();
        return 0;
    }

    /** {x, y, width, height} of the selected tile in GUI-scaled pixels, or null when nothing is selected. */
    private static int[] tileRect() {
        BattleGUI gui = battleGUI();
        // Nothing counts as selected before the first navigation input, so no highlight or click
        // position exists yet.
        if (gui == null || !navigated) return null;
        Object selection = gui.getCurrentActionSelection();
        // Guards a page that has shrunk or has no counted tiles, so the lists below are only
        // indexed below their size.
        if (selectedTile >= tileCount(selection)) return null;
        if (selection instanceof BattleMoveSelection) {
            BattleMoveSelection.MoveTile tile = ((BattleMoveSelection) selection).getMoveTiles().get(selectedTile);
            // The move tile's position is truncated to int; its size comes from the constants.
            return new int[] {(int) tile.getX(), (int) tile.getY(), BattleMoveSelection.MOVE_WIDTH, BattleMoveSelection.MOVE_HEIGHT};
        }
        // Only general actions reach this line, because any other page has a tile count of 0 and
        // returned above.
        BattleOptionTile tile = ((BattleGeneralActionSelection) selection).getTiles().get(selectedTile);
        return new int[] {tile.getX(), tile.getY(), BattleOptionTile.OPTION_WIDTH, BattleOptionTile.OPTION_HEIGHT};
    }

    private static void renderHighlight(class_332 graphics) {
        int[] rect = tileRect();
        if (rect == null) return;
        int x = rect[0], y = rect[1], width = rect[2], height = rect[3];
        int color = 0xFFFFFFFF;
        int thickness = 2;
        // Each call takes two corners and a color. The top and bottom strips extend by thickness
        // past both sides to cover the corners, and the side strips span only the tile height; for
        // a tile at (10, 20) sized 50x30 the top strip runs from (8, 18) to (62, 20).
        graphics.method_25294(x - thickness, y - thickness, x + width + thickness, y, color);
        graphics.method_25294(x - thickness, y + height, x + width + thickness, y + height + thickness, color);
        graphics.method_25294(x - thickness, y, x, y + height, color);
        graphics.method_25294(x + width, y, x + width + thickness, y + height, color);
    }

    // ── Used by MoveTileMixin and BattleHudRenderer ──────────────────────────

    public static boolean isTileControllerSelected(Object tile) {
        BattleGUI gui = battleGUI();
        // Compares the given object by identity with the tile under the cursor; false before any
        // navigation or outside the moves page.
        if (gui == null || !navigated || !(gui.getCurrentActionSelection() instanceof BattleMoveSelection)) return false;
        List<BattleMoveSelection.MoveTile> tiles = ((BattleMoveSelection) gui.getCurrentActionSelection()).getMoveTiles();
        return selectedTile < tiles.size() && tiles.get(selectedTile) == tile;
    }

    public static boolean isMovesSelectionActive() {
        // Unlike battleGUI, this ignores the navigation setting and navigated.
        class_437 screen = class_310.method_1551().field_1755;
        return screen instanceof BattleGUI && ((BattleGUI) screen).getCurrentActionSelection() instanceof BattleMoveSelection;
    }

    public static boolean isMouseHoveringAnyMoveTile() {
        class_310 mc = class_310.method_1551();
        if (!isMovesSelectionActive()) return false;
        BattleMoveSelection moves = (BattleMoveSelection) ((BattleGUI) mc.field_1755).getCurrentActionSelection();
        // Mouse coordinates are divided by scale so they compare in the same units as the tile
        // positions.
        double scale = mc.method_22683().method_4495();
        double mouseX = mc.field_1729.method_1603() / scale;
        double mouseY = mc.field_1729.method_1604() / scale;
        for (BattleMoveSelection.MoveTile tile : moves.getMoveTiles()) {
            if (tile.isHovered(mouseX, mouseY)) return true;
        }
        return false;
    }

    public static int[] getSelectedTilePosition() {
        int[] rect = tileRect();
        // Only the x and y of the selected tile, or null under the same conditions as tileRect.
        return rect == null ? null : new int[] {rect[0], rect[1]};
    }

    public static int getSelectedTileIndex() {
        // Gives -1 whenever tileRect would be null, for example before the first navigation input.
        return tileRect() == null ? -1 : selectedTile;
    }
}
