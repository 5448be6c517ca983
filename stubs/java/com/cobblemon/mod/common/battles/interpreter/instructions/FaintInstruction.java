// Stand-in for Cobblemon's FaintInstruction: a Pokémon's HP drops to 0.
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class FaintInstruction {
    private final BattlePokemon faintingPokemon;

    public FaintInstruction(BattlePokemon faintingPokemon) {
        this.faintingPokemon = faintingPokemon;
    }

    public void invoke(PokemonBattle battle) {
        // Only sets HP to 0, whereas Cobblemon's instruction also posts a faint line to the battle
        // log.
        faintingPokemon.getOriginalPokemon().setCurrentHealth(0);
    }
}
