// Stand-in for Cobblemon's ClientPC: the client's copy of the player's PC (30 boxes x 30 slots), filled by the server's updates.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class ClientPC {
    private final Pokemon[][] slots = new Pokemon[PCStore.BOXES][PCStore.SLOTS_PER_BOX];

    /** The Pokemon at this position, or null if the slot is empty. */
    public Pokemon get(PCPosition position) {
        return slots[position.getBox()][position.getSlot()];
    }

    public void set(PCPosition position, Pokemon pokemon) {
        slots[position.getBox()][position.getSlot()] = pokemon;
    }
}
