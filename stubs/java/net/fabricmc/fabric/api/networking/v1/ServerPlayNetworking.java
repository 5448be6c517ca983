// Stand-in for Fabric API's ServerPlayNetworking: sends a play payload to a player. The payload is really encoded
// to bytes with its registered codec; the player keeps what it received (decoded again from those bytes), and when
// the player is the local client's player the bytes go on to ClientPlayNetworking.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710.class_9154<? extends class_8710> id = payload.method_56479();
        @SuppressWarnings("unchecked")
        class_9139<class_9129, class_8710> codec =
                (class_9139<class_9129, class_8710>) (class_9139<?, ?>) PayloadTypeRegistry.playS2C().codec(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered in PayloadTypeRegistry.playS2C()");
        }
        // Here encoding and decoding happen at once, inside send; in the game they happen later,
        // on the network threads.
        class_9129 out = new class_9129();
        codec.encode(out, payload);
        byte[] bytes = out.toByteArray();

        class_9129 in = new class_9129(bytes);
        class_8710 decoded = codec.decode(in);
        if (in.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than its codec read: " + in.readableBytes() + " bytes extra");
        }
        player.received.add(decoded);

        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1724.method_5667().equals(player.method_5667())) {
            ClientPlayNetworking.receive(id, bytes);
        }
    }
}
