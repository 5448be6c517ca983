/*
 * Tests BattleLogger: which battles it saves as log files, the layout of a saved log, how battle
 * lines are copied into chat, and the log screen opened with the B key. All tests share one game.
 * @BeforeEach ticks once and records the files in the log directory. @AfterEach deletes only files
 * that appeared after that, so logs from outside the test are kept. Battles end through end(),
 * which ticks so the logger sees the end and writes its file before the next check.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;

import name.modid.Keys;

import net.minecraft.class_2561;
import net.minecraft.class_332;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

class BattleLoggerTest {

    /**
     * Taken anew before each test and compared against by newLogs().
     */
    private Set<Path> logsBefore;

    @BeforeAll
    static void start() {
        StandInGame.start();
    }

    @BeforeEach
    void snapshotLogs() throws IOException {
        StandInGame.tick(); // a battle another test ended without a tick is saved now, not during this test
        logsBefore = logs();
    }

    /** Deletes the logs this test's battles wrote. */
    @AfterEach
    void deleteNewLogs() throws IOException {
        for (Path file : newLogs()) {
            Files.delete(file);
        }
    }

    private static Set<Path> logs() throws IOException {
        Path dir = BattleLogger.getLogDirectory();
        if (!Files.isDirectory(dir)) {
            // No directory yet counts as no logs, so the snapshot works before any log has been
            // written.
            return Set.of();
        }
        // try-with-resources closes the directory stream that Files.list opens.
        try (Stream<Path> files = Files.list(dir)) {
            return files.collect(Collectors.toSet());
        }
    }

    private List<Path> newLogs() throws IOException {
        List<Path> added = new ArrayList<>(logs());
        // Set difference: only files created during this test remain in the list.
        added.removeAll(logsBefore);
        return added;
    }

    private static void end(PokemonBattle battle) {
        battle.end();
        StandInGame.tick();
    }

    @Test
    void trainerBattleIsSavedToOneLogFileAndWildBattleIsNot() throws IOException {
        PokemonBattle battle = StandInGame.battle(ActorType.NPC);
        StandInGame.messages(battle, "Go! Pikachu!", "It is now turn 1", "Pikachu used Thunderbolt!",
                "A critical hit!", "It's super effective!", "Youngster Joey's Squirtle used Water Gun!",
                "It's not very effective...", "Youngster Joey's Squirtle restored its HP.", "It is now turn 2",
                "Pikachu used Thunderbolt!", "It's super effective!", "Youngster Joey's Squirtle fainted!",
                "Steve won the battle!");
        StandInGame.tick();
        assertTrue(BattleLogger.isRecording());
        // After a tick the NPC battle is being recorded and is not marked PvP.
        assertFalse(BattleLogger.isPvPBattle());
        end(battle);
        // Recording stops once the end is processed.
        assertFalse(BattleLogger.isRecording());

        List<Path> saved = newLogs();
        assertEquals(1, saved.size());
        // One new file, written directly in the log directory.
        assertEquals(BattleLogger.getLogDirectory(), saved.get(0).getParent());
        List<String> lines = Files.readAllLines(saved.get(0));
        assertEquals("BATTLE START", lines.get(1));
        assertTrue(lines.get(2).startsWith("Date: "));
        assertEquals(List.of("Player: Steve", "Opponent: Youngster Joey"), lines.subList(3, 5));
        assertEquals(List.of("Go! Pikachu!", "--- Turn 1 ---", "Pikachu used Thunderbolt!"), lines.subList(6, 9));
        // the wrapped line is joined back
        assertTrue(lines.contains("Youngster Joey's Squirtle used Water Gun!"));
        assertTrue(lines.contains("--- Turn 2 ---"));
        int end = lines.indexOf("BATTLE END");
        // "Steve won the battle!" gives Victory.
        assertEquals("Result: Victory", lines.get(end + 1));
        assertTrue(lines.get(end + 2).startsWith("Duration: "));
        // The counts follow the lines fed in: 2 super effective, 1 not very effective, 1 critical,
        // the restored HP as 1 heal, and 1 faint. Line end + 3 is not checked.
        assertEquals(List.of("  • Super effective hits: 2", "  • Not very effective hits: 1", "  • Critical hits: 1",
                "  • Heals: 1", "  • Faints: 1"), lines.subList(end + 4, end + 9));

        PokemonBattle pvp = StandInGame.battle(ActorType.PLAYER);
        StandInGame.tick();
        assertTrue(BattleLogger.isPvPBattle() && BattleLogger.isRecording());
        end(pvp);
        assertFalse(BattleLogger.isPvPBattle());
        // A PvP battle is recorded too, making a second new file. The PvP flag is cleared at the
        // end.
        assertEquals(2, newLogs().size());

        PokemonBattle wild = StandInGame.battle(ActorType.WILD);
        StandInGame.messages(wild, "Pikachu used Thunderbolt!");
        StandInGame.tick();
        assertFalse(BattleLogger.isRecording() || BattleLogger.isPvPBattle());
        end(wild);
        // A wild battle is not recorded, so the count stays at 2.
        assertEquals(2, newLogs().size());
    }

    @Test
    void battleMessagesAreMirroredToTheChatOnlyWhenEnabled() {
        BattleExtrasConfig config = BattleExtrasConfig.get();
        List<class_2561> chat = StandInGame.client.field_1724.chat;
        PokemonBattle wild = StandInGame.battle(ActorType.WILD);
        try {
            // Set explicitly so the check does not depend on the value it finds.
            config.enableBattleLogChatMessages = true;
            int before = chat.size();
            StandInGame.messages(wild, "Pikachu used Thunderbolt!", "It's super effective!",
                    "The wild Squirtle used Water Gun!");
            StandInGame.tick();
            assertEquals(List.of("Pikachu used Thunderbolt!", "It's super effective!", "The wild Squirtle used Water Gun!"),
                    chat.subList(before, chat.size()).stream().map(class_2561::getString).toList());
            Set<Integer> colors = new java.util.HashSet<>();
            // "|| true" keeps the visitor going even when add finds a colour already in the set.
            chat.get(before + 1).method_30937().accept((index, style, codePoint) -> colors.add(style.color) || true);
            // The super effective line carries green, 0x55FF55.
            assertTrue(colors.contains(0x55FF55));

            config.enableBattleLogChatMessages = false;
            before = chat.size();
            StandInGame.messages(wild, "Pikachu used Quick Attack!", "It is now turn 2");
            StandInGame.tick();
            // With the option off, nothing is added to chat, not even for the turn line.
            assertEquals(before, chat.size());
        } finally {
            config.enableBattleLogChatMessages = true;
            end(wild);
        }
    }

    @Test
    void keyBOpensTheBattleLogScreenToBrowseAndDeleteLogs() throws IOException {
        PokemonBattle saved = StandInGame.battle(ActorType.NPC);
        StandInGame.messages(saved, "Pikachu used Thunderbolt!", "It's super effective!",
                "Youngster Joey's Squirtle fainted!");
        StandInGame.tick();
        end(saved);
        // A finished NPC battle comes first, so a saved log exists to open and delete. Its name is
        // kept.
        String fileName = newLogs().get(0).getFileName().toString();

        PokemonBattle battle = StandInGame.battle(ActorType.NPC);
        try {
            StandInGame.messages(battle, "Go! Pikachu!");
            StandInGame.tick();
            StandInGame.client.method_1507(null); // the battle screen is closed, the battle goes on
            // 66 is GLFW_KEY_B, and xdotool's name for that key is "b".
            Keys.tap("b", 66);
            assertInstanceOf(BattleLogScreen.class, StandInGame.client.field_1755);

            int count = BattleLogger.getAllLogs().size();
            // The file saved above sits at index 1 of getAllLogs. The heading counts the same
            // list.
            assertEquals(fileName, BattleLogger.getAllLogs().get(1).fileName);
            class_332 frame = StandInGame.frame();
            assertNotNull(frame.findText("Recent Battles (" + count + ")"));
            class_332.Op inProgress = frame.findText("In progress");
            click(inProgress);
            // Clicking "In progress" shows the running battle's lines so far.
            assertNotNull(StandInGame.frame().findText("Go! Pikachu!"));

            // A raw click 24 px below the "In progress" text opens the saved log's entry.
            StandInGame.client.field_1729.click(inProgress.x, inProgress.y + 24);
            frame = StandInGame.frame();
            assertNotNull(frame.findText("Steve VS Youngster Joey"));
            // Header lines are orange, super effective lines green, and faints red.
            assertEquals(0xFFFFAA00, frame.findText("BATTLE START").color);
            assertEquals(0xFF55FF55, frame.findText("It's super effective!").color);
            assertEquals(0xFFFF5555, frame.findText("Squirtle fainted!").color);

            click(frame.findText("Delete"));
            assertFalse(Files.exists(BattleLogger.getLogDirectory().resolve(fileName)));
            assertNotNull(StandInGame.frame().findText("Recent Battles (" + (count - 1) + ")"));
            assertEquals(List.of(), BattleLogger.loadBattleLog(fileName));
            // After Delete the file is gone, and the heading drops by one. Loading the name gives
            // an empty list, and deleting it again returns false.
            assertFalse(BattleLogger.deleteLog(fileName));

            click(StandInGame.frame().findText("Open Folder"));
            String path = BattleLogger.getLogDirectory().toString();
            assertEquals(path, StandInGame.client.field_1774.getClipboard());
            List<class_2561> chat = StandInGame.client.field_1724.chat;
            // "Open Folder" copies the directory path to the clipboard and posts the path in chat.
            assertEquals("Log folder path copied to clipboard: " + path, chat.get(chat.size() - 1).getString());

            Keys.tap("Escape", 256);
            // Escape (GLFW 256) leaves no screen open.
            assertNull(StandInGame.client.field_1755);
        } finally {
            StandInGame.client.method_1507(null);
            // The screen is closed before the battle ends, even when an assertion fails.
            end(battle);
        }
    }

    private static void click(class_332.Op op) {
        // Clicks the centre of the op's box.
        StandInGame.client.field_1729.click((op.x + op.x2) / 2.0, (op.y + op.y2) / 2.0);
    }
}
