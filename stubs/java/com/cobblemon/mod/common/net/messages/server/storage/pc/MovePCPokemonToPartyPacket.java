// Stand-in for Cobblemon's MovePCPokemonToPartyPacket (client -> server): withdraw a Pokemon from the PC into the party.
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import java.util.UUID;

import com.cobblemon.mod.common.api.storage.StorageSync;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class MovePCPokemonToPartyPacket {
    private final UUID pokemonId;
    private final PCPosition pcPosition;
    private final PartyPosition partyPosition;

    public MovePCPokemonToPartyPacket(UUID pokemonId, PCPosition pcPosition, PartyPosition partyPosition) {
        this.pokemonId = pokemonId;
        this.pcPosition = pcPosition;
        this.partyPosition = partyPosition;
    }

    /** Sent by the client's player; the stand-in server handles it at once and sends the new state back. */
    public void sendToServer() {
        UUID playerId = StorageSync.clientPlayerId();
        if (playerId != null) {
            handle(playerId);
        }
    }

    /** Server side: move the Pokemon if it is where the client says and the party slot is free. */
    public void handle(UUID playerId) {
        PCStore pc = PCStore.forPlayer(playerId);
        PartyStore party = PartyStore.forPlayer(playerId);
        Pokemon pokemon = pc.get(pcPosition);
        if (pokemon == null || !pokemon.getUuid().equals(pokemonId) || party.get(partyPosition) != null) {
            return;
        }
        pc.set(pcPosition, null);
        party.set(partyPosition, pokemon);
        StorageSync.sendToClient(playerId);
    }
}
