// Stand-in for Minecraft's class_638 (ClientWorld): the entities the world renderer draws.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 {
    public final List<class_1297> entities = new ArrayList<>();
}
