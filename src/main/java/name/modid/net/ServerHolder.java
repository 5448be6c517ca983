/*
 * Holds one shared, mutable server reference that stays null until some code assigns it.
 */
package name.modid.net;

import net.minecraft.server.MinecraftServer;

public class ServerHolder {
    public static MinecraftServer CURRENT_SERVER = null;
}
