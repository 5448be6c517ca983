// Stand-in for Cobblemon's BattleRegistry: the running server battles by id.
package com.cobblemon.mod.common.battles;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() {
    }

    public static void register(PokemonBattle battle) {
        BATTLES.put(battle.getBattleId(), battle);
    }

    public static void unregister(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId());
    }

    /** The running battle with this id, or null. */
    public static PokemonBattle getBattle(UUID battleId) {
        return BATTLES.get(battleId);
    }
}
