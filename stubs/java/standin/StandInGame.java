// Stand-in for the game's launch (Minecraft's main with Fabric Loader's entrypoint calls): starts the mod, the client and the integrated server.
package standin;

import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import dev.isxander.controlify.Controlify;
import eu.midnightdust.midnightcontrols.client.MidnightControlsClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class StandInGame {
    public static final String PLAYER_NAME = "Steve";
    /**
     * This is a name-based UUID of the bare name. Minecraft's offline-mode UUIDs hash
     * "OfflinePlayer:" plus the name, so this one differs from a real offline Steve's.
     */
    public static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes("Steve".getBytes());

    public static class_310 client;
    public static MinecraftServer server;
    public static class_3222 player;

    private StandInGame() {
    }

    /** Starts once per JVM: main entrypoints, the client (window) and its client entrypoints, the server, one player joined. */
    public static synchronized void start() {
        if (client != null) {
            return;
        }
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            mod.onInitialize();
        }
        client = new class_310();
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        server = new MinecraftServer();
        server.start();
        player = server.method_3760().join(PLAYER_NAME, PLAYER_UUID);
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(PLAYER_NAME, PLAYER_UUID);
    }

    /** One client tick, with the controller mods the game holds ticking after it. */
    public static void tick() {
        client.tick();
        Controlify.instance().tick(client);
        MidnightControlsClient.onTick(client);
    }

    /** One rendered frame; returns what was drawn. */
    public static class_332 frame() {
        return client.render(0f);
    }

    /**
     * Starts a battle of the player's Pikachu (Thunderbolt, Iron Tail, Quick Attack, Thunder Wave) against one opponent
     * ("Youngster Joey", another player "Alex", or a wild Pokémon) with a Squirtle, opened on the client.
     */
    public static PokemonBattle battle(ActorType opponentType) {
        Pokemon pikachu = new Pokemon(new Species("Pikachu", 35, ElementalTypes.ELECTRIC, null), 25);
        pikachu.getMoveSet().add(new InBattleMove(new MoveTemplate("thunderbolt", ElementalTypes.ELECTRIC, DamageCategories.INSTANCE.getSPECIAL(), 90, 100), 15, 15));
        pikachu.getMoveSet().add(new InBattleMove(new MoveTemplate("irontail", ElementalTypes.STEEL, DamageCategories.INSTANCE.getPHYSICAL(), 100, 75), 15, 15));
        pikachu.getMoveSet().add(new InBattleMove(new MoveTemplate("quickattack", ElementalTypes.NORMAL, DamageCategories.INSTANCE.getPHYSICAL(), 40, 100), 30, 30));
        pikachu.getMoveSet().add(new InBattleMove(new MoveTemplate("thunderwave", ElementalTypes.ELECTRIC, DamageCategories.INSTANCE.getSTATUS(), 0, 90), 20, 20));
        pikachu.setOwnerUUID(PLAYER_UUID);
        Pokemon squirtle = new Pokemon(new Species("Squirtle", 44, ElementalTypes.WATER, null), 20);
        String name = opponentType == ActorType.PLAYER ? "Alex" : opponentType == ActorType.NPC ? "Youngster Joey" : "Squirtle";
        UUID opponentId = opponentType == ActorType.PLAYER ? server.method_3760().join(name, UUID.nameUUIDFromBytes(name.getBytes())).method_5667() : UUID.randomUUID();
        BattleActor player = new BattleActor(PLAYER_UUID, PLAYER_NAME, ActorType.PLAYER, List.of(pikachu));
        BattleActor opponent = new BattleActor(opponentId, name, opponentType, List.of(squirtle));
        PokemonBattle battle = new PokemonBattle(List.of(player), List.of(opponent));
        battle.start();
        return battle;
    }

    /** Battle-log lines as Cobblemon's server sends them. */
    public static void messages(PokemonBattle battle, String... lines) {
        for (String line : lines) {
            battle.message(class_2561.method_43470(line));
        }
    }
}
