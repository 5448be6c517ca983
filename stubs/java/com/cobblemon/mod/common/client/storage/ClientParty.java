// Stand-in for Cobblemon's ClientParty: the client's copy of the player's party (6 slots), filled by the server's updates.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class ClientParty {
    private final Pokemon[] slots = new Pokemon[PartyStore.SLOTS];

    /** The Pokemon in this party slot (0-5), or null if the slot is empty. */
    public Pokemon get(int slot) {
        return slots[slot];
    }

    public void set(int slot, Pokemon pokemon) {
        slots[slot] = pokemon;
    }
}
