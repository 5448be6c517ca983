// Stand-in for Cobblemon's ActiveClientBattlePokemon: an actor's battle slot and the Pokémon in it.
package com.cobblemon.mod.common.client.battle;

public class ActiveClientBattlePokemon {
    private final ClientBattleActor actor;
    private final ClientBattlePokemon battlePokemon;

    public ActiveClientBattlePokemon(ClientBattleActor actor, ClientBattlePokemon battlePokemon) {
        this.actor = actor;
        this.battlePokemon = battlePokemon;
    }

    public ClientBattleActor getActor() {
        return actor;
    }

    /** The Pokémon in the slot, or null. */
    public ClientBattlePokemon getBattlePokemon() {
        return battlePokemon;
    }
}
