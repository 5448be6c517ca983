/*
 * Both the end of each client tick and every incoming message call update. update compares the
 * current battle object with the watched one, and when it changes it closes the old record and
 * opens a new one. addBattleMessage buffers wrapped fragments in pendingLine until a sentence
 * ends. finishLine then mirrors the whole line, appends it to the current BattleLogEntry and bumps
 * the counters that save writes into the footer. All state is static and shared, so only one
 * battle is watched at a time. getAllLogs, loadBattleLog and deleteLog read the folder back, and a
 * null file name stands for the unsaved battle in progress.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.modid.CobblemonBattleInfoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Battle log for trainer battles (NPC or PvP).
 * Joins the wrapped battle message lines back into sentences, counts the feature detectors
 * (effectiveness, crits, heals, faints), mirrors the lines to the chat when enabled and
 * saves one text file per battle in game-dir/cobblemon-battle-extras/battle_logs.
 * Wild battles are mirrored but not recorded.
 */
@Environment(EnvType.CLIENT)
public class BattleLogger {

    /**
     * Forty box-drawing characters that frame the header and the footer of each saved file.
     */
    private static final String SEPARATOR = "═".repeat(40);
    /**
     * Matched against the whole trimmed line, case-insensitively, with an optional final period;
     * group 1 holds the digits, so "It is now turn 3." gives 3.
     */
    private static final Pattern TURN = Pattern.compile("(?i)it is now turn (\\d+)\\.?");
    /**
     * Used only for file names; the pattern sorts lexically in time order, which getAllLogs relies
     * on when it sorts names in reverse.
     */
    private static final DateTimeFormatter FILE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    /**
     * Writes the Date header in save and parses it back in getAllLogs, so both sides must keep the
     * same pattern.
     */
    private static final DateTimeFormatter HEADER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHORT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /**
     * Compared by identity on every update; it is also set for wild battles, which have no record.
     */
    private static ClientBattle watchedBattle = null;
    /**
     * Non-null only while a trainer battle is recorded: set in startBattle, saved and cleared in
     * endBattle.
     */
    private static BattleLogEntry current = null;
    /**
     * Set in startBattle when any opponent actor is a player, and cleared in endBattle.
     */
    private static boolean pvp = false;
    /**
     * Open fragments joined with single spaces until the text ends a sentence; null when nothing
     * is open.
     */
    private static String pendingLine = null;

    /**
     * These counters belong to the current record: startBattle zeroes them, save writes them, and
     * finishLine changes them only while a record exists.
     */
    private static int superEffective = 0;
    private static int notVeryEffective = 0;
    private static int criticalHits = 0;
    private static int heals = 0;
    private static int faints = 0;

    public static void init() {
        // Running on every tick means a battle that ends without any further message is still
        // noticed and saved.
        ClientTickEvents.END_CLIENT_TICK.register(client -> update());
        CobblemonBattleInfoClient.LOGGER.debug("Battle logger initialized");
    }

    public static boolean isPvPBattle() {
        return pvp;
    }

    public static boolean isRecording() {
        return current != null;
    }

    public static Path getLogDirectory() {
        return FabricLoader.getInstance().getGameDir().resolve("cobblemon-battle-extras").resolve("battle_logs");
    }

    /**
     * Takes one wrapped line of a battle message. A line continues the previous one until the
     * joined text ends with . ! ? or ); a turn line ("It is now turn N") always stands alone.
     * Whatever is still open is written when the battle ends.
     */
    public static void addBattleMessage(String text) {
        // Blank fragments are dropped, so they neither join nor close a pending line.
        if (text.isBlank()) return;

        // The first messages of a battle can arrive before this class's tick has seen it
        update();
        // With no battle the message is dropped entirely, so it is not mirrored either.
        if (watchedBattle == null) return;

        String line = text.trim();
        // A turn line first closes any open fragment, so the previous sentence lands before the
        // turn marker.
        if (TURN.matcher(line).matches()) {
            flushPendingLine();
            finishLine(line);
            return;
        }
        // For example, "Pikachu used" followed by "Thunderbolt!" gives "Pikachu used
        // Thunderbolt!", which ends in '!' and is flushed at once.
        pendingLine = pendingLine == null ? line : pendingLine + " " + line;
        if (".!?)".indexOf(pendingLine.charAt(pendingLine.length() - 1)) >= 0) {
            flushPendingLine();
        }
    }

    // Starts or ends the record when the battle appears, changes or goes away (or the player leaves)
    private static void update() {
        class_310 mc = class_310.method_1551();
        // With no client player the battle counts as gone, which ends and saves any record.
        ClientBattle battle = mc.field_1724 == null ? null : CobblemonClient.INSTANCE.getBattle();
        // The same battle object does nothing, so start and end run once per battle.
        if (battle == watchedBattle) return;

        // endBattle runs before the new battle is stored, so the open fragment and the record go
        // to the old battle's file.
        endBattle();
        watchedBattle = battle;
        if (battle != null) {
            startBattle(battle, mc.field_1724.method_5477().getString());
        }
    }

