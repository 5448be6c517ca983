// Stand-in for Cobblemon's HealInstruction: "|-heal|<side>: <pokemon uuid>|<hp>/<max>|..." sets that Pokémon's HP.
package com.cobblemon.mod.common.battles.interpreter.instructions;

import java.util.UUID;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class HealInstruction {
    private final BattleMessage privateMessage;
    private final BattleActor actor;

    public HealInstruction(BattleActor actor, BattleMessage privateMessage) {
        this.actor = actor;
        this.privateMessage = privateMessage;
    }

    /** Argument 0 names the Pokémon ("p1a: <uuid>"), argument 1 its new HP ("50/100"); without an HP nothing changes. */
    public void invoke(PokemonBattle battle) {
        String who = privateMessage.argumentAt(0);
        String hp = privateMessage.argumentAt(1);
        if (who == null || hp == null || !who.contains(":") || !hp.trim().matches("\\d+(/\\d+)?")) {
            return;
        }
        UUID uuid;
        try {
            uuid = UUID.fromString(who.substring(who.indexOf(':') + 1).trim());
        } catch (IllegalArgumentException e) {
            return;
        }
        for (BattlePokemon pokemon : actor.getPokemonList()) {
            if (pokemon.getUuid().equals(uuid)) {
                pokemon.getOriginalPokemon().setCurrentHealth(Integer.parseInt(hp.trim().split("/")[0]));
            }
        }
    }
}
