// Stand-in for Minecraft's class_5568 (EntityLike): has a UUID and a bounding box.
package net.minecraft;

import java.util.UUID;

public interface class_5568 {
    UUID method_5667();

    class_238 method_5829();
}
