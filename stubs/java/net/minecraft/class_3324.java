// Stand-in for Minecraft's class_3324 (PlayerManager): the players joined to the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
    }

    /** getPlayer: the joined player with this UUID, or null. */
    public synchronized class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** The stand-in's join: a new player with this name and UUID joins (replacing one with the same UUID). */
    public synchronized class_3222 join(String name, UUID uuid) {
        players.removeIf(player -> player.method_5667().equals(uuid));
        class_3222 player = new class_3222(name, uuid);
        players.add(player);
        return player;
    }
}
