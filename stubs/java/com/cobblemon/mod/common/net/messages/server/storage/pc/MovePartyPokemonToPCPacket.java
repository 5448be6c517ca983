// Stand-in for Cobblemon's MovePartyPokemonToPCPacket (client -> server): deposit a party Pokemon into the PC.
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import java.util.UUID;

import com.cobblemon.mod.common.api.storage.StorageSync;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class MovePartyPokemonToPCPacket {
    private final UUID pokemonId;
    private final PartyPosition partyPosition;
    private final PCPosition pcPosition;

    public MovePartyPokemonToPCPacket(UUID pokemonId, PartyPosition partyPosition, PCPosition pcPosition) {
        this.pokemonId = pokemonId;
        this.partyPosition = partyPosition;
        this.pcPosition = pcPosition;
    }

    /** Sent by the client's player; the stand-in server handles it at once and sends the new state back. */
    public void sendToServer() {
        UUID playerId = StorageSync.clientPlayerId();
        if (playerId != null) {
            handle(playerId);
        }
    }

    /** Server side: move the Pokemon if it is where the client says and the PC slot is free. */
    public void handle(UUID playerId) {
        PCStore pc = PCStore.forPlayer(playerId);
        PartyStore party = PartyStore.forPlayer(playerId);
        Pokemon pokemon = party.get(partyPosition);
        if (pokemon == null || !pokemon.getUuid().equals(pokemonId) || pc.get(pcPosition) != null) {
            return;
        }
        party.set(partyPosition, null);
        pc.set(pcPosition, pokemon);
        StorageSync.sendToClient(playerId);
    }
}
