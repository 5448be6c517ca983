/*
 * Checks the move tooltip on the battle move list. It follows the keyboard-selected tile while the
 * pointer is away from the tiles, and switches to the hovered tile when the pointer is over one.
 * It is not drawn once enableMoveTooltips is off. Text x positions show each tooltip line starts
 * 12 + 4 pixels right of its base x.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;

import name.modid.Keys;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

class MoveTooltipTest {

    @BeforeAll
    static void start() {
        StandInGame.start();
    }

    /** Moves the mouse to a GUI-scaled point, as the window's cursor callback reports it. */
    private static void mouse(double x, double y) {
        // The callback takes window pixels, so each GUI point is doubled, which assumes a GUI
        // scale of 2.
        StandInGame.client.field_1729.onCursorPos(StandInGame.client.method_22683().method_4490(), x * 2, y * 2);
    }

    @Test
    void hoveredOrSelectedMoveTileShowsItsTooltip() {
        PokemonBattle battle = StandInGame.battle(ActorType.NPC);
        try {
            StandInGame.tick();
            StandInGame.client.field_1729.click(57, 168); // Fight
            Keys.tap("Down", 264); // Quick Attack, bottom left; the click's own pointer events arrive before the key
            // The pointer moves far from the tiles, so only the keyboard selection decides the
            // tooltip. Its first line starts at x 8 + 12 + 4 = 24.
            mouse(400, 10);
            assertEquals(8 + 12 + 4, StandInGame.frame().findText("Normal | Physical").x);

            mouse(57, 168); // Thunderbolt, top left
            class_332 frame = StandInGame.frame();
            // Each line must start at the hover x of 57 plus 12 + 4, which is 73. The
            // keyboard-selected tile's tooltip must then be gone.
            for (String line : new String[] {"Thunderbolt", "Electric | Special", "Power: 90", "Accuracy: 100%", "PP: 15/15", "Effect: 10% Paralyze", "Super effective"}) {
                assertTrue(frame.texts().stream().anyMatch(op -> op.text.equals(line) && op.x == 57 + 12 + 4), line);
            }
            assertNull(frame.findText("Normal | Physical"));

            BattleExtrasConfig.get().enableMoveTooltips = false;
            assertNull(StandInGame.frame().findText("Electric | Special"));
        } finally {
            BattleExtrasConfig.get().enableMoveTooltips = true;
            // The pointer goes back to the corner, so no later test starts with a tile hovered.
            mouse(0, 0);
            battle.end();
            StandInGame.tick();
        }
    }
}
