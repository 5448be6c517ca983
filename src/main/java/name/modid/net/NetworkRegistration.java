/*
 * Registers the two payload types in Fabric's play-phase server-to-client registry, pairing each
 * type key with its stream codec so they can be encoded when sent.
 */
package name.modid.net;

import name.modid.net.payload.FaintRevivePayload;
import name.modid.net.payload.TeamBallPayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public class NetworkRegistration {
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TeamBallPayload.TYPE, TeamBallPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(FaintRevivePayload.TYPE, FaintRevivePayload.STREAM_CODEC);
    }
}
