// Stand-in for Cobblemon's PokemonProperties: species, form name and level, from which a fresh Pokemon is made.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

public class PokemonProperties {
    private final Species species;
    private final String form;
    private final int level;

    public PokemonProperties(Species species, String form, int level) {
        this.species = species;
        this.form = form;
        this.level = level;
    }

    /** The form's name. */
    public String getForm() {
        return form;
    }

    /** A new Pokemon with these properties (the named form if the species has it). */
    public Pokemon create() {
        Pokemon pokemon = new Pokemon(species, level);
        for (FormData data : species.getForms()) {
            if (data.getName().equalsIgnoreCase(form)) {
                pokemon.setForm(data);
            }
        }
        return pokemon;
    }
}
