/*
 * Registers the client's receivers for the two battle payloads: a team payload replaces an actor's
 * ball and fainted maps in TeamBallClientData, and a faint or revive payload changes one slot's
 * fainted flag.
 */
package name.modid.client.net;

import java.util.UUID;

import name.modid.net.payload.FaintRevivePayload;
import name.modid.net.payload.TeamBallPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public class ClientNetworkRegistration {

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(TeamBallPayload.TYPE, (payload, context) -> {
            // The parse and the map write run as a task given to the client's execute, so the
            // static maps are changed by tasks the client runs; a malformed actorUuid string makes
            // UUID.fromString throw inside that task.
            context.client().execute(() -> {
                UUID actorUuid = UUID.fromString(payload.actorUuid());
                TeamBallClientData.setTeamData(actorUuid, payload.team());
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(FaintRevivePayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                UUID actorUuid = UUID.fromString(payload.actorUuid());
                TeamBallClientData.updateFaintStatus(actorUuid, payload.pokemonIndex(), payload.isFainted());
            });
        });
    }
}
