// Stand-in for Cobblemon's SingleActionRequest: the player is asked what its active Pokémon does, with its moves.
package com.cobblemon.mod.common.client.battle;

import java.util.List;

import com.cobblemon.mod.common.battles.InBattleMove;

public class SingleActionRequest {
    private final ActiveClientBattlePokemon activePokemon;
    private final List<InBattleMove> moves;

    public SingleActionRequest(ActiveClientBattlePokemon activePokemon, List<InBattleMove> moves) {
        this.activePokemon = activePokemon;
        this.moves = moves;
    }

    public ActiveClientBattlePokemon getActivePokemon() {
        return activePokemon;
    }

    /** The moves the active Pokémon may use, with their PP. */
    public List<InBattleMove> getMoves() {
        return moves;
    }
}
