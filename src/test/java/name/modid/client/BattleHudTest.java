/*
 * Draws the battle HUD for a wild battle through StandInGame and checks the exact positions,
 * colours and textures of what it draws as battle lines arrive. Each test gets a fresh battle in
 * @BeforeEach and ends it with a tick in @AfterEach. frame() appends lines, runs one client tick
 * so the subscriber parses them, then captures one frame whose recorded draw ops the assertions
 * search. Right-side x positions are written as W minus an offset. Tests that change the config or
 * leave ability popups alive restore them in finally blocks, since the game and config persist
 * across tests.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import net.minecraft.class_332;
import net.minecraft.class_5481;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** The battle HUD on the stand-in client: Steve's Pikachu (left) against a wild Squirtle (right), 427x240 scaled. */
class BattleHudTest {
    /**
     * Scaled screen width. For example, the opponent's type icon sits at W - 15 - 14 = 398.
     */
    private static final int W = 427;
    private static final String TYPES = "cobblemon:textures/gui/types.png";
    /**
     * Path prefix for the textures this mod ships, as opposed to Cobblemon's TYPES sheet.
     */
    private static final String OURS = "cobblemon-battle-extras:textures/gui/";

    /**
     * Set by startBattle. Some tests call endBattle and startBattle mid-test to begin again with a
     * held item.
     */
    private PokemonBattle battle;

    @BeforeEach
    void startBattle() {
        StandInGame.start();
        battle = StandInGame.battle(ActorType.WILD);
    }

    @AfterEach
    void endBattle() {
        battle.end();
        StandInGame.tick(); // a tick without a battle resets what the subscriber tracked
    }

    /** The lines added to the battle, one client tick, one frame. */
    private class_332 frame(String... lines) {
        StandInGame.messages(battle, lines);
        // The tick must come before the frame: a frame shows only what a tick has already parsed.
        StandInGame.tick();
        return StandInGame.frame();
    }

    private static void assertText(class_332 frame, String text, int x, int y, int color) {
        class_332.Op op = frame.findText(text);
        assertNotNull(op, text);
        // Compares text, x, y and colour as one list, so a failure shows all four values together.
        assertEquals(List.of(text, x, y, color), List.of(op.text, op.x, op.y, op.color));
    }

    /**
     * Requires v == 0 and a square of the given size. u is the horizontal offset into the texture,
     * a multiple of 36 on the type sheet in these tests.
     */
    private static void assertBlit(class_332 frame, String texture, int x, int y, float u, int size) {
        assertTrue(frame.textures(texture).stream().anyMatch(op -> op.texture.toString().equals(texture)
                && op.x == x && op.y == y && op.u == u && op.v == 0 && op.w == size && op.h == size),
                texture + " at " + x + "," + y + " in " + frame.textures(""));
    }

    private static List<String> hud(class_332 frame) {
        // Uses each op's toString, so two frames compare equal only if they drew the same ops in
        // the same order.
        return frame.ops.stream().map(Object::toString).toList();
    }

    private static String plain(class_5481 line) {
        StringBuilder sb = new StringBuilder();
        // appendCodePoint returns the builder, so the visitor always returns true and every code
        // point is visited.
        line.accept((index, style, codePoint) -> sb.appendCodePoint(codePoint) != null);
        return sb.toString();
    }

    private static Integer colorOf(class_5481 line, int index) {
        List<Integer> colors = new ArrayList<>();
        // add always returns true, so every character's colour is listed. index picks a character,
        // and 0 is the first.
        line.accept((i, style, codePoint) -> colors.add(style.color));
        return colors.get(index);
    }

    /** Lets ability popups run out (they live 180 client ticks, battle or not). */
    private static void expirePopups() {
        for (int i = 0; i < 180; i++) {
            StandInGame.tick();
        }
    }

    @Test
    void messagesAreRewrappedByWordsColouredAndReachTheSubscriberLineByLine() {
        class_332 frame = frame("Squirtle's Special Defense fell sharply!");
        List<class_5481> lines = CobblemonClient.INSTANCE.getBattle().getMessages().getMessages();
        // The 40-character message is re-wrapped at a word boundary into two lines.
        assertEquals(List.of("Squirtle's Special Defense", "fell sharply!"), lines.stream().map(BattleHudTest::plain).toList());
        // The second line's first character is red, 0xFF5555.
        assertEquals(0xFF5555, colorOf(lines.get(1), 0));
        assertNotNull(frame.findText("fell sharply!"));
        // "sharply" counts as two stages, so SP.DEF -2 appears in red under the opponent at 427 -
        // 18 - 58 = 351, y 64.
        assertText(frame, "↓ SP.DEF -2", W - 18 - 58, 64, 0xFFFF5555);
    }

