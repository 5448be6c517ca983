// Stand-in for Cobblemon's ClientBattleSide: the actors on one side of a client battle.
package com.cobblemon.mod.common.client.battle;

import java.util.List;

public class ClientBattleSide {
    private final List<ClientBattleActor> actors;

    public ClientBattleSide(List<ClientBattleActor> actors) {
        this.actors = List.copyOf(actors);
    }

    public List<ClientBattleActor> getActors() {
        return actors;
    }
}
