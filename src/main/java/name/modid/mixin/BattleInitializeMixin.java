/*
 * After a battle's initialize instruction runs, sends each player in that battle the team of every
 * actor in it, including the player's own team and the teams of non-player actors. The actors are
 * first collected into a map from UUID to battle team. Then, for each actor UUID that resolves to
 * an online player, each actor's team is turned into PokemonTeamData entries and sent as one
 * TeamBallPayload per actor. Nothing is sent when ServerHolder holds no server.
 */
package name.modid.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.InitializeInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import name.modid.CobblemonBattleInfo;
import name.modid.net.ServerHolder;
import name.modid.net.payload.PokemonTeamData;
import name.modid.net.payload.TeamBallPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InitializeInstruction.class)
public class BattleInitializeMixin {
    @Inject(method = "invoke*(Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;)V", at = @At("TAIL"), remap = false)
    void invoke(PokemonBattle battle, CallbackInfo ci) {
        var allActors = new HashMap<UUID, List<BattlePokemon>>();
        battle.getActors().forEach(actor -> {
            allActors.put(actor.getUuid(), actor.getPokemonList());
            CobblemonBattleInfo.LOGGER.debug("[BattleExtras SERVER] Found actor: " + actor.getUuid() + " type=" + actor.getClass().getSimpleName() + " pokemon=" + actor.getPokemonList().size());
        });

        var server = ServerHolder.CURRENT_SERVER;
        if (server == null) {
            CobblemonBattleInfo.LOGGER.error("[BattleExtras SERVER] CURRENT_SERVER is null!");
            return;
        }

        allActors.forEach((uuid, battlePokemons) -> {
            var player = server.method_3760().method_14602(uuid);
            if (player == null) {
                // A null lookup is treated as an NPC, which gets no payloads, but its team is
                // still sent to the other players.
                CobblemonBattleInfo.LOGGER.debug("[BattleExtras SERVER] Skipping UUID " + uuid + " (NPC, no player found)");
                return;
            }

            CobblemonBattleInfo.LOGGER.debug("[BattleExtras SERVER] Sending data to player: " + player.method_5477().getString());
            allActors.forEach((actorUuid, actorPokemon) -> {
                List<PokemonTeamData> team = new ArrayList<>();

                // The slot id is the list position i, and null entries are skipped without closing
                // the gap; for example, a list of [a, null, c] yields ids 0 and 2.
                for (int i = 0; i < actorPokemon.size(); i++) {
                    var mon = actorPokemon.get(i);
                    if (mon != null) {
                        var pokemon = mon.getOriginalPokemon();
                        var ballToSend = pokemon.getCaughtBall().getModel2d().method_12832();
                        // A Pokémon counts as knocked out when its battle health is zero or less.
                        // The ball name comes from the caught ball's 2D model.
                        team.add(new PokemonTeamData(i, pokemon.getSpecies().toString(), pokemon.getForm().toString(), ballToSend, mon.getHealth() <= 0));
                    }
                }

                CobblemonBattleInfo.LOGGER.debug("[BattleExtras SERVER] Sending team for actor " + actorUuid + ": " + team.size() + " pokemon");

                ServerPlayNetworking.send(player, new TeamBallPayload(actorUuid.toString(), team));
            });
        });
    }
}
