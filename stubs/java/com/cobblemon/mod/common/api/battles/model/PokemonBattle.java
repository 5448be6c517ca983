// Stand-in for Cobblemon's PokemonBattle: a server battle of two sides, driven by instructions like Cobblemon's interpreter.
package com.cobblemon.mod.common.api.battles.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.ForfeitActionResponse;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.interpreter.instructions.FaintInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.HealInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.InitializeInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public class PokemonBattle {
    /** Width Cobblemon's client wraps battle messages to before adding them to the queue. */
    public static final int MESSAGE_WIDTH = 200;

    private final UUID battleId = UUID.randomUUID();
    private final List<BattleActor> side1;
    private final List<BattleActor> side2;
    private final List<Object> responses = new ArrayList<>();
    private boolean ended;

    public PokemonBattle(List<BattleActor> side1, List<BattleActor> side2) {
        this.side1 = List.copyOf(side1);
        this.side2 = List.copyOf(side2);
    }

    public UUID getBattleId() {
        return battleId;
    }

    public List<BattleActor> getSide1() {
        return side1;
    }

    public List<BattleActor> getSide2() {
        return side2;
    }

    /** Side 1's actors, then side 2's. */
    public Iterable<BattleActor> getActors() {
        List<BattleActor> all = new ArrayList<>(side1);
        all.addAll(side2);
        return all;
    }

    /** Registers the battle and runs the initialize instruction (which opens the battle on a player's client). */
    public void start() {
        BattleRegistry.register(this);
        new InitializeInstruction().invoke(this);
    }

    /** One battle-log line to each player actor's client, added there as Cobblemon's client adds it. */
    public void message(class_2561 text) {
        ClientBattle view = clientView();
        if (view != null) {
            view.getMessages().add(class_310.method_1551().field_1772.method_1728(text, MESSAGE_WIDTH));
        }
    }

    public void faint(BattlePokemon pokemon) {
        new FaintInstruction(pokemon).invoke(this);
    }

    /** A heal of one of actor's Pokémon, e.g. new BattleMessage("|-heal|p1a: <uuid>|50/100|[from] revive"). */
    public void heal(BattleActor actor, BattleMessage privateMessage) {
        new HealInstruction(actor, privateMessage).invoke(this);
    }

    /**
     * The actions a player sent (BattleSelectActionsPacket). A forfeit ends the battle;
     * a move of the actor's active Pokémon that has PP left costs one PP and is recorded.
     */
    public void respond(UUID actorUuid, List<?> actions) {
        BattleActor actor = null;
        for (BattleActor candidate : getActors()) {
            if (candidate.getUuid().equals(actorUuid)) {
                actor = candidate;
            }
        }
        if (actor == null || ended) {
            return;
        }
        for (Object action : actions) {
            if (action instanceof ForfeitActionResponse) {
                responses.add(action);
                end();
                return;
            }
            if (action instanceof MoveActionResponse move) {
                BattlePokemon active = actor.getActivePokemon();
                for (InBattleMove known : active == null ? List.<InBattleMove>of() : active.getOriginalPokemon().getMoveSet()) {
                    if (known.getTemplate().getName().equals(move.getMoveName()) && known.getPp() > 0) {
                        known.setPp(known.getPp() - 1);
                        responses.add(action);
                        break;
                    }
                }
            }
        }
    }

    /** Every accepted action, in order (ForfeitActionResponse, MoveActionResponse). */
    public List<Object> getResponses() {
        return responses;
    }

    public boolean isEnded() {
        return ended;
    }

    /** Ends the battle; a client showing it drops its battle and closes the battle screen. */
    public void end() {
        if (ended) {
            return;
        }
        ended = true;
        BattleRegistry.unregister(this);
        ClientBattle view = clientView();
        if (view != null) {
            CobblemonClient.INSTANCE.setBattle(null);
            class_310 client = class_310.method_1551();
            if (client.field_1755 instanceof BattleGUI) {
                client.method_1507(null);
            }
        }
    }

    /** The client's battle if the client is showing this one. */
    private ClientBattle clientView() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        return battle != null && battle.getBattleId().equals(battleId) && class_310.method_1551() != null ? battle : null;
    }
}
