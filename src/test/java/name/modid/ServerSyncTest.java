/*
 * Checks that the server keeps ServerHolder.CURRENT_SERVER in step with servers starting and
 * stopping, and that battle events send TeamBallPayload and FaintRevivePayload packets which show
 * up in TeamBallClientData after a client tick. All tests share one game started by
 * StandInGame.start(). Each battle is ended and followed by a tick in a finally block, so the next
 * test starts with no battle. Payloads are read from received lists: StandInGame.player.received
 * for Steve, and the list found through method_3760().method_14602 for another player's UUID.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokeball.PokeBall;

import name.modid.client.net.TeamBallClientData;
import name.modid.net.ServerHolder;
import name.modid.net.payload.FaintRevivePayload;
import name.modid.net.payload.TeamBallPayload;

import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

class ServerSyncTest {

    @BeforeAll
    static void start() {
        StandInGame.start();
    }

    @Test
    void serverStartAndStopSetAndClearTheServerHolder() {
        // The holder already points at StandInGame.server because the @BeforeAll start ran first.
        assertSame(StandInGame.server, ServerHolder.CURRENT_SERVER);
        MinecraftServer other = new MinecraftServer();
        // Starting a second server replaces the holder's value, so the holder tracks the most
        // recently started server.
        other.start();
        assertSame(other, ServerHolder.CURRENT_SERVER);
        other.stop();
        // Stopping clears the holder to null rather than restoring the server that was there
        // before.
        assertNull(ServerHolder.CURRENT_SERVER);
        // Restarts the shared server so later tests, in whatever order they run, find the holder
        // pointing at it again.
        StandInGame.server.start();
        assertSame(StandInGame.server, ServerHolder.CURRENT_SERVER);
    }

    @Test
    void battleStartSendsEveryTeamToEachPlayerAndNoneToNpcs() {
        // Cleared so the counts below include only payloads sent when this battle starts.
        StandInGame.player.received.clear();
        PokemonBattle battle = StandInGame.battle(ActorType.PLAYER);
        try {
            BattleActor alex = battle.getSide2().get(0);
            List<class_8710> toAlex = StandInGame.server.method_3760().method_14602(alex.getUuid()).received;
            // Two payloads reach the PLAYER opponent, one team per side.
            assertEquals(2, toAlex.size());
            List<TeamBallPayload> toSteve = teams(StandInGame.player.received);
            // Steve also gets both teams; teams() drops any other payload kinds from his list.
            assertEquals(2, toSteve.size());
            // Payloads are applied to TeamBallClientData only on a client tick, so the checks
            // below need this tick.
            StandInGame.tick();
            assertTrue(TeamBallClientData.hasData(StandInGame.PLAYER_UUID));
            assertEquals("poke_ball", TeamBallClientData.getBallName(alex.getUuid(), 0));
        } finally {
            battle.end();
            StandInGame.tick();
        }

        StandInGame.player.received.clear();
        PokemonBattle npc = StandInGame.battle(ActorType.NPC);
        try {
            assertEquals(2, teams(StandInGame.player.received).size());
            // An NPC opponent has no entry from method_14602, yet Steve still receives both teams.
            assertNull(StandInGame.server.method_3760().method_14602(npc.getSide2().get(0).getUuid()));
        } finally {
            npc.end();
            StandInGame.tick();
        }
    }

    @Test
    void caughtBallAndKnockedOutSlotsReachTheClient() {
        PokemonBattle battle = StandInGame.battle(ActorType.NPC);
        try {
            BattleActor joey = battle.getSide2().get(0);
            joey.getPokemonList().get(0).getOriginalPokemon().setCaughtBall(new PokeBall("great_ball"));
            joey.getPokemonList().get(0).getOriginalPokemon().setCurrentHealth(0);
            // battle.start() runs after the ball and health are changed, so the teams sent at
            // start carry great_ball and a fainted slot 0.
            battle.start();
            StandInGame.tick();
            assertEquals("great_ball", TeamBallClientData.getBallName(joey.getUuid(), 0));
            assertTrue(TeamBallClientData.isFainted(joey.getUuid(), 0));
        } finally {
            battle.end();
            StandInGame.tick();
        }
    }

    @Test
    void faintAndReviveFlipTheSlotAndOtherHealsSendNothing() {
        PokemonBattle battle = StandInGame.battle(ActorType.NPC);
        try {
            BattleActor joey = battle.getSide2().get(0);
            BattlePokemon squirtle = joey.getPokemonList().get(0);
            // Cleared after the battle is created, so index 0 below is the faint payload and not a
            // team payload.
            StandInGame.player.received.clear();

            battle.faint(squirtle);
            StandInGame.tick();
            // The payload holds the actor UUID as a string, slot index 0 and true for fainted.
            assertEquals(new FaintRevivePayload(joey.getUuid().toString(), 0, true), StandInGame.player.received.get(0));
            assertTrue(TeamBallClientData.isFainted(joey.getUuid(), 0));

            battle.heal(joey, new BattleMessage("|-heal|p2a: " + squirtle.getUuid() + "|30/55|[from] potion"));
            // A potion heal adds nothing: the list still holds only the faint payload.
            assertEquals(1, StandInGame.player.received.size());

            battle.heal(joey, new BattleMessage("|-heal|p2a: " + squirtle.getUuid() + "|30/55|[from] revive"));
            StandInGame.tick();
            // A heal "[from] revive" sends a second payload with false, and the slot reads as not
            // fainted again.
            assertEquals(new FaintRevivePayload(joey.getUuid().toString(), 0, false), StandInGame.player.received.get(1));
            assertFalse(TeamBallClientData.isFainted(joey.getUuid(), 0));
        } finally {
            battle.end();
            StandInGame.tick();
        }
    }

    private static List<TeamBallPayload> teams(List<class_8710> payloads) {
        // Keeps only TeamBallPayload instances, in the order they were received.
        return payloads.stream().filter(TeamBallPayload.class::isInstance).map(TeamBallPayload.class::cast).toList();
    }
}
