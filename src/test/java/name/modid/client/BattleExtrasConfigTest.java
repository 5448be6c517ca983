/*
 * Tests how BattleExtrasConfig is stored in cobblemon-battle-extras.json in the Fabric config
 * directory, and the config screen reached through Mod Menu. The first test deletes, rewrites and
 * corrupts the file between load() calls. It then restores the original text and reloads. The
 * second test opens the screen, uses the mouse on it, saves with Done, and checks that the HUD's
 * turn counter follows enableTurnCounter. Both tests share one game started by StandInGame.start()
 * and undo their changes in finally blocks.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.ModMenu;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_312;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

class BattleExtrasConfigTest {

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("cobblemon-battle-extras.json");

    @BeforeAll
    static void start() {
        StandInGame.start();
    }

    @Test
    void configFileIsWrittenWithDefaultsReadBackAndDefaultsReplaceABrokenFile() throws IOException {
        // The game started before this test, so the config file already exists.
        assertTrue(Files.exists(FILE));
        // The original text is kept so the finally block can write it back.
        String original = Files.readString(FILE);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            Files.delete(FILE);
            // With no file present, load() writes one with defaults. Its 18 keys match the 18
            // options the screen test finds.
            BattleExtrasConfig.load();
            Map<String, JsonElement> defaults = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject().asMap();
            assertEquals(18, defaults.size());

            // This file sets only two keys: those two override the defaults and the rest keep
            // their defaults.
            Files.writeString(FILE, "{\"enableTurnCounter\": false, \"enableInstantNPCForfeit\": true}");
            BattleExtrasConfig.load();
            assertFalse(BattleExtrasConfig.isTurnCounterEnabled());
            assertTrue(BattleExtrasConfig.isInstantNPCForfeitEnabled());

            // Truncated JSON.
            Files.writeString(FILE, "{\"enableTurnCounter\": fals");
            // System.err is swapped only around this load, with autoflush on, so the log holds
            // only what load() prints.
            System.setErr(new PrintStream(log, true));
            BattleExtrasConfig.load();
            System.setErr(err);
            assertTrue(log.toString().contains("Failed to load config"), log.toString());
            assertTrue(BattleExtrasConfig.isTurnCounterEnabled());
            // After a failed parse, load() falls back to defaults (turn counter on, instant
            // forfeit off). It does not keep the previous values, which were the opposite.
            assertFalse(BattleExtrasConfig.isInstantNPCForfeitEnabled());
        } finally {
            System.setErr(err);
            Files.writeString(FILE, original);
            // Reloads after restoring the file so the in-memory config matches the file again for
            // later tests.
            BattleExtrasConfig.load();
        }
    }

    @Test
    void modMenuOpensTheConfigScreenWhoseSavedOptionsSwitchTheirFeatures() throws IOException {
        // An empty anonymous screen is set as current first. Done should return to it, and that is
        // checked by identity below.
        class_437 modList = new class_437(class_2561.method_43470("Mods")) {
        };
        StandInGame.client.method_1507(modList);
        ModMenu.openConfigScreen("cobblemon-battle-extras");
        class_437 screen = StandInGame.client.field_1755;
        assertTrue(screen instanceof BattleExtrasConfigScreen);
        PokemonBattle battle = null;
        try {
            // scroll through the list, collecting the option buttons drawn
            long window = StandInGame.client.method_22683().method_4490();
            class_312 mouse = StandInGame.client.field_1729;
            mouse.onCursorPos(window, screen.field_22789, screen.field_22790);
            Set<String> options = new LinkedHashSet<>();
            // Seven frames with a scroll of -4 between them. The LinkedHashSet merges labels seen
            // in several frames, so 18 distinct "name: On/Off" labels show the whole list was
            // reached.
            for (int i = 0; i < 7; i++, mouse.onScroll(window, 0, -4)) {
                StandInGame.frame().texts().stream().map(op -> op.text).filter(text -> text.matches(".+: (On|Off)")).forEach(options::add);
            }
            assertEquals(18, options.size(), options.toString());
            assertTrue(options.containsAll(List.of("Type Icons: On", "Instant NPC Forfeit: Off", "Pokémon Count: On")));

            // Clicking a toggle flips its label at once, before anything is saved.
            click(StandInGame.frame().findText("Turn Counter: On"));
            assertNotNull(StandInGame.frame().findText("Turn Counter: Off"));
            click(StandInGame.frame().findText("Done"));
            assertSame(modList, StandInGame.client.field_1755);
            // Done both returns to the parent screen and writes enableTurnCounter false to the
            // file.
            assertFalse(JsonParser.parseString(Files.readString(FILE)).getAsJsonObject().get("enableTurnCounter").getAsBoolean());

            StandInGame.client.method_1507(null);
            battle = StandInGame.battle(ActorType.WILD);
            StandInGame.messages(battle, "It is now turn 2");
            StandInGame.tick();
            assertNull(StandInGame.frame().findText("Turn 2"));
            BattleExtrasConfig.get().enableTurnCounter = true;
            // Setting the field directly, with no save or tick, brings "Turn 2" back on the next
            // frame. The HUD reads the config at draw time.
            assertNotNull(StandInGame.frame().findText("Turn 2"));
        } finally {
            BattleExtrasConfig.get().enableTurnCounter = true;
            // Saved so the file ends with the counter on, whatever happened above.
            BattleExtrasConfig.save();
            if (battle != null) {
                battle.end();
                StandInGame.tick();
            }
            StandInGame.client.method_1507(null);
        }
    }

    private static void click(class_332.Op op) {
        // Clicks the centre of the op's box, halfway between its corners.
        StandInGame.client.field_1729.click((op.x + op.x2) / 2.0, (op.y + op.y2) / 2.0);
    }
}