    @Test
    void turnMessageDrawsTheTranslatedTurnAtTheTopCentre() {
        // Centred: (427 - 34) / 2 = 196, near the top at y 5, in opaque white.
        assertText(frame("It is now turn 3"), "Turn 3", (W - 34) / 2, 5, 0xFFFFFFFF);
    }

    @Test
    void typeIconsUnderEachPortraitFollowTerastallization() {
        class_332 frame = frame();
        assertBlit(frame, TYPES, 12, 50, 4 * 36, 14);
        // Pikachu's icon is on the left at 12,50 and Squirtle's on the right at 398,50, both 14 px
        // squares from the type sheet.
        assertBlit(frame, TYPES, W - 15 - 14, 50, 2 * 36, 14);

        frame = frame("Steve's Pikachu has Terastallized into the Water-type!");
        assertBlit(frame, "mega_showdown:textures/gui/summary/tera_types/water.png", 12, 50, 0, 14);
        // After Terastallizing, the left icon comes from the Water tera texture, and the type
        // sheet no longer draws anything at x 12.
        assertTrue(frame.textures(TYPES).stream().noneMatch(op -> op.x == 12));
    }

    @Test
    void statRiseDrawsTheStageUnderThePlayersPortrait() {
        // A single rise is +1, drawn in green under the player's portrait at 8,68.
        assertText(frame("Pikachu's Attack rose!"), "↑ ATK +1", 8, 68, 0xFF55FF55);
    }

    @Test
    void screensDrawTheirOverlayWithTurnsOnTheirSide() {
        class_332 frame = frame("Pikachu used Reflect!", "Joey's Squirtle used Light Screen!");
        // Reflect on the player's side: a translucent pink fill at 14,16, and "Ref:5" for its 5
        // turns.
        assertTrue(frame.ops.stream().anyMatch(op -> op.kind.equals("fill") && op.x == 14 && op.y == 16 && op.color == 0x60FF55AA));
        assertText(frame, "Ref:5", 16, 38, 0xFFFF55AA);
        // Light Screen on the opponent's side: a yellow fill at 427 - 49 = 378, and "LS:5".
        assertTrue(frame.ops.stream().anyMatch(op -> op.kind.equals("fill") && op.x == W - 49 && op.y == 16 && op.color == 0x60FFFF55));
        assertText(frame, "LS:5", W - 16 - 20, 38, 0xFFFFFF55);
    }

    @Test
    void volatileStatusIconsOnTheOpponentsSide() {
        class_332 frame = frame("Squirtle was seeded!", "Joey's Squirtle made a substitute!",
                "Joey's Squirtle surrounded itself with a veil of water!");
        assertBlit(frame, OURS + "aqua_ring.png", W - 165 - 16, 16, 0, 16);
        assertBlit(frame, OURS + "substitute.png", W - 165 - 34, 16, 0, 16);
        // The three icons sit 18 px apart at 246, 228 and 210, all at y 16 on the opponent's side.
        assertBlit(frame, OURS + "leech_seed.png", W - 165 - 52, 16, 0, 16);
    }

    @Test
    void abilityMessageShowsThePopup() {
        class_332 frame = frame("Joey's Squirtle is exerting its Pressure!");
        for (int i = 0; i < 180; i++) {
            StandInGame.frame(); // frames alone, at any frame rate, do not run the popup out
        }
        boolean outlivesFrames = StandInGame.frame().findText("Squirtle's Pressure") != null;
        expirePopups(); // before asserting, so a failure leaves no popup behind
        assertTrue(outlivesFrames);
        assertNull(StandInGame.frame().findText("Squirtle's Pressure"));
        // These checks use the frame captured before the popup expired: a gold "Ability" heading
        // at y 160 and the name at y 171.
        assertText(frame, "Ability", (W - 29) / 2, 160, 0xFFFFD700);
        assertText(frame, "Squirtle's Pressure", (W - 99) / 2, 171, 0xFFFFFFFF);
        // The dark 0xC0202040 fill is the popup's background box.
        assertTrue(frame.ops.stream().anyMatch(op -> op.kind.equals("fill") && op.color == 0xC0202040));
    }

