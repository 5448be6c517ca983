/*
 * Before a heal instruction runs, checks whether its private message marks a revive. If it does,
 * tells each online player in the battle that the revived Pokémon's slot is no longer fainted. The
 * Pokémon is found by UUID in the shadowed actor's team, and the payload mirrors the one
 * FaintInstructionMixin sends, but with isFainted set to false.
 */
package name.modid.mixin;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.interpreter.instructions.HealInstruction;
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

@Mixin(HealInstruction.class)
public class HealInstructionMixin {

    @Final
    @Shadow
    private BattleMessage privateMessage;

    @Final
    @Shadow
    private BattleActor actor;

    @Inject(method = "invoke*(Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;)V", at = @At("HEAD"), remap = false)
    public void invoke(PokemonBattle battle, CallbackInfo ci) {
        // The injection runs at HEAD, so the revive is reported before the instruction does its
        // own work; this suffix check is the only test that separates a revive from an ordinary
        // heal.
        if (!privateMessage.getRawMessage().endsWith("revive")) return;

        MinecraftServer server = ServerHolder.CURRENT_SERVER;
        if (server == null) return;

        // Takes the text after the first colon of the first argument, up to any second colon, and
        // trims it. An argument with no colon throws ArrayIndexOutOfBoundsException, and text that
        // is not a UUID makes UUID.fromString throw.
        String pokemonUuidString = privateMessage.argumentAt(0).split(":")[1].trim();
        UUID pokemonUuid = UUID.fromString(pokemonUuidString);

        // An unmatched UUID leaves the index at 0.
        int pokemonIndex = 0;
        List<BattlePokemon> team = actor.getPokemonList();

        for (int i = 0; i < team.size(); i++) {
            if (team.get(i).getUuid().equals(pokemonUuid)) {
                pokemonIndex = i;
                break;
            }
        }

        List<UUID> players = new ArrayList<>();
        battle.getActors().forEach(a -> players.add(a.getUuid()));

        int finalIndex = pokemonIndex;
        players.forEach(playerUuid -> {
            class_3222 player = server.method_3760().method_14602(playerUuid);
            if (player != null) {
                ServerPlayNetworking.send(player, new FaintRevivePayload(actor.getUuid().toString(), finalIndex, false));
            }
        });

        CobblemonBattleInfo.LOGGER.debug("[BattleExtras SERVER] Pokemon revived: actor=" + actor.getUuid() + " index=" + pokemonIndex);
    }
}
