// Stand-in for Cobblemon's storage sync packets (server -> client): carries a player's PC and party to the client's copies.
package com.cobblemon.mod.common.api.storage;

import java.util.UUID;

import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_310;

public final class StorageSync {
    private StorageSync() {
    }

    /** Takes the player's current PC and party now; running the result applies them to the client's copies. */
    public static Runnable stateOf(UUID playerId) {
        PCStore pc = PCStore.forPlayer(playerId);
        PartyStore party = PartyStore.forPlayer(playerId);
        Pokemon[][] boxes = new Pokemon[PCStore.BOXES][PCStore.SLOTS_PER_BOX];
        for (int box = 0; box < PCStore.BOXES; box++) {
            for (int slot = 0; slot < PCStore.SLOTS_PER_BOX; slot++) {
                boxes[box][slot] = pc.get(new PCPosition(box, slot));
            }
        }
        Pokemon[] team = new Pokemon[PartyStore.SLOTS];
        for (int slot = 0; slot < PartyStore.SLOTS; slot++) {
            team[slot] = party.get(new PartyPosition(slot));
        }
        return () -> {
            for (int box = 0; box < PCStore.BOXES; box++) {
                for (int slot = 0; slot < PCStore.SLOTS_PER_BOX; slot++) {
                    ClientStorageManager.pc.set(new PCPosition(box, slot), boxes[box][slot]);
                }
            }
            for (int slot = 0; slot < PartyStore.SLOTS; slot++) {
                ClientStorageManager.party.set(slot, team[slot]);
            }
        };
    }

    /** Sends the player's state to the client if it is the client's player; it arrives on the next client tick. */
    public static void sendToClient(UUID playerId) {
        UUID clientPlayer = clientPlayerId();
        if (playerId.equals(clientPlayer)) {
            class_310.method_1551().method_18858(stateOf(playerId));
        }
    }

    /** UUID of the client's player, or null if there is no client player. */
    public static UUID clientPlayerId() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return null;
        }
        return client.field_1724.method_5667();
    }
}