    @Test
    void weatherTerrainAndFieldEffectsWithTheirTurns() {
        class_332 frame = frame("It started to rain!", "Grass grew to cover the battlefield!", "Gravity intensified!");
        assertText(frame, "Rain (5)", (W - 40) / 2, 20, 0xFF6B8FD4);
        assertText(frame, "Grassy Terrain (5)", (W - 98) / 2, 34, 0xFF00FF00);
        // One row per effect, 14 px apart (y 20, 34, 48). Each row is centred and starts at 5
        // turns.
        assertText(frame, "Gravity (5)", (W - 56) / 2, 48, 0xFF9966CC);
    }

    @Test
    void entryHazardsOnTheSideTheyWereLaidOn() {
        class_332 frame = frame("Steve's Pikachu used Stealth Rock!", "Steve's Pikachu used Spikes!",
                "Steve's Pikachu used Spikes!", "Steve's Pikachu used Toxic Spikes!");
        // Hazards Steve lays land on the opponent's side, the right. Each kind has its own row: y
        // 45, 63 and 81.
        assertBlit(frame, OURS + "stealth_rock.png", W - 86, 45, 0, 16);
        // The second Spikes layer adds an icon 18 px further left, at 427 - 104 = 323.
        assertBlit(frame, OURS + "spikes.png", W - 104, 63, 0, 16);
        assertBlit(frame, OURS + "spikes.png", W - 86, 63, 0, 16);
        assertBlit(frame, OURS + "toxic_spikes.png", W - 86, 81, 0, 16);
    }

    @Test
    void hudFadesWithTheBattleScreensOpacity() {
        // The cast holds because the battle's screen is the current screen here.
        BattleGUI gui = (BattleGUI) StandInGame.client.field_1755;
        gui.setOpacity(0.5F);
        try {
            class_332 frame = frame("It is now turn 2");
            // Half opacity halves the text alpha, 0xFF to 0x7F, and leaves the RGB as it was.
            assertEquals(0x7FFFFFFF, frame.findText("Turn 2").color);
            // Textures fade through the shader colour's alpha instead.
            assertEquals(0.5F, frame.textures(TYPES).get(0).shaderColor[3]);
        } finally {
            gui.setOpacity(1.0F);
        }
    }

    @Test
    void eachHudOptionOffDrawsNothingForIt() throws Exception {
        BattleExtrasConfig config = BattleExtrasConfig.get();
        Map<Field, Object> saved = new HashMap<>();
        // Saves every public field by reflection so the finally block can restore whatever the
        // test changes.
        for (Field field : BattleExtrasConfig.class.getFields()) {
            saved.put(field, field.get(config));
        }
        StandInGame.client.method_1507(null); // the frame then holds the HUD only
        try {
            config.enableTypeIcons = config.enableScreensDisplay = config.enableVolatileStatusIcons = false;
            config.enableAbilityPopups = config.enableWeatherTerrain = config.enableEntryHazards = false;
            config.enableTurnCounter = false;
            class_332 frame = frame("It is now turn 2", "It started to rain!", "Pikachu's Attack rose!",
                    "Pikachu used Reflect!", "Squirtle was seeded!", "Steve's Pikachu used Spikes!",
                    "Joey's Squirtle is exerting its Pressure!");
            // With every option but stat stages off, the seven lines produce only the ATK text,
            // and no textures or fills.
            assertEquals(List.of("↑ ATK +1"), frame.texts().stream().map(op -> op.text).toList());
            assertTrue(frame.ops.stream().noneMatch(op -> op.kind.equals("texture") || op.kind.equals("fill")));

            config.enableStatStages = false;
            // Turning stat stages off too empties even a frame drawn without a tick, so the
            // options are read at draw time.
            assertTrue(StandInGame.frame().ops.isEmpty());
        } finally {
            for (Map.Entry<Field, Object> entry : saved.entrySet()) {
                entry.getKey().set(config, entry.getValue());
            }
            // Ticks out any popup the Pressure line started so it cannot show in later tests.
            expirePopups();
        }
    }

    @Test
    void messagesTheParsersDoNotActOnChangeNothing() {
        StandInGame.client.method_1507(null);
        List<String> before = hud(frame("It is now turn 3", "Pikachu's Attack rose!"));
        // A confusion line, a lower turn number and a turn line with no number leave the HUD
        // op-for-op unchanged. The turn counter stays at 3.
        assertEquals(before, hud(frame("Squirtle became confused!", "It is now turn 2", "It is now turn")));
    }

