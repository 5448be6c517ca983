// Stand-in for Cobblemon's PokemonEntity: a Pokémon in the world, with the id of the battle it is in (or null).
package com.cobblemon.mod.common.entity.pokemon;

import java.util.UUID;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1309;

public class PokemonEntity extends class_1309 {
    private final Pokemon pokemon;
    private UUID battleId;

    public PokemonEntity(Pokemon pokemon) {
        this.pokemon = pokemon;
        this.name = pokemon.getSpecies().getTranslatedName();
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    /** The battle this Pokémon is sent out in, or null. */
    public UUID getBattleId() {
        return battleId;
    }

    public void setBattleId(UUID battleId) {
        this.battleId = battleId;
    }
}
