// Stand-in for Cobblemon's BattleActor: a player, NPC trainer or wild Pokémon taking part in a battle, with its team.
package com.cobblemon.mod.common.api.battles.model.actor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class BattleActor {
    private final UUID uuid;
    private final String name;
    private final ActorType type;
    private final List<BattlePokemon> pokemonList = new ArrayList<>();

    /** A PLAYER actor's uuid is the player's UUID. The team's order is kept (slot i = team.get(i)). */
    public BattleActor(UUID uuid, String name, ActorType type, List<Pokemon> team) {
        this.uuid = uuid;
        this.name = name;
        this.type = type;
        for (Pokemon pokemon : team) {
            pokemonList.add(new BattlePokemon(pokemon, this));
        }
    }

    public UUID getUuid() {
        return uuid;
    }

    public class_5250 getName() {
        return class_2561.method_43470(name);
    }

    public ActorType getType() {
        return type;
    }

    public List<BattlePokemon> getPokemonList() {
        return pokemonList;
    }

    /** The Pokémon in front (singles): the first one still standing, else the first. */
    public BattlePokemon getActivePokemon() {
        for (BattlePokemon pokemon : pokemonList) {
            if (pokemon.getHealth() > 0) {
                return pokemon;
            }
        }
        return pokemonList.isEmpty() ? null : pokemonList.get(0);
    }
}
