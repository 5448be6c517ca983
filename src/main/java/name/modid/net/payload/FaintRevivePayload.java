/*
 * Defines a network payload that carries an actor UUID as a string, a team index and a fainted
 * flag, along with a type key and a codec for those three fields.
 */
package name.modid.net.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record FaintRevivePayload(
        String actorUuid,
        int pokemonIndex,
        boolean isFainted
)implements class_8710 {
    public static final class_8710.class_9154<FaintRevivePayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon-battle-extras", "faint_revive"));
    /**
     * Each field codec is paired with its accessor in component order, and the constructor
     * rebuilds the record, so a new component needs a matching pair here.
     */
    public static final class_9139<class_9129, FaintRevivePayload> STREAM_CODEC =
            class_9139.method_56436(class_9135.field_48554, FaintRevivePayload::actorUuid,
                    class_9135.field_48550, FaintRevivePayload::pokemonIndex,
                    class_9135.field_48547, FaintRevivePayload::isFainted,
                    FaintRevivePayload::new);

    /**
     * Returns the shared TYPE so this payload is matched to the codec registered for it.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
