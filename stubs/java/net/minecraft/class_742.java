// Stand-in for Minecraft's class_742 (AbstractClientPlayerEntity): a player on the client.
package net.minecraft;

import java.util.UUID;

public class class_742 extends class_1657 {

    public class_742(String name, UUID uuid) {
        super(name, uuid);
    }
}
