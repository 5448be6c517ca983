// Stand-in for Cobblemon's ClientBattlePokemon: a battling Pokémon as the client sees it (read live from the Pokemon).
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

public class ClientBattlePokemon {
    private final Pokemon pokemon;
    private final boolean hpFlat;

    /** hpFlat: the client knows the exact HP (its own Pokémon); otherwise getHpValue is the HP share 0..1. */
    public ClientBattlePokemon(Pokemon pokemon, boolean hpFlat) {
        this.pokemon = pokemon;
        this.hpFlat = hpFlat;
    }

    public Species getSpecies() {
        return pokemon.getSpecies();
    }

    public PokemonProperties getProperties() {
        return new PokemonProperties(pokemon.getSpecies(), pokemon.getForm().getName(), pokemon.getLevel());
    }

    public float getHpValue() {
        return hpFlat ? pokemon.getCurrentHealth() : (float) pokemon.getCurrentHealth() / pokemon.getMaxHealth();
    }

    public float getMaxHp() {
        return pokemon.getMaxHealth();
    }

    public Gender getGender() {
        return pokemon.getGender();
    }
}
