/*
 * After a faint instruction runs, tells each online player in the battle that the fainting
 * Pokémon's slot is now fainted, using a FaintRevivePayload with isFainted set to true. The slot
 * is found by identity in its actor's team list, which matches the position index that
 * BattleInitializeMixin sends as the slot id.
 */
package name.modid.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.FaintInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import name.modid.CobblemonBattleInfo;
import name.modid.net.ServerHolder;
import name.modid.net.payload.FaintRevivePayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FaintInstruction.class)
public class FaintInstructionMixin {

    /**
     * This is the instruction's own fainting Pokémon, read after invoke has finished, because the
     * injection is at TAIL.
     */
    @Final
    @Shadow
    private BattlePokemon faintingPokemon;

    @Inject(method = "invoke*(Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;)V", at = @At("TAIL"), remap = false)
    public void invoke(PokemonBattle battle, CallbackInfo ci) {
        MinecraftServer server = ServerHolder.CURRENT_SERVER;
        if (server == null) return;

        // If the Pokémon is not found by reference in its actor's list, the index stays 0, so slot
        // 0 is reported as fainted.
        int pokemonIndex = 0;
        UUID actorUuid = faintingPokemon.getActor().getUuid();
        List<BattlePokemon> team = faintingPokemon.getActor().getPokemonList();

        for (int i = 0; i < team.size(); i++) {
            if (team.get(i) == faintingPokemon) {
                pokemonIndex = i;
                break;
            }
        }

        List<UUID> players = new ArrayList<>();
        battle.getActors().forEach(actor -> players.add(actor.getUuid()));

        // The index is copied into an effectively final variable so the lambda below can capture
        // it.
        int finalIndex = pokemonIndex;
        players.forEach(playerUuid -> {
            class_3222 player = server.method_3760().method_14602(playerUuid);
            if (player != null) {
                ServerPlayNetworking.send(player, new FaintRevivePayload(actorUuid.toString(), finalIndex, true));
            }
        });

        CobblemonBattleInfo.LOGGER.debug("[BattleExtras SERVER] Pokemon fainted: actor=" + actorUuid + " index=" + pokemonIndex);
    }
}
