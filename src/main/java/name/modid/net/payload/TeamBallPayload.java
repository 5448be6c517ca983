/*
 * Defines a payload that pairs an actor UUID string with that actor's team list, encoding the list
 * through PokemonTeamData's list codec.
 */
package name.modid.net.payload;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TeamBallPayload(String actorUuid, List<PokemonTeamData> team) implements class_8710 {

    public static final class_8710.class_9154<TeamBallPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon-battle-extras", "team_ball"));


    /**
     * The team field has no codec of its own and relies on PokemonTeamData.LIST_CODEC, so any
     * change to that record's fields also changes this payload's encoding.
     */
    public static final class_9139<class_9129, TeamBallPayload> STREAM_CODEC =
            class_9139.method_56435(
                    class_9135.field_48554, TeamBallPayload::actorUuid,
                    PokemonTeamData.LIST_CODEC, TeamBallPayload::team,
                    TeamBallPayload::new);

    /**
     * Returns TYPE so the codec registered for this payload can be found.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
