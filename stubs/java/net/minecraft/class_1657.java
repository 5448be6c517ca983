// Stand-in for Minecraft's class_1657 (PlayerEntity): a living entity with a player name and UUID.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {

    public class_1657(String name, UUID uuid) {
        this.name = class_2561.method_43470(name);
        this.uuid = uuid;
    }
}
