/*
 * Drives the battle screen with key taps and checks controller navigation, which draws a white bar
 * over the selected tile. Arrows move over the general action tiles and the move tiles, and Return
 * picks. BackSpace goes back from the move list and from the forfeit confirmation. With the option
 * off, Return no longer acts and no bar is drawn. Each check renders a new frame and searches its
 * recorded fill operations.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.ForfeitConfirmationSelection;

import name.modid.Keys;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

class CustomBattleControllerTest {

    @BeforeAll
    static void start() {
        StandInGame.start();
    }

    /** Whether the frame has the white highlight bar along the top of the tile at (x, y), w wide. */
    private static boolean framed(int x, int y, int w) {
        // framed wants a fill 2 pixels outside the tile on the left, right and top, ending at the
        // tile's top edge. For the 90-wide tile at (12,155), that is a fill from (10,153) to
        // (104,155).
        class_332 frame = StandInGame.frame();
        return frame.ops.stream().anyMatch(op -> op.kind.equals("fill") && op.color == 0xFFFFFFFF
                && op.x == x - 2 && op.y == y - 2 && op.x2 == x + w + 2 && op.y2 == y);
    }

    @Test
    void arrowsMoveOverActionsAndMovesConfirmPicksAndBackReturns() {
        PokemonBattle battle = StandInGame.battle(ActorType.NPC);
        BattleGUI gui = (BattleGUI) StandInGame.client.field_1755;
        try {
            // One tick first, so the battle screen is set up before any key arrives.
            StandInGame.tick();
            // Down then Right is expected to land on the bottom-right tile, Run, at (105,184).
            Keys.tap("Down", 264);
            Keys.tap("Right", 262);
            assertTrue(framed(105, 184, 90), "Run highlighted");
            Keys.tap("Up", 265);
            Keys.tap("Left", 263);
            assertTrue(framed(12, 155, 90), "Fight highlighted");
            // Return on Fight swaps the current selection to the move list.
            Keys.tap("Return", 257);
            BattleMoveSelection moves = assertInstanceOf(BattleMoveSelection.class, gui.getCurrentActionSelection());

            Keys.tap("Right", 262);
            Keys.tap("Down", 264);
            // After Right and Down the bar sits on the fourth move tile, index 3 in the tile list.
            BattleMoveSelection.MoveTile thunderWave = moves.getMoveTiles().get(3);
            assertTrue(framed((int) thunderWave.getX(), (int) thunderWave.getY(), BattleMoveSelection.MOVE_WIDTH), "Thunder Wave highlighted");
            Keys.tap("Return", 257);
            // Confirming sends a move response, which the battle records under the name
            // thunderwave.
            assertEquals("thunderwave", ((MoveActionResponse) battle.getResponses().get(0)).getMoveName());

            // A second Return must leave the move list open; the final size check confirms it
            // added no response.
            Keys.tap("Return", 257);
            assertInstanceOf(BattleMoveSelection.class, gui.getCurrentActionSelection());
            Keys.tap("BackSpace", 259);
            assertInstanceOf(BattleGeneralActionSelection.class, gui.getCurrentActionSelection());

            // In this NPC battle, Run with Return opens the forfeit confirmation rather than
            // ending the battle.
            Keys.tap("Down", 264);
            Keys.tap("Right", 262);
            Keys.tap("Return", 257);
            assertInstanceOf(ForfeitConfirmationSelection.class, gui.getCurrentActionSelection());
            Keys.tap("BackSpace", 259);
            assertInstanceOf(BattleGeneralActionSelection.class, gui.getCurrentActionSelection());

            // With navigation off, Return must not open Fight and no bar is drawn. The response
            // list still holds only the one move.
            BattleExtrasConfig.get().enableControllerNavigation = false;
            Keys.tap("Return", 257);
            assertInstanceOf(BattleGeneralActionSelection.class, gui.getCurrentActionSelection());
            assertFalse(framed(12, 155, 90), "no highlight with navigation off");
            assertEquals(1, battle.getResponses().size());
        } finally {
            // The option is restored and the battle ended before a tick, so the next test starts
            // from the shared client without a battle screen.
            BattleExtrasConfig.get().enableControllerNavigation = true;
            battle.end();
            StandInGame.tick();
        }
    }
}
