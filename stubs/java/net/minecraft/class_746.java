// Stand-in for Minecraft's class_746 (ClientPlayerEntity): the local player; messages sent to it land in its chat list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_746 extends class_742 {
    /** Every message given to method_7353, in order. */
    public final List<class_2561> chat = new ArrayList<>();

    public class_746(String name, UUID uuid) {
        super(name, uuid);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        chat.add(message);
    }
}