    private static void startBattle(ClientBattle battle, String playerName) {
        // Side 1 is the player's side if it owns the pending request, or if there is no request at all
        boolean side1IsPlayer = true;
        SingleActionRequest request = battle.getFirstUnansweredRequest();
        if (request != null) {
            // The request's active Pokemon belongs to the player, so whichever side holds its
            // actor is the player's side.
            side1IsPlayer = battle.getSide1().getActors().contains(request.getActivePokemon().getActor());
        }
        ClientBattleSide opponentSide = side1IsPlayer ? battle.getSide2() : battle.getSide1();

        boolean trainer = false;
        List<String> opponentNames = new ArrayList<>();
        for (ClientBattleActor actor : opponentSide.getActors()) {
            // pvp starts false here because endBattle ran just before; any player actor on the
            // opposing side sets it.
            pvp |= actor.getType() == ActorType.PLAYER;
            // One non-wild actor is enough to make the battle a trainer battle.
            trainer |= actor.getType() != ActorType.WILD;
            opponentNames.add(actor.getDisplayName().getString());
        }
        // For a wild battle current stays null: finishLine still mirrors lines but stores nothing.
        if (!trainer) {
            CobblemonBattleInfoClient.LOGGER.debug("Wild battle, not recorded");
            return;
        }

        // A null fileName marks the entry as unsaved; opponents are joined as "A & B"; the date is
        // reused for the file name and the duration.
        current = new BattleLogEntry(null, playerName, String.join(" & ", opponentNames), null, LocalDateTime.now());
        superEffective = notVeryEffective = criticalHits = heals = faints = 0;
        CobblemonBattleInfoClient.LOGGER.debug("Recording battle: {} VS {} (PvP: {})", playerName, current.opponentName, pvp);
    }

    private static void endBattle() {
        // The flush comes before saving so the last open fragment lands in this record; without a
        // record it is only mirrored.
        flushPendingLine();
        if (current != null) {
            save(current);
        }
        current = null;
        pvp = false;
    }

    private static void flushPendingLine() {
        if (pendingLine != null) {
            String line = pendingLine;
            pendingLine = null;
            finishLine(line);
        }
    }

    // One whole message: mirror it to the chat, then record it and run the detectors
    private static void finishLine(String line) {
        class_310 mc = class_310.method_1551();
        // Mirroring needs the setting and a non-null field_1724, and it runs before the record
        // check, so wild battles are mirrored too.
        if (BattleExtrasConfig.isBattleLogChatMessagesEnabled() && mc.field_1724 != null) {
            class_2561 colored = BattleMessageColorizer.colorizeLineByParts(line);
            // colorizeLineByParts may return null, in which case the line is not passed to
            // method_7353.
            if (colored != null) {
                mc.field_1724.method_7353(colored, false);
            }
        }
        if (current == null) return;

        Matcher turn = TURN.matcher(line);
        if (turn.matches()) {
            // Stored as a marker such as "--- Turn 3 ---"; turn lines skip the detectors and the
            // result checks.
            current.messages.add("--- Turn " + turn.group(1) + " ---");
            return;
        }
        current.messages.add(line);

        String lower = line.toLowerCase();
        // A line that contains both phrases counts only as not very effective.
        if (lower.contains("not very effective")) notVeryEffective++;
        else if (lower.contains("super effective")) superEffective++;
        if (lower.contains("critical hit")) criticalHits++;
        // A line counts at most once per counter, however often a word appears in it.
        if (lower.contains("restored") || lower.contains("regained health")) heals++;
        if (lower.contains("fainted")) faints++;

        // Closing messages decide the result; the last one seen wins
        boolean byPlayer = lower.startsWith(current.playerName.toLowerCase());
        // Order matters. "You were defeated" hits this branch and gives Defeat before the bare
        // "defeated" check below, while "Foe was defeated" gives Victory.
        if (lower.contains("you lost") || lower.contains("were defeated")) {
            current.result = "Defeat";
        } else if (lower.contains("you won") || lower.contains("defeated")) {
            current.result = "Victory";
        } else if (lower.contains(" won") && !lower.contains("won't")) {
            current.result = byPlayer ? "Victory" : "Defeat";
        } else if (lower.contains("forfeited")) {
            current.result = byPlayer ? "Defeat" : "Victory";
        }
    }

