// Stand-in for Fabric API's PayloadTypeRegistry: which codec reads and writes the payload of each id.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();

    private final Map<class_8710.class_9154<?>, class_8710.class_9155<? super B, ?>> types = new HashMap<>();

    private PayloadTypeRegistry() {
    }

    /** Server-to-client play payloads. */
    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    /** Registers the codec of a payload id. Registering another codec for a registered id fails, as in Fabric;
     *  registering the same codec again (a second start in the same JVM) returns the existing type. */
    public synchronized <T extends class_8710> class_8710.class_9155<? super B, T> register(
            class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        @SuppressWarnings("unchecked")
        class_8710.class_9155<? super B, T> existing = (class_8710.class_9155<? super B, T>) types.get(id);
        if (existing != null) {
            if (existing.codec() == codec) {
                return existing;
            }
            throw new IllegalArgumentException("Packet type " + id + " is already registered!");
        }
        class_8710.class_9155<? super B, T> type = new class_8710.class_9155<>(id, codec);
        types.put(id, type);
        return type;
    }

    /** The codec registered for an id, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends class_8710> class_9139<B, T> codec(class_8710.class_9154<T> id) {
        class_8710.class_9155<? super B, ?> type = types.get(id);
        return type == null ? null : (class_9139<B, T>) (class_9139<?, ?>) type.codec();
    }
}
