// Stand-in for Cobblemon's server-side PlayerPartyStore: one player's party of 6 slots, kept per player UUID.
package com.cobblemon.mod.common.api.storage.party;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class PartyStore {
    public static final int SLOTS = 6;
    private static final Map<UUID, PartyStore> STORES = new HashMap<>();

    public final UUID playerId;
    private final Pokemon[] slots = new Pokemon[SLOTS];

    private PartyStore(UUID playerId) {
        this.playerId = playerId;
    }

    /** The party of this player, created empty on first use. */
    public static PartyStore forPlayer(UUID playerId) {
        return STORES.computeIfAbsent(playerId, PartyStore::new);
    }

    public Pokemon get(PartyPosition position) {
        return slots[position.getSlot()];
    }

    public void set(PartyPosition position, Pokemon pokemon) {
        slots[position.getSlot()] = pokemon;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }
}