    @Test
    void weatherStartsCountsDownIsExtendedByARockAndClears() {
        // Rain starts at 5 and loses one on turn 2. "Rain continues to fall!" leaves the count
        // alone.
        assertNotNull(frame("It started to rain!", "It is now turn 2", "Rain continues to fall!").findText("Rain (4)"));
        // still raining after its 5 turns: a weather rock, 3 more turns
        assertNotNull(frame("It is now turn 3", "It is now turn 4", "It is now turn 5", "It is now turn 6").findText("Rain (3)"));
        // The end message removes the weather row entirely.
        assertNull(frame("The rain stopped.").findText("Rain ("));

        endBattle();
        startBattle();
        battle.getSide1().get(0).getPokemonList().get(0).getOriginalPokemon().setHeldItem("cobblemon:damp_rock");
        // A fresh battle with a damp rock held: the rain starts at 8 instead of 5.
        assertNotNull(frame("It started to rain!").findText("Rain (8)"));
    }

    @Test
    void statStagesStopAtSixEitherWayAndClearOnSwitchOut() {
        String[] lines = new String[14];
        for (int i = 0; i < 7; i++) {
            lines[i] = "Pikachu's Attack rose!";
            lines[7 + i] = "Squirtle's Speed fell!";
        }
        class_332 frame = frame(lines);
        assertNotNull(frame.findText("↑ ATK +6"));
        // Seven rises and seven falls stop at +6 and -6.
        assertNotNull(frame.findText("↓ SPD -6"));

        frame = frame("Steve withdrew Pikachu!");
        assertNull(frame.findText("ATK"));
        // Withdrawing clears only the stages of the Pokémon that left. The opponent's -6 stays.
        assertNotNull(frame.findText("↓ SPD -6"));
    }

    @Test
    void screensLoseATurnEachTurnAndGoWhenTheyWearOff() {
        // Reflect drops from 5 to 4 when turn 2 starts.
        assertNotNull(frame("Pikachu used Reflect!", "It is now turn 2").findText("Ref:4"));
        // The wear-off message removes the whole "Ref:" entry.
        assertNull(frame("Your team's Reflect wore off!").findText("Ref:"));

        endBattle();
        startBattle();
        battle.getSide1().get(0).getPokemonList().get(0).getOriginalPokemon().setHeldItem("cobblemon:light_clay");
        // With light clay held, Reflect starts at 8 turns.
        assertNotNull(frame("Pikachu used Reflect!").findText("Ref:8"));
    }

    @Test
    void hazardsStackUpToTheirLayersAndClear() {
        String[] lines = new String[7];
        for (int i = 0; i < 7; i++) {
            // Four Spikes and three Toxic Spikes from Joey, all landing on Steve's side, the left.
            lines[i] = i < 4 ? "Joey's Squirtle used Spikes!" : "Joey's Squirtle used Toxic Spikes!";
        }
        class_332 frame = frame(lines);
        // Capped at 3 and 2 layers, 18 px apart from x 70. The full OURS path keeps
        // toxic_spikes.png out of the spikes lookup.
        assertEquals(List.of(70, 88, 106), frame.textures(OURS + "spikes.png").stream().map(op -> op.x).toList());
        assertEquals(List.of(70, 88), frame.textures("toxic_spikes.png").stream().map(op -> op.x).toList());

        frame = frame("The spikes disappeared from the ground around your team!");
        assertTrue(frame.textures(OURS + "spikes.png").isEmpty());
        // Clearing the spikes leaves both Toxic Spikes layers in place.
        assertEquals(2, frame.textures("toxic_spikes.png").size());

        // each line counts once, whole or wrapped; the player's Pikachu named without its owner lays them on the other side
        frame = frame("Joey's Squirtle used Spikes!", "Pikachu used Spikes!", "Joey's Squirtle used Toxic Spikes!", "Pikachu used Spikes!");
        // Joey's single Spikes layer sits on the left at 70, and Pikachu's two land on the right
        // at 323 and 341.
        assertEquals(List.of(70, W - 104, W - 86), frame.textures(OURS + "spikes.png").stream().map(op -> op.x).toList());
    }

    @Test
    void soakAndStellarTerastallizationChangeTheTypeIcons() {
        // The type change moves the left icon to the Water column of the sheet, u 72. That is the
        // same offset Squirtle's icon uses.
        assertBlit(frame("Steve's Pikachu transformed into the Water type!"), TYPES, 12, 50, 2 * 36, 14);
        // Stellar takes its icon from the tera texture, just as Water did in the Terastallization
        // test.
        assertBlit(frame("Steve's Pikachu has Terastallized into the Stellar-type!"),
                "mega_showdown:textures/gui/summary/tera_types/stellar.png", 12, 50, 0, 14);
    }
}
