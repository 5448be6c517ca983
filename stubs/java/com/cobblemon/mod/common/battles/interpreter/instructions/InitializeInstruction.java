// Stand-in for Cobblemon's InitializeInstruction: starts the battle; the client's player (if an actor) gets the battle and its screen.
package com.cobblemon.mod.common.battles.interpreter.instructions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_310;

public class InitializeInstruction {
    public InitializeInstruction() {
    }

    public void invoke(PokemonBattle battle) {
        // Applied straight to the client here, whereas Cobblemon's server sends each player an
        // initialize packet and the client opens the battle screen when that packet arrives.
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return;
        }
        UUID viewer = client.field_1724.method_5667();
        boolean onSide1 = hasActor(battle.getSide1(), viewer);
        if (!onSide1 && !hasActor(battle.getSide2(), viewer)) {
            return;
        }
        List<BattleActor> own = onSide1 ? battle.getSide1() : battle.getSide2();
        List<BattleActor> other = onSide1 ? battle.getSide2() : battle.getSide1();
        List<ClientBattleActor> ownActors = new ArrayList<>();
        SingleActionRequest request = null;
        for (BattleActor actor : own) {
            ClientBattleActor view = clientActor(actor, viewer);
            ownActors.add(view);
            BattlePokemon active = actor.getActivePokemon();
            if (actor.getUuid().equals(viewer) && active != null) {
                request = new SingleActionRequest(view.getActivePokemon().get(0), active.getOriginalPokemon().getMoveSet());
            }
        }
        List<ClientBattleActor> otherActors = new ArrayList<>();
        for (BattleActor actor : other) {
            otherActors.add(clientActor(actor, viewer));
        }
        ClientBattle clientBattle = new ClientBattle(battle.getBattleId(), new ClientBattleSide(ownActors),
                new ClientBattleSide(otherActors), request);
        CobblemonClient.INSTANCE.setBattle(clientBattle);
        client.method_1507(new BattleGUI());
    }

    private static boolean hasActor(List<BattleActor> side, UUID uuid) {
        for (BattleActor actor : side) {
            if (actor.getUuid().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /** The client's view of an actor: its team and its active Pokémon (exact HP for the viewer's own, a ratio for others). */
    private static ClientBattleActor clientActor(BattleActor actor, UUID viewer) {
        List<Pokemon> team = new ArrayList<>();
        for (BattlePokemon member : actor.getPokemonList()) {
            team.add(member.getOriginalPokemon());
        }
        ClientBattleActor view = new ClientBattleActor(actor.getUuid(), actor.getName(), actor.getType(), team);
        BattlePokemon active = actor.getActivePokemon();
        if (active != null) {
            boolean hpFlat = actor.getUuid().equals(viewer);
            view.getActivePokemon().add(new ActiveClientBattlePokemon(view,
                    new ClientBattlePokemon(active.getOriginalPokemon(), hpFlat)));
        }
        return view;
    }
}
