// Stand-in for Cobblemon's ClientBattle: the client's view of a battle (side 1 = the player's side).
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

public class ClientBattle {
    private final UUID battleId;
    private final ClientBattleSide side1;
    private final ClientBattleSide side2;
    private final SingleActionRequest request;
    private final ClientBattleMessageQueue messages = new ClientBattleMessageQueue();

    /** request: what the player is asked to choose for its active Pokémon, or null. */
    public ClientBattle(UUID battleId, ClientBattleSide side1, ClientBattleSide side2, SingleActionRequest request) {
        this.battleId = battleId;
        this.side1 = side1;
        this.side2 = side2;
        this.request = request;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public ClientBattleSide getSide1() {
        return side1;
    }

    public ClientBattleSide getSide2() {
        return side2;
    }

    public SingleActionRequest getFirstUnansweredRequest() {
        return request;
    }

    public ClientBattleMessageQueue getMessages() {
        return messages;
    }
}
