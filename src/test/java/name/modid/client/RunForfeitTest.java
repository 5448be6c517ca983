/*
 * Checks what clicking Run does for each kind of battle. A wild battle is forfeited at once. A
 * player battle first opens a confirm dialog, where No keeps the battle going and Yes forfeits it.
 * An NPC battle opens the forfeit confirmation subscreen unless enableInstantNPCForfeit is on, in
 * which case it is forfeited at once too. Each forfeit must end the battle with exactly one
 * ForfeitActionResponse and leave no screen open.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.battles.ForfeitActionResponse;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.ForfeitConfirmationSelection;

import net.minecraft.class_410;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

class RunForfeitTest {

    @BeforeAll
    static void start() {
        StandInGame.start();
    }

    /** Clicks the Run tile (bottom right of the general actions) and lets queued screen changes happen. */
    private static void clickRun() {
        // The point (150, 197) lies in the Run tile. The tick lets any screen change queued by the
        // click take effect.
        StandInGame.client.field_1729.click(150, 197);
        StandInGame.tick();
    }

    /** The battle was forfeited once, and no battle screen is left open. */
    private static void assertForfeited(PokemonBattle battle) {
        assertTrue(battle.isEnded());
        assertEquals(1, battle.getResponses().size());
        assertInstanceOf(ForfeitActionResponse.class, battle.getResponses().get(0));
        assertNull(StandInGame.client.field_1755);
    }

    @Test
    void runForfeitsWildAtOnceAsksAgainstPlayersAndLeavesNpcToCobblemon() {
        BattleExtrasConfig config = BattleExtrasConfig.get();
        PokemonBattle wild = StandInGame.battle(ActorType.WILD);
        PokemonBattle pvp = null;
        PokemonBattle npc = null;
        try {
            StandInGame.tick();
            clickRun();
            assertForfeited(wild);

            pvp = StandInGame.battle(ActorType.PLAYER);
            StandInGame.tick();
            clickRun();
            assertInstanceOf(class_410.class, StandInGame.client.field_1755);
            // No must leave the battle running with no response sent.
            StandInGame.client.field_1729.click(293, 146); // No
            assertFalse(pvp.isEnded());
            assertTrue(pvp.getResponses().isEmpty());
            // A new battle screen is opened so Run can be clicked a second time.
            StandInGame.client.method_1507(new BattleGUI());
            clickRun();
            assertFalse(pvp.isEnded());
            StandInGame.client.field_1729.click(133, 146); // Yes
            assertForfeited(pvp);

            config.enableInstantNPCForfeit = false;
            npc = StandInGame.battle(ActorType.NPC);
            StandInGame.tick();
            clickRun();
            assertFalse(npc.isEnded());
            // With the option off, the NPC battle goes to the forfeit confirmation subscreen
            // instead of ending.
            assertInstanceOf(ForfeitConfirmationSelection.class, ((BattleGUI) StandInGame.client.field_1755).getCurrentActionSelection());

            config.enableInstantNPCForfeit = true;
            ((BattleGUI) StandInGame.client.field_1755).changeActionSelection(null);
            clickRun();
            assertForfeited(npc);
        } finally {
            // The option goes back to false and every battle created is ended; end returns at once
            // for any battle already ended.
            config.enableInstantNPCForfeit = false;
            for (PokemonBattle battle : new PokemonBattle[] {wild, pvp, npc}) {
                if (battle != null) {
                    battle.end();
                }
            }
            StandInGame.client.method_1507(null);
            StandInGame.tick();
        }
    }
}
