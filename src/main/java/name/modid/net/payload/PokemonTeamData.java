/*
 * Describes one team member by id, species, form, ball name and KO flag, and provides a codec for
 * a single entry and one for a list of entries.
 */
package name.modid.net.payload;

import java.util.List;

import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PokemonTeamData(int id, String species, String form, String ball, boolean isKO) {
    public static final class_9139<class_9129, PokemonTeamData> STREAM_CODEC =
            class_9139.method_56906(class_9135.field_48550, PokemonTeamData::id,
                    class_9135.field_48554, PokemonTeamData::species,
                    class_9135.field_48554, PokemonTeamData::form,
                    class_9135.field_48554, PokemonTeamData::ball,
                    class_9135.field_48547, PokemonTeamData::isKO,
                    PokemonTeamData::new);
    /**
     * LIST_CODEC wraps STREAM_CODEC to handle a whole list, which lets TeamBallPayload send an
     * entire team as one field.
     */
    public static final class_9139<class_9129, List<PokemonTeamData>> LIST_CODEC =
            STREAM_CODEC.method_56433(class_9135.method_56363());
}
