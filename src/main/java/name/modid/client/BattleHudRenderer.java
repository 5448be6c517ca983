/*
 * Draws a battle panel at the top-left of the HUD each frame from the data CobblemonAdapter
 * returns. With no battle it draws only a translucent box. Otherwise it shows the enemy name, an
 * optional types line and one row per move, coloured by effectiveness, with
 * CustomBattleController's selected index highlighted. register() attaches one renderer to
 * HudRenderCallback, and every Throwable is caught so a failure ends only the current frame's
 * drawing.
 */
package name.modid.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class BattleHudRenderer {

    public void render(class_332 gui, class_9779 tickDelta) {
        try {
            // A new adapter is built on every call, and a null result means there is no battle to
            // show.
            CobblemonAdapter adapter = new CobblemonAdapter();
            CobblemonAdapter.BattleInfo info = adapter.getActiveBattleInfo();
            if (info == null) {
                // No active battle: render an empty placeholder panel
                int x0 = 8;
                int y0 = 8;
                int w = 160;
                // The height 52 equals what the panel height formula gives for zero moves, so the
                // empty box matches a battle panel with no moves.
                int h = 52;
                gui.method_25294(x0 - 2, y0 - 2, x0 + w, y0 + h, 0x80000000);
                return;
            }

            // Panel background
            int x = 8;
            int y = 8;
            int movesCount = info.moves == null ? 0 : info.moves.size();
            // A 32 header, 12 per move row with at least one row, and 8 of padding. Four moves
            // give 32 + 48 + 8 = 88.
            int height = 32 + Math.max(1, movesCount) * 12 + 8;
            int width = 200;
            gui.method_25294(x - 2, y - 2, x + width, y + height, 0x80000000);

            // Title
            try {
                // Each text draw has its own try, so one failing line leaves the rest of the panel
                // drawn.
                String enemyName = info.enemyName == null ? "" : info.enemyName;
                gui.method_25303(class_310.method_1551().field_1772, enemyName, x + 6, y + 6, 0xFFFFFF);
            } catch (Throwable ignored) {}

            // Types line (render only when present)
            if (info.enemyTypes != null && !info.enemyTypes.isEmpty()) {
                String typesLine = String.join(", ", info.enemyTypes);
                try {
                    gui.method_25303(class_310.method_1551().field_1772, typesLine, x + 6, y + 18, 0xAAAAAA);
                } catch (Throwable ignored) {}
            }

            int movesStartY = y + 32;
            int idx = 0;
            // Index of the highlighted row; a value outside 0 to moves - 1 highlights nothing.
            int selected = CustomBattleController.getSelectedTileIndex();
            for (CobblemonAdapter.MoveInfo m : info.moves) {
                int rowY = movesStartY + (idx * 12);
                // highlight by effectiveness
                int color = 0xFFFFFF; // neutral white
                // 2.0 and above turns red, and below 1.0 (0.5, 0.25 or 0) turns blue. Exactly 1.0,
                // or anything between 1.0 and 2.0, stays white.
                if (m.effectiveness >= 2.0) color = 0xFF5555; // super effective
                else if (m.effectiveness < 1.0) color = 0xAAAAFF; // not very

                // draw selected background if this is the selected move
                if (idx == selected) {
                    int highlight = 0x40FFFFFF; // semi-transparent white
                    gui.method_25294(x + 2, rowY - 1, x + width - 6, rowY + 10, highlight);
                }

                // A move at 0.5 gets " (0.5x)"; with one decimal place, 0.25 shows as 0.3.
                String label = (m.name == null ? "" : m.name) + String.format(" (%.1fx)", m.effectiveness);
                try {
                    gui.method_25303(class_310.method_1551().field_1772, label, x + 10, rowY + 1, color);
                } catch (Throwable t) {
                }
                idx++;
            }
        } catch (Throwable ignored) {
        }
    }

    public static void register() {
        // One renderer instance serves every frame, and each call to register adds another
        // callback.
        BattleHudRenderer r = new BattleHudRenderer();
        HudRenderCallback.EVENT.register((gui, tickDelta) -> {
            r.render(gui, tickDelta);
        });
    }
}
