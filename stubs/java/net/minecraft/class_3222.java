// Stand-in for Minecraft's class_3222 (ServerPlayerEntity): a joined player; `received` holds every payload sent to it
// (decoded again from the bytes ServerPlayNetworking wrote), in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class class_3222 extends class_1657 {
    public final List<class_8710> received = Collections.synchronizedList(new ArrayList<>());

    public class_3222(String name, UUID uuid) {
        super(name, uuid);
    }
}
