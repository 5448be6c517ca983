// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the integrated server): start() and stop() fire
// Fabric's SERVER_STARTED and SERVER_STOPPED; method_3760() is its player manager.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324(this);

    public MinecraftServer() {
    }

    public void start() {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** getPlayerManager. */
    public class_3324 method_3760() {
        return playerManager;
    }
}
