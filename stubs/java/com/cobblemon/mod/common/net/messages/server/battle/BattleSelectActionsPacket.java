// Stand-in for Cobblemon's BattleSelectActionsPacket (client -> server): the player's chosen actions for a battle.
package com.cobblemon.mod.common.net.messages.server.battle;

import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;

import net.minecraft.class_310;

public class BattleSelectActionsPacket {
    private final UUID battleId;
    private final List<?> showdownActionResponses;

    /** responses: ForfeitActionResponse / MoveActionResponse objects. */
    public BattleSelectActionsPacket(UUID battleId, List<?> showdownActionResponses) {
        this.battleId = battleId;
        this.showdownActionResponses = List.copyOf(showdownActionResponses);
    }

    /** Sent by the client's player; the stand-in server applies it to the battle at once. */
    public void sendToServer() {
        class_310 client = class_310.method_1551();
        PokemonBattle battle = BattleRegistry.getBattle(battleId);
        if (client != null && client.field_1724 != null && battle != null) {
            battle.respond(client.field_1724.method_5667(), showdownActionResponses);
        }
    }
}