    private static void save(BattleLogEntry entry) {
        // Measured from the entry's start to now; 125 seconds prints "Duration: 2m 05s".
        long seconds = Duration.between(entry.date, LocalDateTime.now()).getSeconds();
        List<String> lines = new ArrayList<>(List.of(
                SEPARATOR,
                "BATTLE START",
                "Date: " + HEADER_DATE.format(entry.date),
                "Player: " + entry.playerName,
                "Opponent: " + entry.opponentName,
                SEPARATOR));
        lines.addAll(entry.messages);
        lines.addAll(List.of(
                SEPARATOR,
                "BATTLE END",
                "Result: " + (entry.result != null ? entry.result : "Unknown"),
                String.format("Duration: %dm %02ds", seconds / 60, seconds % 60),
                "Summary:",
                "  • Super effective hits: " + superEffective,
                "  • Not very effective hits: " + notVeryEffective,
                "  • Critical hits: " + criticalHits,
                "  • Heals: " + heals,
                "  • Faints: " + faints));

        try {
            Path dir = getLogDirectory();
            Files.createDirectories(dir);
            // Sortable name; a second battle within the same second gets a suffix
            String base = "battle_" + FILE_DATE.format(entry.date);
            Path file = dir.resolve(base + ".txt");
            // The first taken name leads to _2, then _3 and so on, until a free name is found.
            for (int i = 2; Files.exists(file); i++) {
                file = dir.resolve(base + "_" + i + ".txt");
            }
            Files.write(file, lines);
            CobblemonBattleInfoClient.LOGGER.debug("Battle log saved: {}", file);
        } catch (IOException e) {
            // A failure is only logged; the record is still lost, because endBattle clears current
            // either way.
            CobblemonBattleInfoClient.LOGGER.error("Failed to save battle log: {}", e.getMessage());
        }
    }

    /** The battle in progress first (no file), then the saved logs, newest first. */
    public static List<BattleLogEntry> getAllLogs() {
        List<BattleLogEntry> logs = new ArrayList<>();
        if (current != null) {
            // The in-progress entry has a null file name, which getShortDate shows as "In
            // progress" and logFile maps to null.
            logs.add(current);
        }
        File[] files = getLogDirectory().toFile().listFiles((dir, name) -> name.startsWith("battle_") && name.endsWith(".txt"));
        // listFiles returns null when the folder is missing or unreadable, which leaves only the
        // current entry.
        if (files == null) return logs;

        // Because FILE_DATE names sort by time, reverse order puts the newest first; "_2.txt"
        // compares above ".txt", so a suffixed file also comes before its base.
        Arrays.sort(files, Comparator.comparing(File::getName).reversed());
        for (File file : files) {
            List<String> lines = loadBattleLog(file.getName());
            LocalDateTime date = null;
            try {
                // header gives an empty string when the line is missing; that string fails to
                // parse and leaves date null.
                date = LocalDateTime.parse(header(lines, "Date: "), HEADER_DATE);
            } catch (DateTimeParseException e) {
                // no readable date: the entry shows none
            }
            // Missing headers become empty strings; messages stay empty for entries read from
            // files.
            logs.add(new BattleLogEntry(file.getName(), header(lines, "Player: "), header(lines, "Opponent: "),
                    header(lines, "Result: "), date));
        }
        return logs;
    }

    private static String header(List<String> lines, String prefix) {
        for (String line : lines) {
            // The first match wins, so a later battle message that starts with the same prefix is
            // never used.
            if (line.startsWith(prefix)) return line.substring(prefix.length());
        }
        return "";
    }

    public static List<String> loadBattleLog(String fileName) {
        Path file = logFile(fileName);
        try {
            // Returns a mutable copy; a null path or a read error gives an empty list instead.
            if (file != null) return new ArrayList<>(Files.readAllLines(file));
        } catch (IOException e) {
            CobblemonBattleInfoClient.LOGGER.debug("Could not read battle log {}: {}", fileName, e.getMessage());
        }
        return new ArrayList<>();
    }

    public static boolean deleteLog(String fileName) {
        Path file = logFile(fileName);
        try {
            // Returns false for the battle in progress, for a file that does not exist, or when an
            // I/O error occurs.
            return file != null && Files.deleteIfExists(file);
        } catch (IOException e) {
            CobblemonBattleInfoClient.LOGGER.error("Failed to delete battle log {}: {}", fileName, e.getMessage());
            return false;
        }
    }

    // The named file inside the log folder, or null when there is no file name (the battle in progress)
    private static Path logFile(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        return getLogDirectory().resolve(fileName);
    }

    /**
     * Only the in-progress entry fills messages; entries built from files carry header fields
     * only.
     */
    public static class BattleLogEntry {
        public final String fileName;
        public final String playerName;
        public final String opponentName;
        /**
         * Not final because finishLine rewrites it whenever a closing message arrives.
         */
        public String result;
        public final List<String> messages = new ArrayList<>();
        public final LocalDateTime date;

        BattleLogEntry(String fileName, String playerName, String opponentName, String result, LocalDateTime date) {
            this.fileName = fileName;
            this.playerName = playerName;
            this.opponentName = opponentName;
            this.result = result;
            this.date = date;
        }

        public String getDisplayTitle() {
            return "vs " + opponentName;
        }

        public String getShortDate() {
            if (fileName == null) return "In progress";
            return date != null ? SHORT_DATE.format(date) : "";
        }
    }
}
