// Stand-in for Fabric API's ClientPlayNetworking: receivers of server-to-client payloads. receive(id, bytes) is the
// stand-in's connection: it decodes the bytes with the codec registered for the id and calls the receiver.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** Registers the receiver of a payload id; false if the id already has one (as in Fabric). The payload type
     *  must be registered in PayloadTypeRegistry.playS2C() first. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(
            class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().codec(type) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for S2C");
        }
        if (RECEIVERS.containsKey(type)) {
            return false;
        }
        RECEIVERS.put(type, handler);
        return true;
    }

    /** Bytes of a payload arriving at the local client: decoded with the registered codec and handed to the receiver
     *  (a payload without a receiver is dropped). */
    public static void receive(class_8710.class_9154<?> id, byte[] bytes) {
        PlayPayloadHandler<?> handler;
        synchronized (ClientPlayNetworking.class) {
            handler = RECEIVERS.get(id);
        }
        if (handler == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        class_9139<class_9129, class_8710> codec =
                (class_9139<class_9129, class_8710>) (class_9139<?, ?>) PayloadTypeRegistry.playS2C().codec(id);
        class_9129 in = new class_9129(bytes);
        class_8710 payload = codec.decode(in);
        if (in.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than its codec read: " + in.readableBytes() + " bytes extra");
        }
        @SuppressWarnings("unchecked")
        PlayPayloadHandler<class_8710> typed = (PlayPayloadHandler<class_8710>) handler;
        class_310 client = class_310.method_1551();
        typed.receive(payload, () -> client);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
