/*
 * Keeps client-side battle state for each team slot: the ball name and the fainted flag, keyed
 * first by actor UUID and then by slot index. setTeamData replaces both maps for an actor
 * together, while updateFaintStatus edits only the fainted map, so a faint update can arrive
 * before any team data and still be stored. Lookups fall back to "poke_ball" and false for unknown
 * actors or slots, and clear empties both maps.
 */
package name.modid.client.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import name.modid.net.payload.PokemonTeamData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class TeamBallClientData {

    private static final Map<UUID, Map<Integer, String>> TEAM_BALLS = new HashMap<>();
    private static final Map<UUID, Map<Integer, Boolean>> TEAM_FAINTED = new HashMap<>();

    /**
     * Duplicate ids in the team list keep the last entry, and an empty list still stores empty
     * maps, so hasData then returns true.
     */
    public static void setTeamData(UUID actorUuid, List<PokemonTeamData> team) {
        Map<Integer, String> balls = new HashMap<>();
        Map<Integer, Boolean> fainted = new HashMap<>();
        for (PokemonTeamData data : team) {
            balls.put(data.id(), data.ball());
            fainted.put(data.id(), data.isKO());
        }
        TEAM_BALLS.put(actorUuid, balls);
        TEAM_FAINTED.put(actorUuid, fainted);
        System.out.println("[BattleExtras] Received team data for actor " + actorUuid + ": " + team.size() + " pokemon");
    }

    public static String getBallName(UUID actorUuid, int slot) {
        Map<Integer, String> balls = TEAM_BALLS.get(actorUuid);
        if (balls != null) {
            return balls.getOrDefault(slot, "poke_ball");
        }
        return "poke_ball";
    }

    public static Map<Integer, String> getTeamBalls(UUID actorUuid) {
        // For an unknown actor a fresh map is returned that is not stored, so writes to it record
        // nothing; a known actor's stored map is returned directly.
        return TEAM_BALLS.getOrDefault(actorUuid, new HashMap<>());
    }

    public static boolean hasData(UUID actorUuid) {
        return TEAM_BALLS.containsKey(actorUuid);
    }

    public static boolean isFainted(UUID actorUuid, int slot) {
        Map<Integer, Boolean> fainted = TEAM_FAINTED.get(actorUuid);
        if (fainted != null) {
            return fainted.getOrDefault(slot, false);
        }
        return false;
    }

    public static void updateFaintStatus(UUID actorUuid, int slot, boolean isFainted) {
        Map<Integer, Boolean> fainted = TEAM_FAINTED.get(actorUuid);
        if (fainted == null) {
            fainted = new HashMap<>();
            TEAM_FAINTED.put(actorUuid, fainted);
        }
        fainted.put(slot, isFainted);
        System.out.println("[BattleExtras] Updated faint status: actor=" + actorUuid + " slot=" + slot + " fainted=" + isFainted);
    }

    public static void clear() {
        TEAM_BALLS.clear();
        TEAM_FAINTED.clear();
    }
}
