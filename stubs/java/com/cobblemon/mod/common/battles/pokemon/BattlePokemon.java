// Stand-in for Cobblemon's BattlePokemon: a team member in a battle; its HP is the Pokémon's current HP.
package com.cobblemon.mod.common.battles.pokemon;

import java.util.UUID;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class BattlePokemon {
    private final Pokemon originalPokemon;
    private final BattleActor actor;

    public BattlePokemon(Pokemon originalPokemon, BattleActor actor) {
        this.originalPokemon = originalPokemon;
        this.actor = actor;
    }

    public Pokemon getOriginalPokemon() {
        return originalPokemon;
    }

    public BattleActor getActor() {
        return actor;
    }

    public UUID getUuid() {
        return originalPokemon.getUuid();
    }

    /**
     * Reads the original Pokémon, whereas Cobblemon reads effectedPokemon, which can be a copy.
     */
    public int getHealth() {
        return originalPokemon.getCurrentHealth();
    }

    public int getMaxHealth() {
        return originalPokemon.getMaxHealth();
    }
}
