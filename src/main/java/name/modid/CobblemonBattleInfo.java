/*
 * Server-side entry point that registers the mod's network packets. It then keeps
 * ServerHolder.CURRENT_SERVER pointing at the running server: set when the server starts and
 * cleared when it stops, so readers see null before startup and after shutdown.
 */
package name.modid;

import name.modid.net.NetworkRegistration;
import name.modid.net.ServerHolder;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CobblemonBattleInfo implements ModInitializer {
    public static final String MOD_ID = "cobblemon-battle-extras";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.debug("Hello Fabric world!");

        // Register network packets
        NetworkRegistration.register();

        // Capture server instance when server starts
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            ServerHolder.CURRENT_SERVER = server;
            LOGGER.debug("Server reference stored in ServerHolder");
        });

        // Clear server reference when server stops
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Nulling the field drops the reference to the stopped server, so code cannot keep
            // using it.
            ServerHolder.CURRENT_SERVER = null;
            LOGGER.debug("Server reference cleared from ServerHolder");
        });
    }
}
