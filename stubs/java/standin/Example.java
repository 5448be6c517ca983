// Stand-in example: the game's part only. Starts the mod on the stand-in host, runs one short trainer battle and prints what the mod did.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;

public final class Example {
    public static void main(String[] args) throws Exception {
        StandInGame.start();
        PokemonBattle battle = StandInGame.battle(ActorType.NPC);
        StandInGame.messages(battle, "Go! Pikachu!", "It is now turn 1", "Pikachu used Thunderbolt!",
                "It's super effective!", "It started to rain!", "Squirtle's Defense fell!",
                "Joey's Squirtle used Light Screen!", "Steve's Pikachu used Spikes!", "Squirtle was seeded!",
                "Joey's Squirtle is exerting its Pressure!");
        StandInGame.tick();
        class_332 frame = StandInGame.frame();
        System.out.println("== HUD frame (texts and textures)");
        for (class_332.Op op : frame.ops) {
            if (op.kind.equals("text") || op.kind.equals("texture")) {
                System.out.println("  " + op);
            }
        }

        BattleActor opponent = battle.getSide2().get(0);
        BattlePokemon squirtle = opponent.getPokemonList().get(0);
        battle.faint(squirtle);
        StandInGame.messages(battle, "Youngster Joey's Squirtle fainted!");
        battle.heal(opponent, new BattleMessage("|-heal|p2a: " + squirtle.getUuid() + "|30/55|[from] revive"));
        StandInGame.messages(battle, "Steve won the battle!");
        StandInGame.tick();
        battle.end();
        StandInGame.tick();

        System.out.println("== Payloads sent to " + StandInGame.PLAYER_NAME);
        StandInGame.player.received.forEach(payload -> System.out.println("  " + payload));
        System.out.println("== Chat");
        StandInGame.client.field_1724.chat.forEach(line -> System.out.println("  " + line.getString()));
        Path logs = FabricLoader.getInstance().getGameDir().resolve("cobblemon-battle-extras/battle_logs");
        try (Stream<Path> files = Files.list(logs)) {
            // Newest here means last by file name.
            Path newest = files.sorted().reduce((a, b) -> b).orElseThrow();
            System.out.println("== Battle log " + newest);
            Files.readAllLines(newest).forEach(line -> System.out.println("  " + line));
        }
        System.out.println("== Config " + FabricLoader.getInstance().getConfigDir().resolve("cobblemon-battle-extras.json"));
        System.exit(0);
    }
}
