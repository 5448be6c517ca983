// Stand-in for Cobblemon's ClientBattleActor: an actor as the client sees it, with its team and active Pokémon.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_5250;

public class ClientBattleActor {
    private final UUID uuid;
    private final class_5250 displayName;
    private final ActorType type;
    private final List<Pokemon> pokemon;
    private final List<ActiveClientBattlePokemon> activePokemon = new ArrayList<>();

    public ClientBattleActor(UUID uuid, class_5250 displayName, ActorType type, List<Pokemon> pokemon) {
        this.uuid = uuid;
        this.displayName = displayName;
        this.type = type;
        this.pokemon = List.copyOf(pokemon);
    }

    public UUID getUuid() {
        return uuid;
    }

    public class_5250 getDisplayName() {
        return displayName;
    }

    public ActorType getType() {
        return type;
    }

    /** The team. */
    public List<Pokemon> getPokemon() {
        return pokemon;
    }

    /** The Pokémon in front; add to this list. */
    public List<ActiveClientBattlePokemon> getActivePokemon() {
        return activePokemon;
    }
}
