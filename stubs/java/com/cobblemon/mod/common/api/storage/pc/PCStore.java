// Stand-in for Cobblemon's server-side PCStore: one player's PC, 30 boxes of 30 slots, kept per player UUID.
package com.cobblemon.mod.common.api.storage.pc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class PCStore {
    public static final int BOXES = 30;
    public static final int SLOTS_PER_BOX = 30;
    private static final Map<UUID, PCStore> STORES = new HashMap<>();

    public final UUID playerId;
    private final Pokemon[][] slots = new Pokemon[BOXES][SLOTS_PER_BOX];

    private PCStore(UUID playerId) {
        this.playerId = playerId;
    }

    /** The PC of this player, created empty on first use. */
    public static PCStore forPlayer(UUID playerId) {
        return STORES.computeIfAbsent(playerId, PCStore::new);
    }

    public Pokemon get(PCPosition position) {
        return slots[position.getBox()][position.getSlot()];
    }

    public void set(PCPosition position, Pokemon pokemon) {
        slots[position.getBox()][position.getSlot()] = pokemon;
    }

    /** Empties every box. */
    public void clear() {
        for (Pokemon[] box : slots) {
            java.util.Arrays.fill(box, null);
        }
    }
}
