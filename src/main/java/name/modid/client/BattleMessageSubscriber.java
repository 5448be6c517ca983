/*
 * Follows the state of the current Cobblemon battle on the client by reading its battle log text.
 * tick() polls the Cobblemon client singleton through reflection. When a new battle object
 * appears, it scans the local side's held items and subscribes a Kotlin Function1 proxy to that
 * battle's message queue. processMessage flattens each queued message to plain text, may join it
 * with the previous fragment, and passes it through a fixed sequence of parse methods that update
 * shared static maps and counters for weather, terrain, stat stages, screens, hazards, volatile
 * effects, type changes and move PP. "It is now turn N" messages drive the countdowns, public
 * getters expose the results, and reset() wipes the state when the player or the battle
 * disappears.
 */
package name.modid.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All tracking state is static, so one battle is followed at a time. Side-scoped maps are keyed by
 * the strings "player" and "opponent", which determineSide and the related helpers produce.
 */
@Environment(EnvType.CLIENT)
public class BattleMessageSubscriber {

    private static final Logger LOGGER = LoggerFactory.getLogger("BattleMessageSubscriber");

    /**
     * Display name of the active weather: parseWeather sets it to Sandstorm, Rain, Sun, Hail or
     * Snow and empties it on an end phrase. Both weather-rock inferences test it for emptiness
     * before extending the count.
     */
    private static String currentWeather = "";
    private static String currentTerrain = "";
    /**
     * Remaining weather and terrain turns. parseTurnNumber lowers each by one per new turn, and a
     * repeated start message resets it to the full duration instead of adding.
     */
    private static int weatherTurns = 0;
    private static int terrainTurns = 0;

    /**
     * Maps a Pokemon name exactly as extracted, with its case kept, to a map from a stat
     * abbreviation such as ATK or SP.DEF to a stage clamped to -6..6. parseFocusEnergy also stores
     * a Crit entry here.
     */
    private static final Map<String, Map<String, Integer>> statStages = new ConcurrentHashMap<>();

    /**
     * Maps a side to an effect name to its remaining turns. Besides Light Screen, Reflect and
     * Aurora Veil, setScreen also stores Safeguard, Mist and Lucky Chant here, so those share the
     * screen countdown and the Light Clay extension.
     */
    private static final Map<String, Map<String, Integer>> screens = new ConcurrentHashMap<>();

    /**
     * Maps a side to a hazard name to its layer count. Stealth Rock and Sticky Web are stored as
     * 1, while Spikes and Toxic Spikes grow by one per use up to their caps.
     */
    private static final Map<String, Map<String, Integer>> hazards = new ConcurrentHashMap<>();

    /**
     * Keyed by the name as extracted, without lower-casing. For that reason, isLeechSeeded and
     * clearVolatileStatus compare keys case-insensitively instead of doing a direct lookup.
     */
    private static final Map<String, Boolean> leechSeeded = new ConcurrentHashMap<>();

    /**
     * Keyed by the lower-cased name after any owner prefix is stripped. isGrounded reads it with a
     * direct lower-case lookup.
     */
    private static final Map<String, Boolean> ingrained = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> aquaRing = new ConcurrentHashMap<>();
    /**
     * Like leechSeeded, keyed by the extracted name without lower-casing.
     */
    private static final Map<String, Boolean> hasSubstitute = new ConcurrentHashMap<>();
    /**
     * Remaining Trick Room turns. A start message sets it to 5 and an end message sets it to 0.
     */
    private static int trickRoomTurns = 0;
    /**
     * Maps a side to its remaining Tailwind turns. decrementTailwindTurns deletes the entry
     * instead of storing 0.
     */
    private static final Map<String, Integer> tailwind = new ConcurrentHashMap<>();
    /**
     * Maps a lower-cased Pokemon name to its Tera type with a capitalised first letter, for
     * example pikachu to Electric.
     */
    private static final Map<String, String> terastallized = new ConcurrentHashMap<>();

    /**
     * Type-loss and type-change markers keyed by lower-cased name. setTransformedType deletes the
     * soaked and burnedUp entries for the same key, so the newest type change wins.
     */
    private static final Map<String, Boolean> soaked = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> burnedUp = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> doubleShocked = new ConcurrentHashMap<>();
    /**
     * Each pending field holds the first part of an effect whose text arrived split over several
     * messages. The matching parse method fills the field and consumes it when the continuation
     * message arrives.
     */
    private static String pendingBurnUpPokemon = null;
    private static String pendingDoubleShockPokemon = null;
    private static String pendingSoakPokemon = null;
    private static String pendingSoakTarget = null;
    private static String pendingTeraPokemon = null;
    /**
     * Maps a lower-cased name to the value of lastTurnNumber when Roost was seen. isRoosted treats
     * the entry as active only while that turn is still the current one.
     */
    private static final Map<String, Integer> roosted = new ConcurrentHashMap<>();
    /**
     * Maps a lower-cased name to its remaining Magnet Rise turns. decrementMagnetRiseTurns removes
     * entries that reach 0, and Smack Down, Gravity and switch-out remove them early.
     */
    private static final Map<String, Integer> magnetRise = new ConcurrentHashMap<>();
    private static String pendingMagnetRisePokemon = null;
    /**
     * Telekinesis counterpart of magnetRise; entries start at 3 turns.
     */
    private static final Map<String, Integer> telekinesis = new ConcurrentHashMap<>();
    /**
     * Holds a whole earlier message, not a name. extractTelekinesisTarget re-reads the target from
     * it once the continuation message arrives.
     */
    private static String pendingTelekinesisMessage = null;
    private static String pendingHealBlockPokemon = null;
    private static String pendingEmbargoPokemon = null;
    private static String pendingSafeguardSide = null;
    private static String pendingLuckyChantSide = null;
    private static String pendingMistSide = null;
    /**
     * Trainer name from a message ending in " sent". It waits for the following "out <name>!"
     * message that completes the send-out announcement.
     */
    private static String pendingSendOutTrainer = null;
    private static String pendingTransformTypePokemon = null;
    private static String pendingTransformTypeName = null;
    /**
     * Capitalised type names used by the type-change parsers. The loops lower-case them for
     * matching and store them as written. The loops return on the first match, so the array order
     * decides when a message contains several types.
     */
    private static final String[] ALL_TYPES = {
        "Normal", "Fire", "Water", "Electric", "Grass", "Ice",
        "Fighting", "Poison", "Ground", "Flying", "Psychic", "Bug",
        "Rock", "Ghost", "Dragon", "Dark", "Steel", "Fairy"
    };
    /**
     * Maps a lower-cased name to the single replacement type recorded by parseTypeTransformation.
     */
    private static final Map<String, String> transformedTypes = new ConcurrentHashMap<>();
    /**
     * Maps a lower-cased name to the type added by a "type was added to" message; it is kept
     * separate from transformedTypes.
     */
    private static final Map<String, String> addedTypes = new ConcurrentHashMap<>();
    /**
     * Each list holds one element of the form REFLECT:<target name>. It records whose types were
     * copied rather than the types themselves, and getReflectTypeTarget strips the prefix.
     */
    private static final Map<String, java.util.List<String>> reflectTypes = new ConcurrentHashMap<>();
    private static String pendingAddedType = null;
    private static String pendingReflectTypePokemon = null;
    private static String pendingReflectTypeTarget = null;
    /**
     * Lower-cased names grounded by Smack Down, Thousand Arrows or a "fell straight down" message.
     * Entries are removed only by clearVolatileStatus or reset().
     */
    private static final Map<String, Boolean> smackDownGrounded = new ConcurrentHashMap<>();

    /**
     * Remaining Gravity turns. While it is above 0, isGrounded reports any non-null name as
     * grounded.
     */
    private static int gravityTurns = 0;

    /**
     * Remaining Wonder Room and Magic Room turns. Each starts at 5 and is lowered once per new
     * turn.
     */
    private static int wonderRoomTurns = 0;
    private static int magicRoomTurns = 0;
    /**
     * Map lower-cased names to remaining Embargo or Heal Block turns. Entries are removed when
     * they reach 0 or when an end message is parsed.
     */
    private static final Map<String, Integer> embargo = new ConcurrentHashMap<>();
    private static final Map<String, Integer> healBlock = new ConcurrentHashMap<>();
    /**
     * Set by the Light Clay team scan, by setHasLightClay, or when a screen outlives its count.
     * While true, new screens get 8 turns instead of 5 and no further Light Clay inference
     * happens.
     */
    private static boolean hasLightClay = false;
    /**
     * Maps a lower-cased name to its types after Mega Evolution. An empty list still marks the
     * Pokemon as Mega Evolved for isMegaEvolved.
     */
    private static final Map<String, List<String>> megaEvolved = new ConcurrentHashMap<>();
    /**
     * Maps a lower-cased name to "pirouette" or "aria". The key "meloetta" is the fallback used
     * when no name could be extracted.
     */
    private static final Map<String, String> meloettaForm = new ConcurrentHashMap<>();
    private static String pendingMeloettaFormPokemon = null;
    /**
     * Maps a lower-cased Pokemon name to a lower-cased move name to {current PP, max PP}. The
     * decrement methods mutate the arrays in place, so an array returned by getMovePP reflects
     * later changes.
     */
    private static final Map<String, Map<String, int[]>> pokemonMovePP = new ConcurrentHashMap<>();
    /**
     * Whether weather lasts 8 turns instead of 5. It is set by the team scan in
     * checkPlayerWeatherRock, by inference when weather outlasts its count, or by
     * setHasWeatherRock.
     */
    private static boolean hasWeatherRock = false;
    /**
     * Turn number recorded when the current weather started. parseTurnNumber counts weather down
     * only after that turn, and a value of 0 blocks the countdown.
     */
    private static int weatherStartTurn = 0;

    /**
     * subscribed is true once a proxy is attached to the queue of lastBattle. lastBattle is
     * compared by identity to spot a new battle object.
     */
    private static boolean subscribed = false;
    private static Object lastBattle = null;
    private static int tickCounter = 0;
    private static int lastTurnNumber = 0;
    /**
     * lastTurnNumber is the highest turn seen and guards against repeated or older turn messages.
     * currentTurnNumber holds the same value for getCurrentTurn.
     */
    private static int currentTurnNumber = 0;

    private static int playerPokemonCount = 0;
    private static int opponentPokemonCount = 0;

    /**
     * Name from the most recent message that yielded one through extractPokemonName. Parsers fall
     * back to it when a continuation message carries no owner text.
     */
    private static String lastPokemonName = null;
    /**
     * Raw text of the previous message that named a Pokemon, kept so a following fragment can be
     * appended to it. lastMessageTime records when it was stored, in epoch milliseconds.
     */
    private static String pendingStatMessage = null;
    private static long lastMessageTime = 0;

    /**
     * The local player's display name, captured on the first tick that has a player. reset() does
     * not clear it. The ownership and side helpers compare message prefixes against it.
     */
    private static String localPlayerName = null;
    /**
     * Lower-cased Pokemon names that trackPokemonOwnership attributes to each side. Adding a name
     * to the local set removes it from the opponent set, and opponent additions skip names that
     * are already local.
     */
    private static final Set<String> localPlayerPokemon = ConcurrentHashMap.newKeySet();
    private static final Set<String> opponentPokemon = ConcurrentHashMap.newKeySet();

    /**
     * Polls for the active battle. It resets and returns when there is no field_1724 or no battle,
     * and it captures the local player name once. When the battle object differs from lastBattle,
     * it scans the local team's held items and clears subscribed so the new queue gets a proxy.
     * Reflection failures, including a missing Cobblemon class, land in the empty catch, and the
     * next call simply tries again.
     */
    public static void tick() {
        tickCounter++;

        try {
            class_310 mc = class_310.method_1551();
            // Resetting only while subscribed avoids clearing state on every idle tick. After a
            // reset, subscribed is false, so later idle ticks just return.
            if (mc.field_1724 == null) {
                if (subscribed) {
                    reset();
                }
                return;
            }

            if (localPlayerName == null && mc.field_1724.method_5477() != null) {
                localPlayerName = mc.field_1724.method_5477().getString();
                LOGGER.debug("[BattleMessageSubscriber] Local player name: {}", localPlayerName);
            }

            // The Cobblemon client is looked up by name on every tick. If the class or its
            // INSTANCE field is absent, the exception is swallowed below and nothing is tracked.
            java.lang.Class<?> cobblemonClientClass = java.lang.Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
            Object instance = cobblemonClientClass.getField("INSTANCE").get(null);
            java.lang.reflect.Method getBattle = instance.getClass().getMethod("getBattle");
            Object battle = getBattle.invoke(instance);

            if (battle == null) {

                if (subscribed) {
                    reset();
                }
                return;
            }

            // Comparison is by identity, so any new battle object triggers the item scans and a
            // fresh subscription. Tracked state is not cleared here; that happens through reset()
            // when the battle becomes null while subscribed.
            if (battle != lastBattle) {
                lastBattle = battle;
                subscribed = false;
                LOGGER.debug("[BattleMessageSubscriber] New battle detected!");

                // Both scans run before any message of the new battle is parsed, so the 8-turn
                // durations already apply to the first weather or screen message.
                checkPlayerWeatherRock(battle);
                checkPlayerLightClay(battle);
            }

            // If subscribeToMessages fails, subscribed stays false and the subscription is retried
            // on the next tick.
            if (!subscribed) {
                subscribeToMessages(battle);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Attaches processMessage to the battle's message queue. It reads the queue through
     * getMessages and picks the first public one-parameter method named subscribe. It then passes
     * a dynamic proxy implementing kotlin.jvm.functions.Function1 to that method. subscribed
     * becomes true only after the invoke succeeds; any exception is logged and leaves it false.
     */
    private static void subscribeToMessages(Object battle) {
        try {
            LOGGER.debug("[BattleMessageSubscriber] Subscribing via reflection");

            java.lang.reflect.Method getMessages = battle.getClass().getMethod("getMessages");
            Object messageQueue = getMessages.invoke(battle);

            java.lang.reflect.Method subscribeMethod = null;
            // getMethods returns methods in no specified order, so with several one-argument
            // subscribe methods the pick depends on the JVM. The loop stops at the first one
            // found.
            for (java.lang.reflect.Method m : messageQueue.getClass().getMethods()) {
                if (m.getName().equals("subscribe") && m.getParameterCount() == 1) {
                    subscribeMethod = m;
                    break;
                }
            }

            if (subscribeMethod == null) {
                LOGGER.error("[BattleMessageSubscriber] No subscribe method found");
                return;
            }

            // Function1 is loaded by name, and its class loader defines the proxy class, so the
            // proxy implements the same Function1 type that the queue's subscribe method takes.
            java.lang.Class<?> function1Class = java.lang.Class.forName("kotlin.jvm.functions.Function1");

            // Kotlin Function1 callback that forwards every queued message and returns Unit
            Object function1Proxy = java.lang.reflect.Proxy.newProxyInstance(
                function1Class.getClassLoader(),
                new java.lang.Class<?>[] { function1Class },
                (proxy, method, args) -> {
                    // Only an invoke call with exactly one argument is forwarded. That argument is
                    // the queued message object, which processMessage flattens to text.
                    if (method.getName().equals("invoke") && args != null && args.length == 1) {
                        processMessage(args[0]);
                    }
                    try {
                        // Returning kotlin.Unit.INSTANCE matches the Unit result a Kotlin
                        // Function1 callback produces. If Unit cannot be loaded, null is returned
                        // instead.
                        java.lang.Class<?> unitClass = java.lang.Class.forName("kotlin.Unit");
                        return unitClass.getField("INSTANCE").get(null);
                    } catch (Exception e) {
                        return null;
                    }
                }
            );

            subscribeMethod.invoke(messageQueue, function1Proxy);
            subscribed = true;
            LOGGER.debug("[BattleMessageSubscriber] Subscribed successfully!");

        } catch (Exception e) {
            LOGGER.error("[BattleMessageSubscriber] Subscribe error: {}", e.getMessage(), e);
        }
    }

    /**
     * Handles one queued message in a fixed order. It extracts plain text and hands it to
     * BattleLogger. It builds combinedText by joining a pending unterminated fragment, then
     * remembers the name for later fragments. Finally it runs the parsers in sequence. Every
     * parser sees the same combinedText, so one message can update several trackers. Exceptions
     * are logged and the message is dropped.
     */
    private static void processMessage(Object msg) {
        try {
            String text = extractTextFromFormattedCharSequence(msg);

            // A null result means extractTextFromFormattedCharSequence could not read the message.
            // Such messages, like empty ones, reach neither BattleLogger nor any parser.
            if (text == null || text.isEmpty()) {

                return;
            }

            LOGGER.debug("[BattleMessageSubscriber] Message: '{}'", text);

            // BattleLogger receives the raw text, before any joining with a previous fragment.
            BattleLogger.addBattleMessage(text);

            String combinedText = text;
            // Joins the previous fragment when it does not end with ., ! or ? and arrived less
            // than 500 ms ago. Example: "Bob's Pikachu's Attack" followed by "rose!" becomes
            // "Bob's Pikachu's Attack rose!". Once joined, the fragment is consumed.
            if (pendingStatMessage != null && !pendingStatMessage.matches(".*[.!?]") && (System.currentTimeMillis() - lastMessageTime) < 500) {
                combinedText = pendingStatMessage + " " + text;
                pendingStatMessage = null;
                LOGGER.debug("[BattleMessageSubscriber] Combined message: '{}'", combinedText);
            }

            // The name comes from the raw text, not from combinedText. Any message that names a
            // Pokemon becomes the new pending fragment, so only messages containing "'s " after
            // their first character can start a join.
            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {
                lastPokemonName = pokemonName;
                pendingStatMessage = text;
                lastMessageTime = System.currentTimeMillis();

            }

            // Ownership is learned from the raw text before the parsers run, so side lookups for
            // this same message already see a newly named Pokemon.
            trackPokemonOwnership(text);

            // Turn handling runs first, so countdowns tick before any effect started by the same
            // text is set.
            parseTurnNumber(combinedText);

            parseWeather(combinedText);
            parseTerrain(combinedText);

            parseStatChanges(combinedText);
            parseFocusEnergy(combinedText);

            parseScreens(combinedText);

            parseHazards(combinedText);

            parseAbility(combinedText);

            parseSwitchOut(combinedText);

            parseLeechSeed(combinedText);

            parseIngrain(combinedText);
            parseAquaRing(combinedText);

            parseSubstitute(combinedText);

            parseTrickRoom(combinedText);

            parseTailwind(combinedText);
            parseWaterSport(combinedText);
            parseMudSport(combinedText);

            parseMagnetRise(combinedText);
            parseTelekinesis(combinedText);

            parseSmackDown(combinedText);
            parseGravity(combinedText);

            parseWonderRoom(combinedText);
            parseMagicRoom(combinedText);
            parseEmbargo(combinedText);
            parseHealBlock(combinedText);
            parseSafeguard(combinedText);
            parseMist(combinedText);
            parseLuckyChant(combinedText);

            parseTerastallization(combinedText);

            parseSoak(combinedText);

            parseBurnUp(combinedText);

            parseDoubleShock(combinedText);

            parseRoost(combinedText);

            parseMegaEvolution(combinedText);

            parseTypeTransformation(combinedText);

            parseAddedType(combinedText);

            parseReflectType(combinedText);

            parseMeloettaFormChange(combinedText);

            // parseMoveUsed runs after every effect parser and only touches PP data.
            parseMoveUsed(combinedText);

            // A finished stat message is not kept as a fragment; otherwise a rose or fell message
            // that named a Pokemon could be joined to the next message within 500 ms. This also
            // drops the fragment stored above for this same message.
            if (combinedText.toLowerCase().contains("rose") || combinedText.toLowerCase().contains("fell")) {
                pendingStatMessage = null;
            }

        } catch (Exception e) {
            LOGGER.error("[BattleMessageSubscriber] Process error: {}", e.getMessage(), e);
        }
    }

    /**
     * Sorts Pokemon names into localPlayerPokemon and opponentPokemon from several message shapes,
     * tested in order, and the first matching shape wins. The shapes are the local player's
     * possessive, "Go! <name>!", opposing or foe wording, an "out <name>!" continuation after a
     * pending trainer, "<trainer> sent out <name>!" or a message ending in " sent", and finally
     * any other possessive. Nothing happens until localPlayerName is known.
     */
    private static void trackPokemonOwnership(String text) {
        if (localPlayerName == null) return;

        String lower = text.toLowerCase();

        // Example: with localPlayerName Ash, "Ash's Pikachu used Tackle!" adds pikachu to the
        // local set and removes it from the opponent set.
        if (text.contains(localPlayerName + "'s ")) {

            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {
                localPlayerPokemon.add(pokemonName.toLowerCase());

                opponentPokemon.remove(pokemonName.toLowerCase());
                LOGGER.debug("[BattleMessageSubscriber] Tracked local player Pokemon: {}", pokemonName);
            }
        }
        else if (lower.startsWith("go! ") || lower.contains("go! ")) {

            // Example: "Go! Pikachu!" gives afterGo "Pikachu!", endIdx 7 and the name "Pikachu".
            int goIdx = lower.indexOf("go! ");
            if (goIdx >= 0) {
                String afterGo = text.substring(goIdx + 4);
                int endIdx = afterGo.indexOf('!');
                // Requiring endIdx > 0 rejects "Go! !" and messages without a closing "!", so an
                // empty name is never stored.
                if (endIdx > 0) {
                    String pokemonName = afterGo.substring(0, endIdx).trim();

                    localPlayerPokemon.add(pokemonName.toLowerCase());
                    opponentPokemon.remove(pokemonName.toLowerCase());
                    LOGGER.debug("[BattleMessageSubscriber] Tracked local player Pokemon (Go!): {}", pokemonName);
                }
            }
        }

        else if (lower.contains("opposing ") || lower.contains("the foe's ")) {

            String pokemonName = extractPokemonName(text);
            // This branch does not move a name that is already local into the opponent set, so the
            // local classification takes precedence.
            if (pokemonName != null && !localPlayerPokemon.contains(pokemonName.toLowerCase())) {
                opponentPokemon.add(pokemonName.toLowerCase());
                LOGGER.debug("[BattleMessageSubscriber] Tracked opponent Pokemon: {}", pokemonName);
            }
        }

        else if (pendingSendOutTrainer != null && lower.startsWith("out ")) {

            // Continuation of a split send-out: after "Rival sent", the message "out Onix!" yields
            // "Onix". A name with parentheses keeps only the text inside them, so "out Foo (Bar)!"
            // yields "Bar".
            String afterOut = text.substring(4);
            int endIdx = afterOut.indexOf('!');
            if (endIdx > 0) {
                String pokemonName = afterOut.substring(0, endIdx).trim();

                if (pokemonName.contains("(") && pokemonName.contains(")")) {
                    int parenStart = pokemonName.indexOf('(');
                    int parenEnd = pokemonName.indexOf(')');
                    if (parenEnd > parenStart) {
                        pokemonName = pokemonName.substring(parenStart + 1, parenEnd).trim();
                    }
                }
                if (!pokemonName.isEmpty() && !localPlayerPokemon.contains(pokemonName.toLowerCase())) {
                    opponentPokemon.add(pokemonName.toLowerCase());
                    LOGGER.debug("[BattleMessageSubscriber] Tracked opponent Pokemon (sent out by '{}') [from continuation]: {}", pendingSendOutTrainer, pokemonName);
                }
            }
            // The pending trainer is dropped after one "out " message, whether or not a name was
            // found.
            pendingSendOutTrainer = null;
        }

        else if (lower.contains(" sent out ") || lower.endsWith(" sent")) {

            if (lower.contains(" sent out ")) {
                // " sent out " is 10 characters, hence the +10. Example: "Rival sent out Onix!"
                // gives trainer "Rival" and name "Onix". A message that starts with " sent out "
                // has index 0 and is skipped.
                int sentOutIdx = lower.indexOf(" sent out ");
                if (sentOutIdx > 0) {
                    String possibleOpponent = text.substring(0, sentOutIdx).trim();

                    // The trainer is compared exactly with localPlayerName, so the local player's
                    // own send-outs are not recorded as opponents here.
                    if (!possibleOpponent.equals(localPlayerName)) {
                        String afterSentOut = text.substring(sentOutIdx + 10);
                        int endIdx = afterSentOut.indexOf('!');
                        if (endIdx > 0) {
                            String pokemonName = afterSentOut.substring(0, endIdx).trim();

                            if (pokemonName.contains("(") && pokemonName.contains(")")) {
                                int parenStart = pokemonName.indexOf('(');
                                int parenEnd = pokemonName.indexOf(')');
                                if (parenEnd > parenStart) {
                                    pokemonName = pokemonName.substring(parenStart + 1, parenEnd).trim();
                                }
                            }
                            if (!pokemonName.isEmpty() && !localPlayerPokemon.contains(pokemonName.toLowerCase())) {
                                opponentPokemon.add(pokemonName.toLowerCase());
                                LOGGER.debug("[BattleMessageSubscriber] Tracked opponent Pokemon (sent out by '{}'): {}", possibleOpponent, pokemonName);
                            }
                        }
                    }
                }
            } else if (lower.endsWith(" sent")) {

                // A message ending in " sent" is the first half of a split announcement. The
                // trainer is held in pendingSendOutTrainer for the "out " branch above.
                int sentIdx = lower.lastIndexOf(" sent");
                if (sentIdx > 0) {
                    String possibleOpponent = text.substring(0, sentIdx).trim();
                    if (!possibleOpponent.equals(localPlayerName)) {

                        pendingSendOutTrainer = possibleOpponent;
                        LOGGER.debug("[BattleMessageSubscriber] Pending send-out for trainer: {}", possibleOpponent);
                    }
                }
            }
        }

        else if (text.contains("'s ")) {

            // Fallback for other possessives: the whole text before the first "'s " must differ
            // from localPlayerName. The extracted name is then added to the opponent set unless it
            // is already local.
            int apostropheIdx = text.indexOf("'s ");
            if (apostropheIdx > 0) {
                String possiblePlayer = text.substring(0, apostropheIdx);

                if (!possiblePlayer.equals(localPlayerName)) {
                    String pokemonName = extractPokemonName(text);
                    if (pokemonName != null && !localPlayerPokemon.contains(pokemonName.toLowerCase())) {
                        opponentPokemon.add(pokemonName.toLowerCase());
                        LOGGER.debug("[BattleMessageSubscriber] Tracked opponent Pokemon (other player): {}", pokemonName);
                    }
                }
            }
        }
    }

    /**
     * Resolves the side of a Pokemon name. It checks the ownership sets first, then opposing, foe
     * or enemy wording, then the local player's possessive. Any case these checks do not settle,
     * including a null name with neutral wording, returns "player".
     */
    private static String determineSide(String pokemonName, String messageText) {

        if (pokemonName != null) {
            String lowerName = pokemonName.toLowerCase();

            if (localPlayerPokemon.contains(lowerName)) {
                return "player";
            }

            if (opponentPokemon.contains(lowerName)) {
                return "opponent";
            }
        }

        String lower = messageText.toLowerCase();

        // The wording checks run only when the name is in neither set. A name already in
        // localPlayerPokemon therefore stays "player" even in a message that also mentions an
        // opposing Pokemon.
        if (lower.contains("opposing ") || lower.contains("the foe's ") || lower.contains("enemy ")) {
            return "opponent";
        }

        if (localPlayerName != null && messageText.contains(localPlayerName + "'s ")) {
            return "player";
        }

        return "player";
    }

    /**
     * Works out which side used a move from the owner written before "'s ". With no local name
     * known, it defers to determineSide. The local name is also tried without leading and trailing
     * underscores, so "__Ash_" also matches "Ash's ". The owner is the last word before the first
     * "'s ", so "Trainer Rival's Onix used Spikes!" gives owner "Rival" and returns "opponent".
     */
    private static String determineUserSideFromMessage(String text) {
        if (localPlayerName == null) {

            return determineSide(extractPokemonName(text), text);
        }

        if (text.contains(localPlayerName + "'s ")) {
            return "player";
        }

        String cleanLocal = localPlayerName.replaceAll("^_+", "").replaceAll("_+$", "");
        if (!cleanLocal.equals(localPlayerName) && text.contains(cleanLocal + "'s ")) {
            return "player";
        }

        int apostropheIdx = text.indexOf("'s ");
        if (apostropheIdx > 0) {
            String possibleOwner = text.substring(0, apostropheIdx);

            int lastSpace = possibleOwner.lastIndexOf(' ');
            if (lastSpace >= 0) {
                possibleOwner = possibleOwner.substring(lastSpace + 1);
            }
            if (!possibleOwner.equals(localPlayerName) && !possibleOwner.equals(cleanLocal)) {
                return "opponent";
            }
        }

        // With no owner found, the text before " used " is looked up through determineSide. If "
        // used " is absent, Math.max turns -1 into 0 and an empty name is passed, which leaves
        // only the wording checks.
        return apostropheIdx > 0 ? "opponent" : determineSide(text.substring(0, Math.max(text.indexOf(" used "), 0)).trim(), text);
    }

    /**
     * Gives the side an effect lands on. Explicit team wording wins. Otherwise the user's side
     * comes from determineSide and, for a message containing "used ", is flipped to the other
     * side. Example: "Onix used Stealth Rock!" has no owner, so the user resolves to player and
     * the target to opponent.
     */
    private static String determineTargetSide(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("your team") || lower.contains("your side")) {
            return "player";
        }

        if (lower.contains("opposing team") || lower.contains("foe's side") || lower.contains("the opposing")) {
            return "opponent";
        }

        String pokemonName = extractPokemonName(text);
        String userSide = determineSide(pokemonName, text);

        if (lower.contains("used ")) {
            return userSide.equals("player") ? "opponent" : "player";
        }

        return userSide;
    }

    /**
     * Turns a formatted character sequence into a String without knowing its concrete type. It
     * takes the first one-parameter method named accept on the object's interfaces and builds a
     * proxy of that method's parameter type. The sequence then feeds its characters into the
     * proxy. Returns null when no such method exists or reflection fails.
     */
    private static String extractTextFromFormattedCharSequence(Object formattedCharSeq) {
        try {

            StringBuilder sb = new StringBuilder();

            java.lang.reflect.Method acceptMethod = null;
            java.lang.Class<?> sinkType = null;

            // getInterfaces lists only the interfaces declared directly on the runtime class, not
            // those inherited from superclasses.
            for (java.lang.Class<?> iface : formattedCharSeq.getClass().getInterfaces()) {
                for (java.lang.reflect.Method m : iface.getMethods()) {
                    if (m.getName().equals("accept") && m.getParameterCount() == 1) {
                        acceptMethod = m;
                        sinkType = m.getParameterTypes()[0];
                        break;
                    }
                }
                if (acceptMethod != null) break;
            }

            if (acceptMethod != null && sinkType != null) {

                // The sink receives (index, style, codePoint); collect the code points into plain text
                Object sinkProxy = java.lang.reflect.Proxy.newProxyInstance(
                    sinkType.getClassLoader(),
                    new java.lang.Class<?>[] { sinkType },
                    (proxy, method, args) -> {
                        // Each accept call carries (index, style, code point). Only the third
                        // argument is used, so styling is discarded. Returning true lets the
                        // sequence keep feeding characters, and calls to any other proxy method
                        // return null.
                        if (method.getName().equals("accept")) {

                            if (args != null && args.length >= 3) {
                                int codePoint = ((Number) args[2]).intValue();
                                // appendCodePoint writes characters outside the Basic Multilingual
                                // Plane as surrogate pairs.
                                sb.appendCodePoint(codePoint);
                            }
                            return true;
                        }
                        return null;
                    }
                );

                acceptMethod.invoke(formattedCharSeq, sinkProxy);
                return sb.toString();
            }

            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the number after "it is now turn ". For a turn higher than any seen before, it
     * advances the countdowns once, passes the turn to TurnCounterRenderer.setTurn and records it.
     * Example: "It is now turn 12." gives 12, and a repeated "turn 12" message changes nothing.
     */
    private static void parseTurnNumber(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("it is now turn ")) {
            try {
                // The index found in the lower-cased text is used to collect the digits from the
                // original text.
                int idx = lower.indexOf("it is now turn ") + "it is now turn ".length();

                StringBuilder numStr = new StringBuilder();
                while (idx < text.length() && Character.isDigit(text.charAt(idx))) {
                    numStr.append(text.charAt(idx));
                    idx++;
                }
                if (numStr.length() > 0) {
                    // A digit run too long for an int makes parseInt throw, and the empty catch
                    // below then ignores the whole message.
                    int newTurn = Integer.parseInt(numStr.toString());

                    if (newTurn > lastTurnNumber) {
                        currentTurnNumber = newTurn;
                        TurnCounterRenderer.setTurn(newTurn);
                        LOGGER.debug("[BattleMessageSubscriber] Turn {} detected", newTurn);

                        // Weather counts down only after the turn it started on. Example: rain set
                        // while lastTurnNumber is 3 gets weatherStartTurn 3 and 5 turns. Turns 4
                        // to 8 bring it to 0. If the weather is still set and no rock is known, a
                        // rock is assumed and 3 turns are added, for 8 in total.
                        if (weatherTurns > 0 && weatherStartTurn > 0 && weatherStartTurn < newTurn) {
                            weatherTurns--;

                            // Weather still active when the base duration runs out means a weather rock
                            if (weatherTurns == 0 && !currentWeather.isEmpty() && !hasWeatherRock) {
                                hasWeatherRock = true;
                                weatherTurns = 3;
                                LOGGER.debug("[BattleMessageSubscriber] Weather continued past 5 turns - opponent has a weather rock! Adding 3 more turns.");
                            }
                        }
                        // Terrain and the room effects below count down at every new turn, with no
                        // start-turn guard.
                        if (terrainTurns > 0) {
                            terrainTurns--;
                        }

                        if (trickRoomTurns > 0) {
                            trickRoomTurns--;
                        }

                        if (wonderRoomTurns > 0) {
                            wonderRoomTurns--;
                        }

                        if (magicRoomTurns > 0) {
                            magicRoomTurns--;
                        }

                        // Screens on both sides count down. Entries that reach 0 stay in the map
                        // so detectLightClayAndExtendScreens can find them.
                        decrementScreenTurns("player");
                        decrementScreenTurns("opponent");

                        decrementTailwindTurns("player");
                        decrementTailwindTurns("opponent");

                        decrementWaterSportTurns();
                        decrementMudSportTurns();

                        decrementMagnetRiseTurns();
                        decrementTelekinesisTurns();

                        decrementGravityTurns();

                        decrementEmbargoTurns();
                        decrementHealBlockTurns();

                        // Must come after decrementScreenTurns, because it looks for screens that
                        // have just reached 0.
                        detectLightClayAndExtendScreens();

                        // Updated after the decrements and before the Roost purge, so isRoosted
                        // compares against the new turn.
                        lastTurnNumber = newTurn;

                        // Drops Roost markers from earlier turns. Example: a Roost recorded at
                        // turn 7 is removed when turn 8 begins.
                        roosted.entrySet().removeIf(e -> e.getValue() < newTurn);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Lowers each positive screen count on one side by 1. Counts stop at 0 and the entry stays,
     * which is how detectLightClayAndExtendScreens spots a screen that outlived its base duration.
     * End messages remove entries through removeScreen.
     */
    private static void decrementScreenTurns(String side) {
        Map<String, Integer> sideScreens = screens.get(side);
        if (sideScreens != null) {

            java.util.List<String> toExtend = new java.util.ArrayList<>();

            for (Map.Entry<String, Integer> entry : sideScreens.entrySet()) {
                int currentTurns = entry.getValue();
                if (currentTurns > 0) {
                    int newTurns = currentTurns - 1;
                    entry.setValue(newTurns);

                    if (newTurns == 0 && !hasLightClay) {

                        toExtend.add(entry.getKey());
                    }
                }
            }

            sideScreens.entrySet().removeIf(e -> e.getValue() < 0);
        }
    }

    /**
     * Light Clay inference: the first screen found at 0 while hasLightClay is false gets 3 more
     * turns and sets the flag. Because the flag is then true, other zero entries in the same pass
     * stay at 0, and later expirations are not extended.
     */
    private static void detectLightClayAndExtendScreens() {

        for (String side : new String[]{"player", "opponent"}) {
            Map<String, Integer> sideScreens = screens.get(side);
            if (sideScreens != null) {
                for (Map.Entry<String, Integer> entry : sideScreens.entrySet()) {

                    if (entry.getValue() == 0 && !hasLightClay) {
                        hasLightClay = true;

                        entry.setValue(3);
                        LOGGER.debug("[BattleMessageSubscriber] Screen continued past 5 turns - Light Clay detected! Adding 3 more turns for {}", entry.getKey());
                    }
                }
            }
        }
    }

    /**
     * Tailwind starts at 4 in parseTailwind. Example: 4 becomes 3, 2 and 1 over three turn
     * messages, and the fourth removes the entry, so getTailwindTurns then reports 0.
     */
    private static void decrementTailwindTurns(String side) {
        if (tailwind.containsKey(side)) {
            int current = tailwind.get(side);
            if (current > 1) {
                tailwind.put(side, current - 1);
            } else {
                tailwind.remove(side);
            }
        }
    }

    /**
     * Remaining Water Sport turns; Mud Sport below is tracked the same way. Both apply to the
     * whole field, and their parse methods set them to 5.
     */
    private static int waterSportTurns = 0;

    public static int getWaterSportTurns() {
        return waterSportTurns;
    }

    private static void decrementWaterSportTurns() {
        if (waterSportTurns > 0) {
            waterSportTurns--;
        }
    }

    /**
     * Starts Water Sport on the "fire's power was weakened" message, or on a Water Sport mention
     * with "weakened" or "started". A repeat resets the count to 5 rather than adding to it.
     */
    private static void parseWaterSport(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("fire's power was weakened") || (lower.contains("water sport") && (lower.contains("weakened") || lower.contains("started")))) {

            waterSportTurns = 5;
            LOGGER.debug("[BattleMessageSubscriber] Water Sport activated! Fire moves weakened for 5 turns");
        }
    }

    private static int mudSportTurns = 0;

    public static int getMudSportTurns() {
        return mudSportTurns;
    }

    private static void decrementMudSportTurns() {
        if (mudSportTurns > 0) {
            mudSportTurns--;
        }
    }

    /**
     * Follows the same rules as parseWaterSport, using the electricity-weakened message and Mud
     * Sport mentions.
     */
    private static void parseMudSport(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("electricity's power was weakened") || (lower.contains("mud sport") &&
            (lower.contains("weakened") || lower.contains("started")))) {

            mudSportTurns = 5;
            LOGGER.debug("[BattleMessageSubscriber] Mud Sport activated! Electric moves weakened for 5 turns");
        }
    }

    /**
     * Lookups lower-case the name, matching how parseMagnetRise stores keys. A null name counts as
     * no effect.
     */
    public static int getMagnetRiseTurns(String pokemonName) {
        if (pokemonName == null) return 0;
        return magnetRise.getOrDefault(pokemonName.toLowerCase(), 0);
    }

    public static boolean hasUngroundedEffect(String pokemonName) {
        if (pokemonName == null) return false;
        String lower = pokemonName.toLowerCase();
        return magnetRise.getOrDefault(lower, 0) > 0 || telekinesis.getOrDefault(lower, 0) > 0;
    }

    /**
     * Returns the longer of the two ungrounding effects. Example: Magnet Rise 4 and Telekinesis 2
     * give 4.
     */
    public static int getUngroundedTurns(String pokemonName) {
        if (pokemonName == null) return 0;
        String lower = pokemonName.toLowerCase();
        int magnetTurns = magnetRise.getOrDefault(lower, 0);
        int teleTurns = telekinesis.getOrDefault(lower, 0);
        return Math.max(magnetTurns, teleTurns);
    }

    public static boolean isMagnetRiseActive(String pokemonName) {
        if (pokemonName == null) return false;
        return magnetRise.getOrDefault(pokemonName.toLowerCase(), 0) > 0;
    }

    public static boolean isTelekinesisActive(String pokemonName) {
        if (pokemonName == null) return false;
        return telekinesis.getOrDefault(pokemonName.toLowerCase(), 0) > 0;
    }

    /**
     * replaceAll lowers every count and removeIf drops entries that reach 0, so a count of 1
     * disappears at the next turn message. Example: a count of 5 is gone after five turn messages.
     */
    private static void decrementMagnetRiseTurns() {
        magnetRise.replaceAll((k, v) -> v > 0 ? v - 1 : 0);

        magnetRise.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    private static void decrementTelekinesisTurns() {
        telekinesis.replaceAll((k, v) -> v > 0 ? v - 1 : 0);

        telekinesis.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    /**
     * Handles Magnet Rise whether it arrives in one message or two. A message with both "levitated
     * with" and "electromagnetism" records 5 turns at once. Without the second word, the name is
     * held, and the next message containing "electromagnetism" completes it. The pending check
     * comes first so a continuation is consumed before the other checks look at it.
     */
    private static void parseMagnetRise(String text) {
        String lower = text.toLowerCase();

        if (pendingMagnetRisePokemon != null && lower.contains("electromagnetism")) {
            magnetRise.put(pendingMagnetRisePokemon.toLowerCase(), 5);
            LOGGER.debug("[BattleMessageSubscriber] {} used Magnet Rise! Ungrounded for 5 turns", pendingMagnetRisePokemon);
            pendingMagnetRisePokemon = null;
            return;
        }

        if (lower.contains("levitated with")) {
            String pokemonName = extractPokemonName(text);

            if (lower.contains("electromagnetism")) {
                if (pokemonName != null) {
                    magnetRise.put(pokemonName.toLowerCase(), 5);
                    LOGGER.debug("[BattleMessageSubscriber] {} used Magnet Rise! Ungrounded for 5 turns", pokemonName);
                } else if (lastPokemonName != null) {

                    // With no "'s " in the message, the name falls back to the most recent Pokemon
                    // named in any message.
                    magnetRise.put(lastPokemonName.toLowerCase(), 5);
                    LOGGER.debug("[BattleMessageSubscriber] {} used Magnet Rise! Ungrounded for 5 turns (from lastPokemon)", lastPokemonName);
                }
                pendingMagnetRisePokemon = null;
            } else {

                // The pending name stays until a later message contains "electromagnetism" or
                // reset() clears it.
                pendingMagnetRisePokemon = (pokemonName != null) ? pokemonName : lastPokemonName;
                LOGGER.debug("[BattleMessageSubscriber] Pending Magnet Rise for: {}", pendingMagnetRisePokemon);
            }
            return;
        }
    }

    /**
     * Handles Telekinesis, whole or split. "X was hurled into the air!" records 3 turns at once. A
     * hurled message without "air" is kept whole in pendingTelekinesisMessage. The next message
     * completes it if it contains "air", and discards it if it mentions neither air nor hurled.
     */
    private static void parseTelekinesis(String text) {
        String lower = text.toLowerCase();

        if (pendingTelekinesisMessage != null) {
            if (lower.contains("air")) {

                // The target comes from the stored first half, because a continuation such as
                // "air!" has no name in it.
                String pokemonName = extractTelekinesisTarget(pendingTelekinesisMessage);
                if (pokemonName != null) {
                    telekinesis.put(pokemonName.toLowerCase(), 3);
                    LOGGER.debug("[BattleMessageSubscriber] {} was hit by Telekinesis! Ungrounded for 3 turns", pokemonName);
                }
                pendingTelekinesisMessage = null;
                return;
            } else if (!lower.contains("hurled")) {

                pendingTelekinesisMessage = null;
            }
        }

        if (lower.contains("was hurled into the")) {
            String pokemonName = extractTelekinesisTarget(text);

            if (lower.contains("air")) {
                if (pokemonName != null) {
                    telekinesis.put(pokemonName.toLowerCase(), 3);
                    LOGGER.debug("[BattleMessageSubscriber] {} was hit by Telekinesis! Ungrounded for 3 turns", pokemonName);
                }
                pendingTelekinesisMessage = null;
            } else {

                pendingTelekinesisMessage = text;
                LOGGER.debug("[BattleMessageSubscriber] Pending Telekinesis message: '{}'", text);
            }
            return;
        }

        // A "was hurled" message without "into" is also kept whole while it waits for the rest.
        if (lower.contains("was hurled") && !lower.contains("into")) {

            pendingTelekinesisMessage = text;
            LOGGER.debug("[BattleMessageSubscriber] Pending Telekinesis (was hurled): '{}'", text);
            return;
        }
    }

    /**
     * Takes the text before " was hurled" and drops everything up to the last "'s ". Example:
     * "Bob's Pikachu was hurled" gives "Pikachu". Text that lacks the phrase or starts with it
     * gives null.
     */
    private static String extractTelekinesisTarget(String text) {

        String lower = text.toLowerCase();
        int hurledIdx = lower.indexOf(" was hurled");
        if (hurledIdx <= 0) return null;

        String beforeHurled = text.substring(0, hurledIdx).trim();

        if (beforeHurled.contains("'s ")) {
            int apostropheIdx = beforeHurled.lastIndexOf("'s ");
            return beforeHurled.substring(apostropheIdx + 3).trim();
        }

        return beforeHurled;
    }

    /**
     * Gravity grounds any non-null name; otherwise Ingrain or Smack Down does. Magnet Rise and
     * Telekinesis are not consulted here; hasUngroundedEffect reports those.
     */
    public static boolean isGrounded(String pokemonName) {
        if (pokemonName == null) return false;
        String lower = pokemonName.toLowerCase();
        return gravityTurns > 0 ||
               ingrained.getOrDefault(lower, false) ||
               smackDownGrounded.getOrDefault(lower, false);
    }

    public static int getGravityTurns() {
        return gravityTurns;
    }

    public static int getCurrentTurn() {
        return currentTurnNumber;
    }

    public static boolean isSmackDownGrounded(String pokemonName) {
        if (pokemonName == null) return false;
        return smackDownGrounded.getOrDefault(pokemonName.toLowerCase(), false);
    }

    /**
     * Logs once when Gravity reaches 0. An end message can also zero the count earlier, through
     * parseGravity.
     */
    private static void decrementGravityTurns() {
        if (gravityTurns > 0) {
            gravityTurns--;
            if (gravityTurns == 0) {
                LOGGER.debug("[BattleMessageSubscriber] Gravity wore off!");
            }
        }
    }

    /**
     * Same count-down-and-remove rule as decrementMagnetRiseTurns, so an Embargo set to 5 is gone
     * after five turn messages.
     */
    private static void decrementEmbargoTurns() {
        embargo.replaceAll((k, v) -> v > 0 ? v - 1 : 0);
        embargo.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    private static void decrementHealBlockTurns() {
        healBlock.replaceAll((k, v) -> v > 0 ? v - 1 : 0);
        healBlock.entrySet().removeIf(e -> e.getValue() <= 0);
    }

    /**
     * Grounds the target of Smack Down or Thousand Arrows, or a Pokemon that fell straight down,
     * and drops its Magnet Rise and Telekinesis. Example: "Onix used Smack Down on Bob's Zubat!"
     * takes the text after the last " on ", cuts it at "!", strips the owner and grounds zubat.
     */
    private static void parseSmackDown(String text) {
        String lower = text.toLowerCase();

        boolean isSmackDown = lower.contains("used smack down");
        boolean isThousandArrows = lower.contains("used thousand arrows");

        if (isSmackDown || isThousandArrows) {

            // lastIndexOf takes the final " on ", so the target is whatever follows it. A message
            // without " on " leaves this path unused.
            int onIdx = lower.lastIndexOf(" on ");
            if (onIdx > 0) {
                String afterOn = text.substring(onIdx + 4).trim();

                int endIdx = afterOn.indexOf('!');
                if (endIdx > 0) {
                    String targetName = afterOn.substring(0, endIdx).trim();

                    if (targetName.contains("'s ")) {
                        targetName = targetName.substring(targetName.indexOf("'s ") + 3).trim();
                    }
                    if (!targetName.isEmpty()) {
                        String lowerName = targetName.toLowerCase();

                        magnetRise.remove(lowerName);
                        telekinesis.remove(lowerName);

                        smackDownGrounded.put(lowerName, true);
                        LOGGER.debug("[BattleMessageSubscriber] {} was hit by {}! Now grounded.",
                            targetName, isSmackDown ? "Smack Down" : "Thousand Arrows");
                    }
                }
            }
        }

        // extractPokemonName needs a "'s " in the message, so a bare "X fell straight down!"
        // yields no name and is ignored.
        if (lower.contains("fell straight down")) {
            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {
                String lowerName = pokemonName.toLowerCase();

                magnetRise.remove(lowerName);
                telekinesis.remove(lowerName);

                smackDownGrounded.put(lowerName, true);
                LOGGER.debug("[BattleMessageSubscriber] {} fell straight down! Now grounded.", pokemonName);
            }
        }
    }

    /**
     * A Gravity start sets 5 turns and clears every Magnet Rise and Telekinesis entry. An end
     * message zeroes the count at once instead of waiting for the countdown.
     */
    private static void parseGravity(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("gravity intensified")) {
            gravityTurns = 5;

            magnetRise.clear();
            telekinesis.clear();
            LOGGER.debug("[BattleMessageSubscriber] Gravity intensified! All Pokemon grounded for 5 turns.");
        }

        if (lower.contains("gravity returned to normal") || lower.contains("gravity wore off")) {
            gravityTurns = 0;
            LOGGER.debug("[BattleMessageSubscriber] Gravity returned to normal.");
        }
    }

    /**
     * Sets or clears currentWeather from start and end phrases, and infers a weather rock from
     * continuation phrases. New weather gets 8 turns if a rock is known, otherwise 5, and records
     * its start turn for the countdown in parseTurnNumber. The start and end branches form one
     * else-if chain, so the first matching weather wins and end phrases count only when no start
     * phrase matched.
     */
    private static void parseWeather(String text) {
        String lower = text.toLowerCase();

        int weatherDuration = hasWeatherRock ? 8 : 5;

        // Before the first turn message lastTurnNumber is 0, so weather seen then is treated as
        // starting on turn 1.
        int startTurn = lastTurnNumber > 0 ? lastTurnNumber : 1;

        boolean isWeatherContinuation = lower.contains("rain continues") ||
                                        lower.contains("sandstorm rages") ||
                                        lower.contains("sunlight is strong") ||
                                        lower.contains("hail continues") ||
                                        lower.contains("hail is crashing") ||
                                        lower.contains("snow continues") ||
                                        lower.contains("snow is falling") ||
                                        lower.contains("it is snowing");

        // Second route to rock inference: a continuation phrase arrives while weather is set, the
        // count is 0 or below, and no rock is known. It then sets hasWeatherRock and grants 3 more
        // turns. Whichever route fires first sets the flag, which blocks the other.
        if (isWeatherContinuation && !currentWeather.isEmpty() && weatherTurns <= 0 && !hasWeatherRock) {

            hasWeatherRock = true;
            weatherTurns = 3;
            LOGGER.debug("[BattleMessageSubscriber] Weather continued past expected duration - weather rock detected! Adding 3 more turns.");
        }

        // A bare "sand stream" mention counts unless it appears as "'s sand stream". Drizzle and
        // Drought below follow the same rule, while the explicit weather phrases match in either
        // form.
        if (lower.contains("sandstorm kicked up") ||
            lower.contains("sand stream whipped up") ||
            (lower.contains("sand stream") && !lower.contains("'s sand stream"))) {

            currentWeather = "Sandstorm";
            weatherTurns = weatherDuration;
            weatherStartTurn = startTurn;
        }

        else if (lower.contains("started to rain") ||
                 lower.contains("drizzle made it rain") ||
                 (lower.contains("drizzle") && !lower.contains("'s drizzle"))) {

            currentWeather = "Rain";
            weatherTurns = weatherDuration;
            weatherStartTurn = startTurn;
        }

        else if (lower.contains("sunlight turned harsh") ||
                 lower.contains("drought intensified") ||
                 (lower.contains("drought") && !lower.contains("'s drought"))) {

            currentWeather = "Sun";
            weatherTurns = weatherDuration;
            weatherStartTurn = startTurn;
        }

        else if (lower.contains("started to hail")) {

            currentWeather = "Hail";
            weatherTurns = weatherDuration;
            weatherStartTurn = startTurn;
        }

        else if (lower.contains("started to snow") || lower.contains("snow warning") ||
                 (lower.contains("it's snowing") && !lower.contains("abomasnow"))) {

            currentWeather = "Snow";
            weatherTurns = weatherDuration;
            weatherStartTurn = startTurn;
        }

        else if (lower.contains("weather cleared") ||
                 lower.contains("rain stopped") ||
                 lower.contains("sunlight faded") ||
                 lower.contains("hail stopped") ||
                 lower.contains("sandstorm subsided") ||
                 lower.contains("snow stopped")) {

            // Clearing also zeroes weatherStartTurn, which stops the countdown until new weather
            // is parsed.
            currentWeather = "";
            weatherTurns = 0;
            weatherStartTurn = 0;
        }
    }

    /**
     * Sets the terrain from its name or its start phrase, each giving 5 turns, and clears it on an
     * end phrase. The start checks come first in one else-if chain, so an end message is
     * recognised only when it names no terrain outright. "electric current" and "grass grew" also
     * need "battlefield" unless the longer phrase is present.
     */
    private static void parseTerrain(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("electric terrain")) {
            currentTerrain = "Electric Terrain";
            terrainTurns = 5;
        }

        else if (lower.contains("grassy terrain")) {
            currentTerrain = "Grassy Terrain";
            terrainTurns = 5;
        }

        else if (lower.contains("misty terrain")) {
            currentTerrain = "Misty Terrain";
            terrainTurns = 5;
        }

        else if (lower.contains("psychic terrain")) {
            currentTerrain = "Psychic Terrain";
            terrainTurns = 5;
        }

        else if (lower.contains("electric current ran across") || lower.contains("electric current") && lower.contains("battlefield")) {
            currentTerrain = "Electric Terrain";
            terrainTurns = 5;
        }
        else if (lower.contains("grass grew to cover") || lower.contains("grass grew") && lower.contains("battlefield")) {
            currentTerrain = "Grassy Terrain";
            terrainTurns = 5;
        }
        else if (lower.contains("mist swirls") || (lower.contains("mist") && lower.contains("swirls") && lower.contains("battlefield"))) {
            currentTerrain = "Misty Terrain";
            terrainTurns = 5;
        }

        else if (lower.contains("battlefield got weird")) {
            currentTerrain = "Psychic Terrain";
            terrainTurns = 5;
        }

        else if (lower.contains("terrain returned to normal") ||
                 lower.contains("electricity disappeared from the battlefield") ||
                 lower.contains("grass disappeared from the battlefield") ||
                 lower.contains("mist disappeared from the battlefield") ||
                 lower.contains("weirdness disappeared from the battlefield")) {
            currentTerrain = "";
            terrainTurns = 0;
        }
    }

    /**
     * Sets or removes Light Screen, Reflect and Aurora Veil for one side. The side comes from
     * "your team" or "your side" wording, then from "opposing team", "the opposing" or any "foe",
     * then from determineSide, and the same side is used for start and end messages. A repeated
     * start overwrites the count. The duration is 8 when hasLightClay is set, otherwise 5.
     */
    private static void parseScreens(String text) {
        String lower = text.toLowerCase();

        String side = "player";
        if (lower.contains("your team") || lower.contains("your side")) {
            side = "player";
        } else if (lower.contains("opposing team") || lower.contains("the opposing") || lower.contains("foe")) {
            side = "opponent";
        } else {
            String pokemonName = extractPokemonName(text);
            side = determineSide(pokemonName, text);
        }

        int screenDuration = hasLightClay ? 8 : 5;

        if (lower.contains("light screen")) {
            if (lower.contains("wore off") || lower.contains("faded")) {
                removeScreen(side, "Light Screen");
            } else if (lower.contains("used light screen") ||
                       lower.contains("raised a thin veil") ||
                       lower.contains("stronger against special") ||
                       lower.contains("set up")) {
                setScreen(side, "Light Screen", screenDuration);
                LOGGER.debug("[BattleMessageSubscriber] {} set Light Screen ({} turns, Light Clay={})", side, screenDuration, hasLightClay);
            }
        }

        // Reflect Type messages also contain "reflect", so they are excluded both here and in the
        // start test below; parseReflectType handles them.
        if (lower.contains("reflect") && !lower.contains("reflect type")) {
            if (lower.contains("wore off") || lower.contains("faded")) {
                removeScreen(side, "Reflect");
            } else if ((lower.contains("raised") ||
                       lower.contains("put up") ||
                       lower.contains("used reflect") ||
                       lower.contains("stronger against physical")) && !lower.contains("used reflect type")) {
                setScreen(side, "Reflect", screenDuration);
                LOGGER.debug("[BattleMessageSubscriber] {} set Reflect ({} turns, Light Clay={})", side, screenDuration, hasLightClay);
            }
        }

        if (lower.contains("aurora veil")) {
            if (lower.contains("wore off") || lower.contains("faded")) {
                removeScreen(side, "Aurora Veil");
            } else if (lower.contains("used aurora veil") ||
                       lower.contains("set up") ||
                       lower.contains("stronger against physical and special")) {
                setScreen(side, "Aurora Veil", screenDuration);
                LOGGER.debug("[BattleMessageSubscriber] {} set Aurora Veil ({} turns, Light Clay={})", side, screenDuration, hasLightClay);
            }
        }
    }

    /**
     * put replaces any existing count, so re-applying an effect restarts it rather than adding
     * turns.
     */
    private static void setScreen(String side, String screen, int turns) {
        screens.computeIfAbsent(side, k -> new ConcurrentHashMap<>()).put(screen, turns);
    }

    /**
     * A missing side or effect makes this a no-op.
     */
    private static void removeScreen(String side, String screen) {
        Map<String, Integer> sideScreens = screens.get(side);
        if (sideScreens != null) {
            sideScreens.remove(screen);
        }
    }

    /**
     * Tracks entry hazards per side. targetSide is computed once, from explicit team wording or
     * else the user's side flipped when the text says "used ". Stealth Rock and Toxic Spikes
     * removals use the unflipped side of the named Pokemon instead, while Spikes and Sticky Web
     * removals use targetSide.
     */
    private static void parseHazards(String text) {
        String lower = text.toLowerCase();

        String targetSide = determineTargetSide(text);

        if (lower.contains("stealth rock")) {
            if (lower.contains("disappeared") || lower.contains("blown away") || lower.contains("spun away")) {

                String removalSide = determineSide(extractPokemonName(text), text);
                removeHazard(removalSide, "Stealth Rock");
                LOGGER.debug("[BattleMessageSubscriber] {} Stealth Rock removed", removalSide);
            } else if (lower.contains("used stealth rock")) {

                // Example: with onix already in the opponent set, "Bob's Onix used Stealth Rock!"
                // gives targetSide player, so the rocks are stored on the player's side with 1
                // layer.
                setHazard(targetSide, "Stealth Rock", 1);
                LOGGER.debug("[BattleMessageSubscriber] {} Stealth Rock set (used by {})", targetSide, targetSide.equals("player") ? "opponent" : "player");
            } else if (lower.contains("pointed stones float") || lower.contains("rocks float")) {

                // Team wording in the scatter message decides the side; otherwise targetSide is
                // used.
                String scatteredSide;
                if (lower.contains("your team") || lower.contains("your side")) {
                    scatteredSide = "player";
                } else if (lower.contains("opposing team") || lower.contains("foe's side") || lower.contains("the opposing")) {
                    scatteredSide = "opponent";
                } else {
                    scatteredSide = targetSide;
                }
                setHazard(scatteredSide, "Stealth Rock", 1);
                LOGGER.debug("[BattleMessageSubscriber] {} Stealth Rock set (float message)", scatteredSide);
            }
        }

        // "toxic spikes" contains "spikes", so this flag stops the plain Spikes branch below from
        // also firing on a Toxic Spikes message.
        boolean isToxicSpikes = lower.contains("toxic spikes") || lower.contains("poison spikes");
        if (isToxicSpikes) {
            if (lower.contains("disappeared") || lower.contains("blown away") || lower.contains("spun away") || lower.contains("absorbed")) {

                String removalSide = determineSide(extractPokemonName(text), text);
                removeHazard(removalSide, "Toxic Spikes");
                LOGGER.debug("[BattleMessageSubscriber] {} Toxic Spikes removed", removalSide);
            } else if (lower.contains("used toxic spikes") || lower.contains("used poison spikes")) {

                // The user's side comes from the owner written before "'s ", and the layer goes on
                // the other side. Layers cap at 2, so a third use leaves 2.
                String userSide = determineUserSideFromMessage(text);
                String hazardSide = userSide.equals("player") ? "opponent" : "player";
                addHazardLayer(hazardSide, "Toxic Spikes", 2);
                LOGGER.debug("[BattleMessageSubscriber] {} Toxic Spikes layer added (user was on {} side)", hazardSide, userSide);
            }
        }

        if (!isToxicSpikes && lower.contains("spikes")) {
            if (lower.contains("disappeared") || lower.contains("blown away") || lower.contains("spun away")) {

                removeHazard(targetSide, "Spikes");
                LOGGER.debug("[BattleMessageSubscriber] {} Spikes removed", targetSide);
            } else if (lower.contains("used spikes")) {

                String userSide = determineUserSideFromMessage(text);
                String hazardSide = userSide.equals("player") ? "opponent" : "player";
                // Spikes cap at 3. Example: 3 layers plus another use gives min(4, 3) = 3.
                addHazardLayer(hazardSide, "Spikes", 3);
                LOGGER.debug("[BattleMessageSubscriber] {} Spikes layer added (user was on {} side)", hazardSide, userSide);
            }
        }

        if (lower.contains("sticky web")) {
            if (lower.contains("disappeared") || lower.contains("blown away") || lower.contains("spun away")) {

                removeHazard(targetSide, "Sticky Web");
                LOGGER.debug("[BattleMessageSubscriber] {} Sticky Web removed", targetSide);
            } else if (lower.contains("used sticky web")) {

                setHazard(targetSide, "Sticky Web", 1);
                LOGGER.debug("[BattleMessageSubscriber] {} Sticky Web set (used)", targetSide);
            } else if (lower.contains("sticky web has been laid") || lower.contains("web spread")) {

                String scatteredSide;
                if (lower.contains("your team") || lower.contains("your side")) {
                    scatteredSide = "player";
                } else if (lower.contains("opposing team") || lower.contains("foe's side") || lower.contains("the opposing")) {
                    scatteredSide = "opponent";
                } else {
                    scatteredSide = targetSide;
                }
                setHazard(scatteredSide, "Sticky Web", 1);
                LOGGER.debug("[BattleMessageSubscriber] {} Sticky Web set (laid message)", scatteredSide);
            }
        }

        // Rapid Spin or Defog wording clears one whole side at once: opposing or foe wording picks
        // opponent, and anything else picks player.
        if ((lower.contains("rapid spin") || lower.contains("defog")) &&
            (lower.contains("blew away") || lower.contains("spun away") || lower.contains("cleared"))) {

            String clearSide = (lower.contains("opposing") || lower.contains("foe")) ? "opponent" : "player";
            clearAllHazards(clearSide);
            LOGGER.debug("[BattleMessageSubscriber] {} hazards cleared by Rapid Spin/Defog", clearSide);
        }
    }

    private static void setHazard(String side, String hazard, int layers) {
        hazards.computeIfAbsent(side, k -> new ConcurrentHashMap<>()).put(hazard, layers);
    }

    /**
     * Adds one layer, starting from 0 when the hazard is absent, and clamps the result at
     * maxLayers.
     */
    private static void addHazardLayer(String side, String hazard, int maxLayers) {
        Map<String, Integer> sideHazards = hazards.computeIfAbsent(side, k -> new ConcurrentHashMap<>());
        int current = sideHazards.getOrDefault(hazard, 0);
        sideHazards.put(hazard, Math.min(current + 1, maxLayers));
    }

    private static void removeHazard(String side, String hazard) {
        Map<String, Integer> sideHazards = hazards.get(side);
        if (sideHazards != null) {
            sideHazards.remove(hazard);
        }
    }

    private static void clearAllHazards(String side) {
        Map<String, Integer> sideHazards = hazards.get(side);
        if (sideHazards != null) {
            sideHazards.clear();
        }
    }

    /**
     * Applies at most one stat stage change per message. The first listed stat found in the text
     * is used and the loop stops, even when no rise or fall wording is present. "special attack"
     * and "special defense" come before "attack" and "defense", so the longer names win. The name
     * comes from extractPokemonName or, failing that, lastPokemonName.
     */
    private static void parseStatChanges(String text) {
        String lower = text.toLowerCase();

        String[] stats = {"special attack", "special defense", "attack", "defense", "speed", "accuracy", "evasion", "evasiveness"};
        String[] statAbbrev = {"SP.ATK", "SP.DEF", "ATK", "DEF", "SPD", "ACC", "Eva", "Eva"};

        for (int i = 0; i < stats.length; i++) {
            if (lower.contains(stats[i])) {
                int change = 0;
                // Longer phrases are tested first because "rose drastically" also contains "rose".
                // Example: "Bob's Pikachu's Special Attack rose sharply!" gives SP.ATK +2 for
                // Pikachu.
                if (lower.contains("rose drastically") || lower.contains("drastically rose")) {
                    change = 3;
                } else if (lower.contains("rose sharply") || lower.contains("sharply rose")) {
                    change = 2;
                } else if (lower.contains("rose")) {
                    change = 1;
                } else if (lower.contains("fell drastically") || lower.contains("drastically fell")) {
                    change = -3;
                } else if (lower.contains("severely fell") || lower.contains("harshly fell")) {
                    change = -2;
                } else if (lower.contains("fell sharply")) {
                    change = -2;
                } else if (lower.contains("fell")) {
                    change = -1;
                }

                if (change != 0) {

                    String pokemonName = extractPokemonName(text);

                    if (pokemonName == null && lastPokemonName != null) {
                        pokemonName = lastPokemonName;
                        LOGGER.debug("[BattleMessageSubscriber] Using cached Pokemon name: {}", pokemonName);
                    }

                    if (pokemonName != null) {
                        // Keys are the name as extracted, not lower-cased, so
                        // getStatStagesForPokemon must be called with the same spelling.
                        Map<String, Integer> stages = statStages.computeIfAbsent(pokemonName, k -> new ConcurrentHashMap<>());
                        int current = stages.getOrDefault(statAbbrev[i], 0);

                        // Clamp example: a stage of +5 plus a sharp rise gives min(6, 7) = 6, and
                        // -6 plus a fall stays at -6.
                        int newValue = Math.max(-6, Math.min(6, current + change));
                        stages.put(statAbbrev[i], newValue);
                        LOGGER.debug("[BattleMessageSubscriber] Stat change: {} {} = {}", pokemonName, statAbbrev[i], newValue);
                    }
                }
                break;
            }
        }
    }

    /**
     * Records Focus Energy as a fixed Crit value of 2, not added to any earlier value. The name is
     * the text before " is getting pumped" once a leading "The opposing " is removed, so "The
     * opposing Machop is getting pumped!" gives Machop. extractPokemonName and then
     * lastPokemonName are the fallbacks when the phrase starts the message.
     */
    private static void parseFocusEnergy(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("is getting pumped")) {

            String pokemonName = null;

            String workingText = text.trim();
            if (workingText.startsWith("The opposing ")) {
                workingText = workingText.substring("The opposing ".length());
            }

            int isIdx = workingText.indexOf(" is getting pumped");
            if (isIdx > 0) {
                pokemonName = workingText.substring(0, isIdx).trim();
            }

            if (pokemonName == null) {
                pokemonName = extractPokemonName(text);
            }

            if (pokemonName == null && lastPokemonName != null) {
                pokemonName = lastPokemonName;
            }

            if (pokemonName != null) {
                Map<String, Integer> stages = statStages.computeIfAbsent(pokemonName, k -> new ConcurrentHashMap<>());
                stages.put("Crit", 2);
                LOGGER.debug("[BattleMessageSubscriber] Focus Energy: {} Crit = +2", pokemonName);
            }
        }
    }

    /**
     * Shows an ability popup for the first known ability named in a message that also yields a
     * name through "'s ". Stat-change messages return early after an optional Intimidate popup, so
     * a stat line never shows a popup for another ability such as Defiant.
     */
    private static void parseAbility(String text) {
        String lower = text.toLowerCase();

        if ((lower.contains(" rose") || lower.contains(" fell") ||
             lower.contains(" was lowered") || lower.contains(" was raised"))) {

            if (lower.contains("intimidate")) {
                String pokemonName = extractPokemonName(text);
                if (pokemonName != null) {
                    AbilityPopupRenderer.showAbilityPopup(pokemonName, "Intimidate");
                }
            }
            return;
        }

        String pokemonName = extractPokemonName(text);
        if (pokemonName == null) return;

        String[][] knownAbilities = {

            {"sand stream", "Sand Stream"},
            {"drizzle", "Drizzle"},
            {"drought", "Drought"},
            {"snow warning", "Snow Warning"},
            {"electric surge", "Electric Surge"},
            {"grassy surge", "Grassy Surge"},
            {"misty surge", "Misty Surge"},
            {"psychic surge", "Psychic Surge"},

            {"intimidate", "Intimidate"},
            {"pressure", "Pressure"},
            {"mold breaker", "Mold Breaker"},
            {"teravolt", "Teravolt"},
            {"turboblaze", "Turboblaze"},
            {"trace", "Trace"},
            {"download", "Download"},
            {"flash fire", "Flash Fire"},
            {"levitate", "Levitate"},
            {"sturdy", "Sturdy"},
            {"wonder guard", "Wonder Guard"},
            {"lightning rod", "Lightning Rod"},
            {"storm drain", "Storm Drain"},
            {"volt absorb", "Volt Absorb"},
            {"water absorb", "Water Absorb"},
            {"motor drive", "Motor Drive"},
            {"justified", "Justified"},
            {"rattled", "Rattled"},
            {"speed boost", "Speed Boost"},
            {"moody", "Moody"},
            {"unnerve", "Unnerve"},
            {"frisk", "Frisk"},
            {"forewarn", "Forewarn"},
            {"anticipation", "Anticipation"},
            {"synchronize", "Synchronize"},

            {"moxie", "Moxie"},
            {"beast boost", "Beast Boost"},
            {"soul-heart", "Soul-Heart"},
            {"protean", "Protean"},
            {"libero", "Libero"},
            {"imposter", "Imposter"},
            {"dry skin", "Dry Skin"},
            {"thick fat", "Thick Fat"},
            {"defiant", "Defiant"},
            {"competitive", "Competitive"},
            {"contrary", "Contrary"},
            {"poison heal", "Poison Heal"},
            {"guts", "Guts"},
            {"marvel scale", "Marvel Scale"},
            {"toxic boost", "Toxic Boost"},
            {"flare boost", "Flare Boost"},
            {"quick feet", "Quick Feet"},
            {"magic bounce", "Magic Bounce"},
            {"prankster", "Prankster"},
            {"technician", "Technician"},
            {"adaptability", "Adaptability"},
            {"sheer force", "Sheer Force"},
            {"iron fist", "Iron Fist"},
            {"mega launcher", "Mega Launcher"},
            {"strong jaw", "Strong Jaw"},
            {"tough claws", "Tough Claws"},
            {"pixilate", "Pixilate"},
            {"refrigerate", "Refrigerate"},
            {"aerilate", "Aerilate"},
            {"galvanize", "Galvanize"},
            {"scrappy", "Scrappy"},
            {"regenerator", "Regenerator"},

            {"natural cure", "Natural Cure"},
            {"poison point", "Poison Point"},
            {"static", "Static"},
            {"flame body", "Flame Body"},
            {"effect spore", "Effect Spore"},
            {"rough skin", "Rough Skin"},
            {"iron barbs", "Iron Barbs"},
            {"aftermath", "Aftermath"},
            {"cute charm", "Cute Charm"},
            {"cursed body", "Cursed Body"},
            {"shadow tag", "Shadow Tag"},
            {"arena trap", "Arena Trap"},
            {"magnet pull", "Magnet Pull"},
        };

        // Entries are tested in array order as substrings of the lower-cased message, and the
        // first hit returns, so earlier entries take precedence.
        for (String[] ability : knownAbilities) {
            if (lower.contains(ability[0])) {
                AbilityPopupRenderer.showAbilityPopup(pokemonName, ability[1]);
                LOGGER.debug("[BattleMessageSubscriber] Ability popup: {} - {}", pokemonName, ability[1]);
                return;
            }
        }
    }

    /**
     * On a recall phrase, clears the recalled Pokemon's stat stages and volatile effects through
     * clearStatStagesForPokemon and clearVolatileStatus. Tera, Mega and type-change data are kept.
     */
    private static void parseSwitchOut(String text) {
        String lower = text.toLowerCase();

        boolean isSwitchOut = lower.contains("withdrew") ||
                              lower.contains("come back") ||
                              lower.contains("that's enough") ||
                              lower.contains("switch out") ||
                              lower.contains("switched out");

        if (isSwitchOut) {

            String pokemonName = extractSwitchOutPokemonName(text);
            if (pokemonName != null) {

                clearStatStagesForPokemon(pokemonName);

                clearVolatileStatus(pokemonName);
                LOGGER.debug("[BattleMessageSubscriber] Cleared stat stages and volatile status for switched-out Pokemon: {}", pokemonName);
            }
        }
    }

    /**
     * Finds the recalled name. After "withdrew" it takes the text up to "!", else up to ",", else
     * the first word, so "Bob withdrew Pikachu!" gives Pikachu. For "<name>, come back" or
     * "<name>, that's enough" it takes the text before the first comma and drops any owner, so
     * "Bob's Pikachu, come back!" gives Pikachu. Other phrasings return null.
     */
    private static String extractSwitchOutPokemonName(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("withdrew")) {

            int idx = lower.indexOf("withdrew");
            if (idx >= 0) {
                String afterWithdrew = text.substring(idx + "withdrew".length()).trim();

                int endIdx = afterWithdrew.indexOf('!');
                if (endIdx > 0) {
                    return afterWithdrew.substring(0, endIdx).trim();
                }

                endIdx = afterWithdrew.indexOf(',');
                if (endIdx > 0) {
                    return afterWithdrew.substring(0, endIdx).trim();
                }

                String[] words = afterWithdrew.split("\\s+");
                if (words.length > 0) {
                    return words[0].replaceAll("[!.,]", "").trim();
                }
            }
        }

        if (lower.contains(", come back") || lower.contains(", that's enough")) {

            int commaIdx = text.indexOf(',');
            if (commaIdx > 0) {
                String beforeComma = text.substring(0, commaIdx).trim();

                int apostropheS = beforeComma.lastIndexOf("'s ");
                if (apostropheS > 0) {
                    return beforeComma.substring(apostropheS + 3).trim();
                }
                return beforeComma;
            }
        }

        return null;
    }

    /**
     * Removes the exact and lower-cased keys first. It then removes any key that equals the name
     * ignoring case, ends with a space plus the name, or is the end of the name after a space.
     * Example: clearing Pikachu also removes the key "Bob's Pikachu".
     */
    private static void clearStatStagesForPokemon(String pokemonName) {
        if (pokemonName == null) return;

        String lowerName = pokemonName.toLowerCase();

        statStages.remove(pokemonName);
        statStages.remove(lowerName);

        statStages.entrySet().removeIf(entry ->
            entry.getKey().equalsIgnoreCase(pokemonName) ||
            entry.getKey().toLowerCase().endsWith(" " + lowerName) ||
            lowerName.endsWith(" " + entry.getKey().toLowerCase())
        );

        LOGGER.debug("[BattleMessageSubscriber] Stat stages after clearing {}: {}", pokemonName, statStages);
    }

    /**
     * Pulls a Pokemon name out of possessive text after dropping a leading "The opposing ". A
     * second "'s " means the name sits between the two: "Bob's Pikachu's Attack rose!" gives
     * Pikachu. With one "'s ", a capitalised word after it that is not in the exclusion list is
     * the name: "Bob's Pikachu used Tackle!" gives Pikachu. Otherwise the part before "'s " is
     * returned: "Pikachu's Attack rose!" gives Pikachu. Without "'s " after the first character,
     * the result is null.
     */
    private static String extractPokemonName(String text) {
        String workingText = text;

        if (workingText.startsWith("The opposing ")) {
            workingText = workingText.substring("The opposing ".length());
        }

        int firstApostrophe = workingText.indexOf("'s ");
        if (firstApostrophe <= 0) return null;

        int secondApostrophe = workingText.indexOf("'s ", firstApostrophe + 3);

        if (secondApostrophe > 0) {

            String pokemonName = workingText.substring(firstApostrophe + 3, secondApostrophe).trim();
            LOGGER.debug("[BattleMessageSubscriber] Extracted Pokemon (between apostrophes): {}", pokemonName);
            return pokemonName;
        }

        String beforeApostrophe = workingText.substring(0, firstApostrophe).trim();
        String afterApostrophe = workingText.substring(firstApostrophe + 3).trim();

        String[] words = afterApostrophe.split(" ");
        if (words.length > 0) {
            String firstWord = words[0].trim();

            if (!firstWord.isEmpty() && Character.isUpperCase(firstWord.charAt(0))) {

                String lowerWord = firstWord.toLowerCase();
                // These words are stats and effect names that can follow a Pokemon's own
                // possessive, so "Pikachu's Attack" is read as owner-less and the name before "'s
                // " is used.
                if (!lowerWord.equals("attack") && !lowerWord.equals("defense") &&
                    !lowerWord.equals("speed") && !lowerWord.equals("special") &&
                    !lowerWord.equals("accuracy") && !lowerWord.equals("evasion") && !lowerWord.equals("evasiveness") && !lowerWord.equals("hp") &&
                    !lowerWord.equals("sand") && !lowerWord.equals("drizzle") &&
                    !lowerWord.equals("drought") && !lowerWord.equals("snow") &&
                    !lowerWord.equals("heal") && !lowerWord.equals("leech") &&
                    !lowerWord.equals("substitute") && !lowerWord.equals("stat")) {
                    LOGGER.debug("[BattleMessageSubscriber] Extracted Pokemon (after owner): {}", firstWord);
                    return firstWord;
                }
            }
        }

        LOGGER.debug("[BattleMessageSubscriber] Extracted Pokemon (first part): {}", beforeApostrophe);
        return beforeApostrophe;
    }

    /**
     * Clears the battle state. It sets subscribed false and lastBattle null so the next battle
     * gets a fresh subscription, and it resets TurnCounterRenderer. localPlayerName is kept.
     */
    private static void reset() {
        currentWeather = "";
        currentTerrain = "";
        weatherTurns = 0;
        terrainTurns = 0;
        trickRoomTurns = 0;
        weatherStartTurn = 0;
        hasWeatherRock = false;
        waterSportTurns = 0;
        mudSportTurns = 0;
        gravityTurns = 0;
        statStages.clear();
        screens.clear();
        hazards.clear();
        leechSeeded.clear();
        ingrained.clear();
        aquaRing.clear();
        hasSubstitute.clear();
        tailwind.clear();
        terastallized.clear();
        soaked.clear();
        burnedUp.clear();
        roosted.clear();
        megaEvolved.clear();
        magnetRise.clear();
        telekinesis.clear();
        smackDownGrounded.clear();
        pokemonMovePP.clear();
        localPlayerPokemon.clear();
        opponentPokemon.clear();
        transformedTypes.clear();
        doubleShocked.clear();
        wonderRoomTurns = 0;
        magicRoomTurns = 0;
        hasLightClay = false;
        embargo.clear();
        healBlock.clear();
        subscribed = false;
        lastBattle = null;
        lastTurnNumber = 0;
        currentTurnNumber = 0;
        lastPokemonName = null;
        pendingStatMessage = null;
        pendingSoakPokemon = null;
        pendingTeraPokemon = null;
        pendingBurnUpPokemon = null;
        pendingDoubleShockPokemon = null;
        pendingMagnetRisePokemon = null;
        pendingTelekinesisMessage = null;
        pendingHealBlockPokemon = null;
        pendingEmbargoPokemon = null;
        pendingSafeguardSide = null;
        pendingLuckyChantSide = null;
        pendingMistSide = null;
        pendingSendOutTrainer = null;
        pendingTransformTypePokemon = null;
        pendingTransformTypeName = null;
        pendingIngrainPokemon = null;
        pendingAquaRingPokemon = null;
        pendingAddedType = null;
        pendingReflectTypePokemon = null;
        pendingReflectTypeTarget = null;
        pendingMeloettaFormPokemon = null;
        addedTypes.clear();
        reflectTypes.clear();
        meloettaForm.clear();
        TurnCounterRenderer.reset();
    }

    /**
     * Seeding is keyed by the text before "was seeded", with "The opposing ", "Wild " and any
     * owner prefix removed. Removal uses extractPokemonName, which needs a "'s " in the end
     * message.
     */
    private static void parseLeechSeed(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("was seeded")) {

            String pokemonName = extractPokemonNameFromMessage(text, "was seeded");
            if (pokemonName != null) {
                leechSeeded.put(pokemonName, true);
                LOGGER.debug("[BattleMessageSubscriber] {} was seeded!", pokemonName);
            }
        } else if (lower.contains("leech seed wore off") || lower.contains("leech seed failed")) {

            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {
                leechSeeded.remove(pokemonName);
                LOGGER.debug("[BattleMessageSubscriber] {} leech seed removed", pokemonName);
            }
        }
    }

    /**
     * Pending names for split Ingrain and Aqua Ring messages, used only by the two parsers below
     * and cleared by reset().
     */
    private static String pendingIngrainPokemon = null;
    private static String pendingAquaRingPokemon = null;

    /**
     * Records Ingrain from one message or two. "planted its roots" or "took root" completes it
     * directly. A message with "planted" alone stores the name, and the next message containing
     * "its roots" completes it. Names are stored lower-cased after stripOwnerPrefix.
     */
    private static void parseIngrain(String text) {
        String lower = text.toLowerCase();

        if (pendingIngrainPokemon != null && (lower.contains("its roots") || lower.equals("its roots!"))) {
            String pokemonName = stripOwnerPrefix(pendingIngrainPokemon);
            ingrained.put(pokemonName.toLowerCase(), true);
            LOGGER.debug("[BattleMessageSubscriber] {} is now ingrained! [from continuation]", pokemonName);
            pendingIngrainPokemon = null;
            return;
        }

        if (lower.contains("planted its roots") || lower.contains("took root")) {
            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {

                pokemonName = stripOwnerPrefix(pokemonName);
                ingrained.put(pokemonName.toLowerCase(), true);
                LOGGER.debug("[BattleMessageSubscriber] {} is now ingrained!", pokemonName);
            }
            pendingIngrainPokemon = null;
        }

        else if (lower.contains("planted") && !lower.contains("its roots")) {
            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {
                pendingIngrainPokemon = pokemonName;
                LOGGER.debug("[BattleMessageSubscriber] Pending Ingrain for: {}", pokemonName);
            }
        }
    }

    /**
     * Records Aqua Ring from up to three messages. A bare "<owner>'s <name>" message proposes a
     * name, a "surrounded itself with a" message keeps it pending, and the "veil of water" message
     * completes it. A single message with the full phrase is recorded at once. The pending checks
     * run before the name-line check, so a continuation is not mistaken for a new name.
     */
    private static void parseAquaRing(String text) {
        String lower = text.toLowerCase();

        if (pendingAquaRingPokemon != null && lower.contains("veil of water")) {
            String pokemonName = stripOwnerPrefix(pendingAquaRingPokemon);
            aquaRing.put(pokemonName.toLowerCase(), true);
            LOGGER.debug("[BattleMessageSubscriber] {} now has Aqua Ring! [multi-line]", pokemonName);
            pendingAquaRingPokemon = null;
            return;
        }

        if (pendingAquaRingPokemon != null && (lower.contains("surrounded itself with a") || lower.contains("surrounded itself in a"))) {
            LOGGER.debug("[BattleMessageSubscriber] Aqua Ring middle line detected, keeping pending: {}", pendingAquaRingPokemon);
            return;
        }

        if (lower.contains("surrounded itself with a veil of water") || lower.contains("surrounded itself in a veil of water")) {

            String pokemonName = extractPokemonName(text);

            // Messages without "'s " give no name from extractPokemonName. In that case the text
            // before " surrounded itself" is used, minus anything up to its last "'s ".
            if (pokemonName == null) {

                int surroundedIdx = lower.indexOf(" surrounded itself");
                if (surroundedIdx > 0) {
                    String beforeSurrounded = text.substring(0, surroundedIdx);

                    int apostropheIdx = beforeSurrounded.lastIndexOf("'s ");
                    if (apostropheIdx > 0) {
                        pokemonName = beforeSurrounded.substring(apostropheIdx + 3).trim();
                    } else {
                        pokemonName = beforeSurrounded.trim();
                    }
                }
            }

            if (pokemonName != null) {

                pokemonName = stripOwnerPrefix(pokemonName);
                aquaRing.put(pokemonName.toLowerCase(), true);
                LOGGER.debug("[BattleMessageSubscriber] {} now has Aqua Ring!", pokemonName);
            } else {
                LOGGER.warn("[BattleMessageSubscriber] Could not extract Pokemon name from Aqua Ring message: {}", text);
            }
            pendingAquaRingPokemon = null;
        }

        else if (lower.contains("surrounded itself with a") || lower.contains("surrounded itself in a")) {

            String pokemonName = extractPokemonName(text);

            if (pokemonName == null) {
                int surroundedIdx = lower.indexOf(" surrounded itself");
                if (surroundedIdx > 0) {
                    String beforeSurrounded = text.substring(0, surroundedIdx);
                    int apostropheIdx = beforeSurrounded.lastIndexOf("'s ");
                    if (apostropheIdx > 0) {
                        pokemonName = beforeSurrounded.substring(apostropheIdx + 3).trim();
                    } else {
                        pokemonName = beforeSurrounded.trim();
                    }
                }
            }
            if (pokemonName != null) {
                pendingAquaRingPokemon = pokemonName;
                LOGGER.debug("[BattleMessageSubscriber] Pending Aqua Ring for: {}", pokemonName);
            }
        }

        else if (lower.contains("'s ") && !lower.contains(" used ") && !lower.contains("surrounded") && !lower.contains("veil") && !lower.contains("type") && !lower.contains("restored")) {
            // Candidate name line: a trailing ! or . is dropped, and the part after the last "'s "
            // must be a single word. Example: "Bob's Vaporeon!" proposes Vaporeon. The exclusions
            // above keep move-use, type and restore messages out.
            String pokemonPart = text.trim();

            if (pokemonPart.endsWith("!") || pokemonPart.endsWith(".")) {
                pokemonPart = pokemonPart.substring(0, pokemonPart.length() - 1).trim();
            }

            if (pokemonPart.contains("'s ")) {
                pokemonPart = pokemonPart.substring(pokemonPart.lastIndexOf("'s ") + 3);
            }

            if (!pokemonPart.isEmpty() && !pokemonPart.contains(" ")) {

                pendingAquaRingPokemon = pokemonPart.trim();
                LOGGER.debug("[BattleMessageSubscriber] Potential Aqua Ring Pokemon from name line: {}", pendingAquaRingPokemon);
            }
        }
    }

    /**
     * Substitute entries use the extracted name as written. Creation and break phrases are matched
     * as whole substrings.
     */
    private static void parseSubstitute(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("made a substitute") || lower.contains("put in a substitute") || lower.contains("created a substitute")) {
            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {
                hasSubstitute.put(pokemonName, true);
                LOGGER.debug("[BattleMessageSubscriber] {} created a substitute!", pokemonName);
            }
        } else if (lower.contains("substitute faded") || lower.contains("substitute broke") || lower.contains("substitute was hit") || lower.contains("substitute disappeared")) {
            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {
                hasSubstitute.remove(pokemonName);
                LOGGER.debug("[BattleMessageSubscriber] {}'s substitute broke!", pokemonName);
            }
        }
    }

    /**
     * Trick Room starts at 5 turns on "used trick room" or the twisted-dimensions message, and a
     * second start while it is active resets the count to 5. The end check runs afterwards, so a
     * message matching both leaves 0.
     */
    private static void parseTrickRoom(String text) {
        String lower = text.toLowerCase();

        if ((lower.contains("twisted the dimensions") || lower.contains("trick room")) &&
            (lower.contains("used trick room") || lower.contains("twisted the dimensions"))) {

            trickRoomTurns = 5;
            LOGGER.debug("[BattleMessageSubscriber] Trick Room activated! ({} turns)", trickRoomTurns);
        }

        if (lower.contains("dimensions returned to normal") ||
            lower.contains("trick room wore off") ||
            lower.contains("twisted dimensions returned")) {

            trickRoomTurns = 0;
            LOGGER.debug("[BattleMessageSubscriber] Trick Room ended!");
        }
    }

    /**
     * The end check runs first and returns, so an end message that mentions Wonder Room is not
     * read as a new start. The Defense-swap message without "returned" is an alternative start.
     */
    private static void parseWonderRoom(String text) {
        String lower = text.toLowerCase();

        if ((lower.contains("returned to normal") || lower.contains("wore off")) &&
            (lower.contains("wonder room") || lower.contains("defense and sp. def"))) {
            wonderRoomTurns = 0;
            LOGGER.debug("[BattleMessageSubscriber] Wonder Room ended!");
            return;
        }

        if (lower.contains("wonder room") && (lower.contains("used wonder room") || lower.contains("bizarre area"))) {
            wonderRoomTurns = 5;
            LOGGER.debug("[BattleMessageSubscriber] Wonder Room activated! ({} turns)", wonderRoomTurns);
            return;
        }

        if (lower.contains("def stats are swapped") && !lower.contains("returned")) {
            wonderRoomTurns = 5;
            LOGGER.debug("[BattleMessageSubscriber] Wonder Room activated (alt message)! ({} turns)", wonderRoomTurns);
        }
    }

    /**
     * Magic Room starts at 5 on its use message or any held-items message, and ends on "wore off"
     * or "returned to normal".
     */
    private static void parseMagicRoom(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("magic room")) {
            if (lower.contains("used magic room")) {
                magicRoomTurns = 5;
                LOGGER.debug("[BattleMessageSubscriber] Magic Room activated! ({} turns)", magicRoomTurns);
            } else if (lower.contains("wore off") || lower.contains("returned to normal")) {
                magicRoomTurns = 0;
                LOGGER.debug("[BattleMessageSubscriber] Magic Room ended!");
            }
        }

        if (lower.contains("items lose their effects") || lower.contains("items lose their effect") ||
            lower.contains("held items lose")) {
            magicRoomTurns = 5;
            LOGGER.debug("[BattleMessageSubscriber] Magic Room activated (alt message)! ({} turns)", magicRoomTurns);
        }
    }

    /**
     * Embargo arrives as "<name> can't use items anymore!", either whole or split before
     * "anymore". The name is the text before "can't" with any owner stripped, falling back to
     * lastPokemonName when that is empty. A split message stores the name, and the next message
     * with "anymore" records 5 turns. Embargo end messages remove the entry.
     */
    private static void parseEmbargo(String text) {
        String lower = text.toLowerCase();

        if (pendingEmbargoPokemon != null && lower.contains("anymore")) {
            embargo.put(pendingEmbargoPokemon.toLowerCase(), 5);
            LOGGER.debug("[BattleMessageSubscriber] {} is under Embargo! (5 turns) [from continuation]", pendingEmbargoPokemon);
            pendingEmbargoPokemon = null;
            return;
        }

        if (lower.contains("embargo")) {
            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {

                pokemonName = stripOwnerPrefix(pokemonName);
                if (lower.contains("wore off") || lower.contains("ended")) {
                    embargo.remove(pokemonName.toLowerCase());
                    LOGGER.debug("[BattleMessageSubscriber] {}'s Embargo ended!", pokemonName);
                } else if (lower.contains("used embargo")) {

                    pendingEmbargoPokemon = null;
                }
            }
        }

        if (lower.contains("can't use items")) {
            int cantIdx = lower.indexOf("can't");
            String fullName = null;
            if (cantIdx > 0) {
                fullName = text.substring(0, cantIdx).trim();
            }

            String pokemonName = stripOwnerPrefix(fullName);

            if (pokemonName == null || pokemonName.isEmpty()) {
                if (lastPokemonName != null) {
                    if (lower.contains("anymore")) {

                        embargo.put(lastPokemonName.toLowerCase(), 5);
                        LOGGER.debug("[BattleMessageSubscriber] {} is under Embargo! (5 turns) [from lastPokemon]", lastPokemonName);
                    } else {

                        pendingEmbargoPokemon = lastPokemonName;
                        LOGGER.debug("[BattleMessageSubscriber] Pending Embargo for (lastPokemon): {}", lastPokemonName);
                    }
                }
                return;
            }

            if (lower.contains("anymore")) {

                embargo.put(pokemonName.toLowerCase(), 5);
                LOGGER.debug("[BattleMessageSubscriber] {} is under Embargo! (5 turns)", pokemonName);
                pendingEmbargoPokemon = null;
            } else {

                pendingEmbargoPokemon = pokemonName;
                LOGGER.debug("[BattleMessageSubscriber] Pending Embargo for: {}", pokemonName);
            }
        }
    }

    /**
     * Drops the text up to and including the first "'s ", so "Bob's Pikachu" gives Pikachu. Names
     * without it are only trimmed, and null stays null.
     */
    private static String stripOwnerPrefix(String name) {
        if (name == null) return null;

        int apostropheIdx = name.indexOf("'s ");
        if (apostropheIdx > 0) {
            return name.substring(apostropheIdx + 3).trim();
        }
        return name.trim();
    }

    /**
     * Heal Block follows the Embargo pattern, using "was prevented" and "healing". One message
     * records 5 turns, and a split one stores the name until a message containing "healing"
     * arrives. With no name before "was prevented", lastPokemonName stands in.
     */
    private static void parseHealBlock(String text) {
        String lower = text.toLowerCase();

        if (pendingHealBlockPokemon != null && (lower.contains("healing") || lower.equals("healing!"))) {

            String strippedPending = stripOwnerPrefix(pendingHealBlockPokemon);
            healBlock.put(strippedPending.toLowerCase(), 5);
            LOGGER.debug("[BattleMessageSubscriber] {} is under Heal Block! (5 turns) [from continuation]", strippedPending);
            pendingHealBlockPokemon = null;
            return;
        }

        if (lower.contains("heal block")) {
            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {

                pokemonName = stripOwnerPrefix(pokemonName);
                if (lower.contains("wore off") || lower.contains("ended")) {
                    healBlock.remove(pokemonName.toLowerCase());
                    LOGGER.debug("[BattleMessageSubscriber] {}'s Heal Block ended!", pokemonName);
                }
            }
        }

        if (lower.contains("was prevented")) {

            int wasIdx = lower.indexOf("was prevented");
            String pokemonName = null;
            if (wasIdx > 0) {
                pokemonName = text.substring(0, wasIdx).trim();

                pokemonName = stripOwnerPrefix(pokemonName);
            }

            if (pokemonName != null && !pokemonName.isEmpty()) {
                if (lower.contains("healing")) {
                    healBlock.put(pokemonName.toLowerCase(), 5);
                    LOGGER.debug("[BattleMessageSubscriber] {} is under Heal Block! (5 turns)", pokemonName);
                    pendingHealBlockPokemon = null;
                } else {

                    pendingHealBlockPokemon = pokemonName;
                    LOGGER.debug("[BattleMessageSubscriber] Pending Heal Block for: {}", pokemonName);
                }
            } else if (lastPokemonName != null) {
                String strippedLastPokemon = stripOwnerPrefix(lastPokemonName);
                if (lower.contains("healing")) {
                    healBlock.put(strippedLastPokemon.toLowerCase(), 5);
                    LOGGER.debug("[BattleMessageSubscriber] {} is under Heal Block! (5 turns) [from lastPokemon]", strippedLastPokemon);
                } else {
                    pendingHealBlockPokemon = strippedLastPokemon;
                    LOGGER.debug("[BattleMessageSubscriber] Pending Heal Block for (lastPokemon): {}", strippedLastPokemon);
                }
            }
        }
    }

    /**
     * Safeguard is stored as a 5-turn entry in the screens map. Use and end messages take their
     * side from determineSide. A "cloaked" message picks player when it says "your" and opponent
     * otherwise, and a later "mystical veil" message completes a split one.
     */
    private static void parseSafeguard(String text) {
        String lower = text.toLowerCase();

        if (pendingSafeguardSide != null && lower.contains("mystical veil")) {
            setScreen(pendingSafeguardSide, "Safeguard", 5);
            LOGGER.debug("[BattleMessageSubscriber] {} set Safeguard (5 turns) [from continuation]", pendingSafeguardSide);
            pendingSafeguardSide = null;
            return;
        }

        if (lower.contains("safeguard")) {
            String pokemonName = extractPokemonName(text);
            String side = determineSide(pokemonName, text);

            if (lower.contains("wore off") || lower.contains("faded") || lower.contains("ended") || lower.contains("no longer protected")) {
                removeScreen(side, "Safeguard");
                LOGGER.debug("[BattleMessageSubscriber] {} Safeguard ended", side);
            } else if (lower.contains("used safeguard")) {
                setScreen(side, "Safeguard", 5);
                LOGGER.debug("[BattleMessageSubscriber] {} set Safeguard (5 turns)", side);
            }
        }

        if (lower.contains("cloaked") || lower.contains("your team cloaked")) {

            String side = lower.contains("your") ? "player" : "opponent";

            if (lower.contains("mystical veil")) {
                setScreen(side, "Safeguard", 5);
                LOGGER.debug("[BattleMessageSubscriber] {} set Safeguard (5 turns) [from cloaked message]", side);
                pendingSafeguardSide = null;
            } else {

                pendingSafeguardSide = side;
                LOGGER.debug("[BattleMessageSubscriber] Pending Safeguard for side: {}", side);
            }
        }
    }

    /**
     * Mist is told apart from Misty Terrain through isMistyTerrain. End messages are handled first
     * and return. A "team became" message picks the side from "your" and either records Mist at
     * once or waits for "shrouded in mist" in the next message.
     */
    private static void parseMist(String text) {
        String lower = text.toLowerCase();

        boolean isMistyTerrain = lower.contains("misty terrain");

        if (!isMistyTerrain && (lower.contains("no longer protected by mist") ||
            (lower.contains("mist") && (lower.contains("wore off") || lower.contains("faded") || lower.contains("ended"))))) {

            String side;
            // Side for an end message: "your" or "ally" means player, "opposing", "foe" or "enemy"
            // means opponent, and anything else goes to determineSide.
            if (lower.contains("your") || lower.contains("ally")) {
                side = "player";
            } else if (lower.contains("opposing") || lower.contains("foe") || lower.contains("enemy")) {
                side = "opponent";
            } else {
                String pokemonName = extractPokemonName(text);
                side = determineSide(pokemonName, text);
            }
            removeScreen(side, "Mist");
            LOGGER.debug("[BattleMessageSubscriber] {} Mist ended (no longer protected)", side);
            return;
        }

        if (pendingMistSide != null && !isMistyTerrain && lower.contains("shrouded in mist")) {
            setScreen(pendingMistSide, "Mist", 5);
            LOGGER.debug("[BattleMessageSubscriber] {} set Mist (5 turns) [from continuation]", pendingMistSide);
            pendingMistSide = null;
            return;
        }

        if (lower.contains("team became")) {

            String side = lower.contains("your") ? "player" : "opponent";

            if (lower.contains("shrouded in mist")) {
                setScreen(side, "Mist", 5);
                LOGGER.debug("[BattleMessageSubscriber] {} set Mist (5 turns)", side);
            } else {

                pendingMistSide = side;
                LOGGER.debug("[BattleMessageSubscriber] Pending Mist for side: {}", side);
            }
            return;
        }

        if (!isMistyTerrain && lower.contains("mist")) {
            String pokemonName = extractPokemonName(text);
            String side = determineSide(pokemonName, text);

            if (lower.contains("used mist")) {
                setScreen(side, "Mist", 5);
                LOGGER.debug("[BattleMessageSubscriber] {} set Mist (5 turns) [from used mist]", side);
            }
        }
    }

    /**
     * Lucky Chant follows the Safeguard pattern. A "shielded" message without "critical hits"
     * stores the side, and the next message containing "critical hits" or "team from" records 5
     * turns.
     */
    private static void parseLuckyChant(String text) {
        String lower = text.toLowerCase();

        if (pendingLuckyChantSide != null && (lower.contains("critical hits") || lower.contains("team from"))) {
            setScreen(pendingLuckyChantSide, "Lucky Chant", 5);
            LOGGER.debug("[BattleMessageSubscriber] {} set Lucky Chant (5 turns) [from continuation]", pendingLuckyChantSide);
            pendingLuckyChantSide = null;
            return;
        }

        if (lower.contains("lucky chant")) {
            String pokemonName = extractPokemonName(text);
            String side = determineSide(pokemonName, text);

            if (lower.contains("wore off") || lower.contains("faded") || lower.contains("ended")) {
                removeScreen(side, "Lucky Chant");
                LOGGER.debug("[BattleMessageSubscriber] {} Lucky Chant ended", side);
            } else if (lower.contains("used lucky chant")) {
                setScreen(side, "Lucky Chant", 5);
                LOGGER.debug("[BattleMessageSubscriber] {} set Lucky Chant (5 turns)", side);
            } else if (lower.contains("shielded")) {

                String targetSide = lower.contains("your") ? "player" : "opponent";

                if (lower.contains("critical hits")) {
                    setScreen(targetSide, "Lucky Chant", 5);
                    LOGGER.debug("[BattleMessageSubscriber] {} set Lucky Chant (5 turns) [from shielded message]", targetSide);
                } else {

                    pendingLuckyChantSide = targetSide;
                    LOGGER.debug("[BattleMessageSubscriber] Pending Lucky Chant for side: {}", targetSide);
                }
            }
        }
    }

    /**
     * Tailwind is stored per side with 4 turns on the "blew from behind" or use message, and
     * removed on an end message. decrementTailwindTurns handles the countdown.
     */
    private static void parseTailwind(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("tailwind")) {
            String pokemonName = extractPokemonName(text);
            String side = determineSide(pokemonName, text);

            if (lower.contains("petered out") || lower.contains("wore off") || lower.contains("subsided")) {
                tailwind.remove(side);
                LOGGER.debug("[BattleMessageSubscriber] {} Tailwind ended", side);
            } else if (lower.contains("blew from behind") || lower.contains("used tailwind")) {

                tailwind.put(side, 4);
                LOGGER.debug("[BattleMessageSubscriber] {} Tailwind activated!", side);
            }
        }
    }

    /**
     * Records a Tera type from one message or a split one. A pending name is completed by the
     * first later message from which extractTeraType gets a type. Another terastallize message
     * without a type keeps it waiting, and a later "used" message that completes nothing clears
     * it. A message that contains "'s ", ends in " has" and does not say "used" is treated as the
     * first half.
     */
    private static void parseTerastallization(String text) {
        String lower = text.toLowerCase();

        LOGGER.debug("[BattleMessageSubscriber] parseTerastallization checking: '{}'", text);

        if (pendingTeraPokemon != null) {
            String teraType = extractTeraType(text);
            if (teraType != null) {
                terastallized.put(pendingTeraPokemon.toLowerCase(), teraType);
                LOGGER.debug("[BattleMessageSubscriber] {} terastallized to {} type! (from continuation)", pendingTeraPokemon, teraType);
                pendingTeraPokemon = null;
                return;
            }

            if (lower.contains("terastalliz")) {
                LOGGER.debug("[BattleMessageSubscriber] Still waiting for Tera type, pending: {}", pendingTeraPokemon);
                return;
            }
        }

        if (lower.contains("terastalliz")) {
            String pokemonName = extractPokemonName(text);
            String teraType = extractTeraType(text);
            LOGGER.debug("[BattleMessageSubscriber] Tera message - Pokemon: '{}', Type: '{}'", pokemonName, teraType);
            if (pokemonName != null && teraType != null) {
                terastallized.put(pokemonName.toLowerCase(), teraType);
                LOGGER.debug("[BattleMessageSubscriber] {} terastallized to {} type!", pokemonName, teraType);
                pendingTeraPokemon = null;
            } else if (pokemonName != null) {

                pendingTeraPokemon = pokemonName;
                LOGGER.debug("[BattleMessageSubscriber] Pending Tera for: {}, waiting for type", pokemonName);
            }
            return;
        }

        if (lower.contains("'s ") && lower.trim().endsWith(" has") && !lower.contains("used")) {

            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {
                pendingTeraPokemon = pokemonName;
                LOGGER.debug("[BattleMessageSubscriber] Pending Tera (from 'has' line) for: {}", pokemonName);
            }
            return;
        }

        if (pendingTeraPokemon != null && (lower.contains("-type") || lower.contains(" type"))) {
            String teraType = extractTeraType(text);
            if (teraType != null) {
                terastallized.put(pendingTeraPokemon.toLowerCase(), teraType);
                LOGGER.debug("[BattleMessageSubscriber] {} terastallized to {} type! (from type-only line)", pendingTeraPokemon, teraType);
                pendingTeraPokemon = null;
                return;
            }
        }

        if (pendingTeraPokemon != null && lower.contains("used")) {

            LOGGER.debug("[BattleMessageSubscriber] Clearing pending Tera for {} (interrupted by move usage)", pendingTeraPokemon);
            pendingTeraPokemon = null;
        }
    }

    /**
     * Finds the first listed type written as "<type>-type", "<type> type" or "the <type>" and
     * returns it capitalised. Example: "Bob's Pikachu terastallized into the Electric-type!" gives
     * Electric. If the text lacks "terastalliz", it searches only while a Tera is pending.
     */
    private static String extractTeraType(String text) {
        String lower = text.toLowerCase();

        if (!lower.contains("terastalliz") && pendingTeraPokemon == null) {
            return null;
        }

        // stellar is tested first, and the list order decides which type wins when the text
        // matches several.
        String[] types = {"stellar", "normal", "fire", "water", "electric", "grass", "ice",
                          "fighting", "poison", "ground", "flying", "psychic", "bug",
                          "rock", "ghost", "dragon", "dark", "steel", "fairy"};

        for (String type : types) {

            if (lower.contains(type + "-type") ||
                lower.contains(type + " type") ||
                lower.contains("the " + type)) {

                return type.substring(0, 1).toUpperCase() + type.substring(1);
            }
        }
        return null;
    }

    /**
     * Detects Soak across several message splits. "X transformed into the Water" followed by
     * "type!" is the three-part form. "X transformed into" followed by a message containing "the
     * water type" is the two-part form. A single message with "transformed into the water type" is
     * recorded at once. A bare possessive message is remembered in pendingSoakTarget for a split
     * whose middle part starts with "transformed into the water".
     */
    private static void parseSoak(String text) {
        String lower = text.toLowerCase();

        // Exact match: the continuation must be just "type!", in any case.
        if (lower.equals("type!") && pendingSoakPokemon != null) {
            soaked.put(pendingSoakPokemon.toLowerCase(), true);
            LOGGER.debug("[BattleMessageSubscriber] {} was soaked (now pure Water type)! (3-line)", pendingSoakPokemon);
            pendingSoakPokemon = null;
            return;
        }

        if (lower.contains("transformed into the water") && !lower.contains("type")) {

            int idx = lower.indexOf("transformed into");
            // An idx of 0 means the message starts with the phrase and carries no name, so the
            // earlier name line held in pendingSoakTarget is used.
            if (idx > 0) {
                String beforeTransformed = text.substring(0, idx).trim();

                String pokemonName = extractPokemonNameFromPrefix(beforeTransformed);
                if (pokemonName != null && !pokemonName.isEmpty()) {
                    pendingSoakPokemon = pokemonName;
                    LOGGER.debug("[BattleMessageSubscriber] Pending Soak (3-line) for: {}", pokemonName);
                }
            } else if (pendingSoakTarget != null) {

                pendingSoakPokemon = pendingSoakTarget;
                LOGGER.debug("[BattleMessageSubscriber] Pending Soak (3-line from target) for: {}", pendingSoakPokemon);
            }
            return;
        }

        if (lower.contains("the water type") && pendingSoakPokemon != null) {
            soaked.put(pendingSoakPokemon.toLowerCase(), true);
            LOGGER.debug("[BattleMessageSubscriber] {} was soaked (now pure Water type)!", pendingSoakPokemon);
            pendingSoakPokemon = null;
            return;
        }

        // A generic "transformed into" message with no water mention still stores a pending Soak
        // name. The two-part form completes it only if a later message mentions the water type.
        if (lower.contains("transformed into") && !lower.contains("the water type") && !lower.contains("the water")) {

            int idx = lower.indexOf("transformed into");
            if (idx > 0) {
                String beforeTransformed = text.substring(0, idx).trim();

                String pokemonName = extractPokemonNameFromPrefix(beforeTransformed);
                if (pokemonName != null && !pokemonName.isEmpty()) {
                    pendingSoakPokemon = pokemonName;
                    LOGGER.debug("[BattleMessageSubscriber] Pending Soak for: {}", pokemonName);
                }
            }
            return;
        }

        if (lower.contains("transformed into the water type")) {
            int idx = lower.indexOf("transformed into the water type");
            if (idx > 0) {
                String beforeTransformed = text.substring(0, idx).trim();

                String pokemonName = extractPokemonNameFromPrefix(beforeTransformed);
                if (pokemonName != null && !pokemonName.isEmpty()) {
                    soaked.put(pokemonName.toLowerCase(), true);
                    LOGGER.debug("[BattleMessageSubscriber] {} was soaked (now pure Water type)!", pokemonName);
                }
            }
            return;
        }

        if (text.contains("'s ") && !lower.contains("transformed") && !lower.contains("used") && !lower.contains("type") && !lower.contains("fainted")) {

            String pokemonName = extractPokemonNameFromPrefix(text);
            if (pokemonName != null && !pokemonName.isEmpty()) {
                pendingSoakTarget = pokemonName;

            }
        }
    }

    /**
     * Removes a leading "The opposing " or "Wild ", then everything up to the last "'s ", then
     * trims. Examples: "Bob's Lapras" and "Wild Lapras" both give Lapras.
     */
    private static String extractPokemonNameFromPrefix(String prefix) {
        String pokemonName = prefix;

        if (pokemonName.startsWith("The opposing ")) {
            pokemonName = pokemonName.substring("The opposing ".length());
        } else if (pokemonName.startsWith("Wild ")) {
            pokemonName = pokemonName.substring("Wild ".length());
        }

        if (pokemonName.contains("'s ")) {
            int apostropheIdx = pokemonName.lastIndexOf("'s ");
            pokemonName = pokemonName.substring(apostropheIdx + 3);
        }

        return pokemonName.trim();
    }

    public static boolean isSoaked(String pokemonName) {
        if (pokemonName == null) return false;
        return soaked.containsKey(pokemonName.toLowerCase());
    }

    /**
     * Burn Up: the use message stores the user, and a later message containing both "???" and
     * "type!" marks its Fire type as lost. "X burned itself out" is recorded directly, with a
     * trailing "'s" dropped from the name.
     */
    private static void parseBurnUp(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("used burn up")) {

            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {
                pendingBurnUpPokemon = pokemonName;
                LOGGER.debug("[BattleMessageSubscriber] Burn Up used by: {}", pokemonName);
            }
            return;
        }

        if (lower.contains("???") && lower.contains("type!") && pendingBurnUpPokemon != null) {
            burnedUp.put(pendingBurnUpPokemon.toLowerCase(), true);
            LOGGER.debug("[BattleMessageSubscriber] {} used Burn Up and lost Fire type!", pendingBurnUpPokemon);
            pendingBurnUpPokemon = null;
            return;
        }

        if (lower.contains("burned itself out")) {

            int idx = lower.indexOf("burned itself out");
            if (idx > 0) {
                String pokemonName = text.substring(0, idx).trim();

                if (pokemonName.endsWith("'s")) {
                    pokemonName = pokemonName.substring(0, pokemonName.length() - 2);
                }
                burnedUp.put(pokemonName.toLowerCase(), true);
                LOGGER.debug("[BattleMessageSubscriber] {} used Burn Up and lost Fire type!", pokemonName);
            }
        }
    }

    /**
     * Uses the same two-message pattern as parseBurnUp. When both are pending, one "???" message
     * completes both.
     */
    private static void parseDoubleShock(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("used double shock")) {

            String pokemonName = extractPokemonName(text);
            if (pokemonName != null) {
                pendingDoubleShockPokemon = pokemonName;
                LOGGER.debug("[BattleMessageSubscriber] Double Shock used by: {}", pokemonName);
            }
            return;
        }

        if (lower.contains("???") && lower.contains("type!") && pendingDoubleShockPokemon != null) {
            doubleShocked.put(pendingDoubleShockPokemon.toLowerCase(), true);
            LOGGER.debug("[BattleMessageSubscriber] {} used Double Shock and lost Electric type!", pendingDoubleShockPokemon);
            pendingDoubleShockPokemon = null;
        }
    }

    public static boolean hasDoubleShocked(String pokemonName) {
        if (pokemonName == null) return false;
        return doubleShocked.containsKey(pokemonName.toLowerCase());
    }

    /**
     * Tracks Meloetta's form. Relic Song used by a Pokemon whose name contains meloetta is held
     * pending. A form-name message then stores pirouette or aria for the pending name, else for
     * the extracted name, else under the key "meloetta".
     */
    private static void parseMeloettaFormChange(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("used relic song")) {

            String pokemonName = extractPokemonName(text);
            if (pokemonName != null && pokemonName.toLowerCase().contains("meloetta")) {
                pendingMeloettaFormPokemon = pokemonName;
                LOGGER.debug("[BattleMessageSubscriber] Relic Song used by Meloetta: {}", pokemonName);
            }
            return;
        }

        // Untranslated form-change key, possibly split across two lines
        if (lower.contains("formechange.defaul") || lower.contains("t.temporary.end") ||
            lower.contains("formechange.default.temporary.end")) {

            // Every Pirouette entry reverts, not only the pending one, because the key message
            // names no Pokemon.
            meloettaForm.entrySet().removeIf(entry -> entry.getValue().equals("pirouette"));
            LOGGER.debug("[BattleMessageSubscriber] Meloetta reverted to Aria form (Normal/Psychic) - temporary form ended");
            pendingMeloettaFormPokemon = null;
            return;
        }

        // A "transformed into its" message without "form" is the first half of a split; the form
        // name arrives in the next message.
        if (lower.contains("transformed into its") && !lower.contains("form")) {

            if (pendingMeloettaFormPokemon == null) {
                String pokemonName = extractPokemonName(text);
                if (pokemonName != null && pokemonName.toLowerCase().contains("meloetta")) {
                    pendingMeloettaFormPokemon = pokemonName;
                    LOGGER.debug("[BattleMessageSubscriber] Meloetta transforming (from combined text): {}", pokemonName);
                }
            }
            return;
        }

        if (lower.contains("pirouette form")) {
            String pokemonName = pendingMeloettaFormPokemon;
            if (pokemonName == null) {

                pokemonName = extractPokemonName(text);
            }
            if (pokemonName != null) {
                meloettaForm.put(pokemonName.toLowerCase(), "pirouette");
                LOGGER.debug("[BattleMessageSubscriber] Meloetta transformed to Pirouette form (Normal/Fighting): {}", pokemonName);
            } else {

                meloettaForm.put("meloetta", "pirouette");
                LOGGER.debug("[BattleMessageSubscriber] Meloetta transformed to Pirouette form (Normal/Fighting)");
            }
            pendingMeloettaFormPokemon = null;
            return;
        }

        if (lower.contains("aria form")) {
            String pokemonName = pendingMeloettaFormPokemon;
            if (pokemonName == null) {
                pokemonName = extractPokemonName(text);
            }
            if (pokemonName != null) {
                meloettaForm.put(pokemonName.toLowerCase(), "aria");
                LOGGER.debug("[BattleMessageSubscriber] Meloetta transformed to Aria form (Normal/Psychic): {}", pokemonName);
            } else {

                meloettaForm.put("meloetta", "aria");
                LOGGER.debug("[BattleMessageSubscriber] Meloetta transformed to Aria form (Normal/Psychic)");
            }
            pendingMeloettaFormPokemon = null;
            return;
        }
    }

    /**
     * Falls back to the "meloetta" entry when the name has none, so a form change recorded without
     * a name applies to any name looked up.
     */
    public static String getMeloettaForm(String pokemonName) {
        if (pokemonName == null) return null;
        String form = meloettaForm.get(pokemonName.toLowerCase());
        if (form != null) return form;

        return meloettaForm.get("meloetta");
    }

    /**
     * Records single-type changes from messages split in several ways. A pending name is completed
     * by a later message giving "<type> type", or by a saved type name followed by a "type!"
     * message. Messages ending in "transformed into" or containing "transformed into the" set up
     * or complete a change. A bare one-word possessive message proposes the name, and
     * setTransformedType stores the result.
     */
    private static void parseTypeTransformation(String text) {
        String lower = text.toLowerCase();

        if (pendingTransformTypePokemon != null) {

            if (pendingTransformTypeName != null && lower.contains("type!")) {
                setTransformedType(pendingTransformTypePokemon, pendingTransformTypeName);
                LOGGER.debug("[BattleMessageSubscriber] {} transformed into {} type! [from split line with pending type]",
                    pendingTransformTypePokemon, pendingTransformTypeName);
                pendingTransformTypePokemon = null;
                pendingTransformTypeName = null;
                return;
            }

            // Any message containing "<type> type", or the type directly followed by "type",
            // completes the pending change. ALL_TYPES order breaks ties.
            for (String type : ALL_TYPES) {
                if (lower.contains(type.toLowerCase() + " type") || lower.contains(type.toLowerCase() + "type")) {
                    setTransformedType(pendingTransformTypePokemon, type);
                    LOGGER.debug("[BattleMessageSubscriber] {} transformed into {} type! [from continuation]", pendingTransformTypePokemon, type);
                    pendingTransformTypePokemon = null;
                    pendingTransformTypeName = null;
                    return;
                }
            }

            // A message ending with a type name saves that type and waits for the "type!" message.
            for (String type : ALL_TYPES) {
                if (lower.endsWith(type.toLowerCase()) || lower.endsWith(type.toLowerCase() + " ")) {
                    pendingTransformTypeName = type;
                    LOGGER.debug("[BattleMessageSubscriber] Partial type transform - found type {} at end of line, saving for continuation", type);
                    return;
                }
            }

            if (lower.trim().equals("type!") || lower.contains("type!")) {

                LOGGER.debug("[BattleMessageSubscriber] Got 'type!' continuation but couldn't find type name");
            }
        }

        // Example: "Bob's Pikachu transformed into" stores Pikachu as pending, and the type
        // arrives in a following message.
        if (lower.endsWith("transformed into") && !lower.contains("type")) {
            int idx = lower.indexOf("transformed into");
            if (idx > 0) {
                String pokemonPart = text.substring(0, idx).trim();
                if (pokemonPart.contains("'s ")) {
                    pokemonPart = pokemonPart.substring(pokemonPart.lastIndexOf("'s ") + 3);
                }
                String pokemonName = pokemonPart.trim();
                if (!pokemonName.isEmpty()) {
                    pendingTransformTypePokemon = pokemonName;
                    LOGGER.debug("[BattleMessageSubscriber] Pending type transform (Magic Powder pattern) for: {}", pokemonName);
                    return;
                }
            }
        }

        if (pendingTransformTypePokemon != null && lower.startsWith("the ") && lower.contains("type!")) {
            for (String type : ALL_TYPES) {
                if (lower.contains("the " + type.toLowerCase() + " type")) {
                    setTransformedType(pendingTransformTypePokemon, type);
                    LOGGER.debug("[BattleMessageSubscriber] {} transformed into {} type! [Magic Powder pattern]", pendingTransformTypePokemon, type);
                    pendingTransformTypePokemon = null;
                    return;
                }
            }
        }

        if (pendingTransformTypePokemon != null && lower.contains("type!") && !lower.contains("transformed")) {

            for (String type : ALL_TYPES) {
                if (lower.startsWith(type.toLowerCase() + " type") ||
                    lower.equals(type.toLowerCase() + " type!") ||
                    lower.contains(type.toLowerCase() + " type!")) {
                    setTransformedType(pendingTransformTypePokemon, type);
                    LOGGER.debug("[BattleMessageSubscriber] {} transformed into {} type! [3-line pattern]", pendingTransformTypePokemon, type);
                    pendingTransformTypePokemon = null;
                    pendingTransformTypeName = null;
                    return;
                }
            }
        }
        // Single-message form: "Bob's Greninja transformed into the Water type!" gives Greninja
        // and Water. If the name part is empty, the pending name is used. If the word "type" is
        // split off, the name and type are saved for the "type!" message.
        if (lower.contains("transformed into the")) {
            int idx = lower.indexOf("transformed into the");

            String pokemonName = null;
            if (idx > 0) {
                String pokemonPart = text.substring(0, idx).trim();
                if (pokemonPart.contains("'s ")) {
                    pokemonPart = pokemonPart.substring(pokemonPart.lastIndexOf("'s ") + 3);
                }
                pokemonName = pokemonPart.trim();
            }

            if ((pokemonName == null || pokemonName.isEmpty()) && pendingTransformTypePokemon != null) {
                pokemonName = pendingTransformTypePokemon;
                LOGGER.debug("[BattleMessageSubscriber] Using pending Pokemon name for transform: {}", pokemonName);
            }

            String afterTransform = text.substring(idx + "transformed into the".length()).trim();
            String afterTransformLower = afterTransform.toLowerCase();

            for (String type : ALL_TYPES) {
                if (afterTransformLower.contains(type.toLowerCase() + " type") ||
                    afterTransformLower.contains(type.toLowerCase() + "type")) {
                    if (pokemonName != null && !pokemonName.isEmpty()) {
                        setTransformedType(pokemonName, type);
                        LOGGER.debug("[BattleMessageSubscriber] {} transformed into {} type! (Protean/Libero)", pokemonName, type);
                        pendingTransformTypePokemon = null;
                        pendingTransformTypeName = null;
                        return;
                    }
                }
            }

            for (String type : ALL_TYPES) {
                if (afterTransformLower.endsWith(type.toLowerCase()) || afterTransformLower.equals(type.toLowerCase())) {

                    if (pokemonName != null && !pokemonName.isEmpty()) {
                        pendingTransformTypePokemon = pokemonName;
                        pendingTransformTypeName = type;
                        LOGGER.debug("[BattleMessageSubscriber] Split type transform - Pokemon: {}, Type: {} (waiting for 'type!' line)", pokemonName, type);
                        return;
                    }
                }
            }

            if (pokemonName != null && !pokemonName.isEmpty()) {
                pendingTransformTypePokemon = pokemonName;
                LOGGER.debug("[BattleMessageSubscriber] Pending type transform for: {}", pokemonName);
            }
        }

        // A one-word possessive message such as "Bob's Pikachu" proposes a name for a following
        // transform message; later name lines overwrite it.
        if (lower.contains("'s ") && !lower.contains(" used ") && !lower.contains("transformed") && !lower.contains("type")) {
            String pokemonPart = text.trim();
            if (pokemonPart.contains("'s ")) {
                pokemonPart = pokemonPart.substring(pokemonPart.lastIndexOf("'s ") + 3);
            }
            if (!pokemonPart.isEmpty() && !pokemonPart.contains(" ")) {

                pendingTransformTypePokemon = pokemonPart.trim();
                LOGGER.debug("[BattleMessageSubscriber] Potential type transform Pokemon from name line: {}", pendingTransformTypePokemon);
            }
        }
    }

    /**
     * The newest type change wins: Soak and Burn Up markers for the same key are dropped.
     */
    private static void setTransformedType(String pokemonName, String type) {
        if (pokemonName != null && type != null) {
            String key = pokemonName.toLowerCase();
            soaked.remove(key);
            burnedUp.remove(key);
            transformedTypes.put(key, type);
            LOGGER.debug("[BattleMessageSubscriber] Set {} transformed type to {}", pokemonName, type);
        }
    }

    public static String getTransformedType(String pokemonName) {
        if (pokemonName == null) return null;
        String result = transformedTypes.get(pokemonName.toLowerCase());
        if (result == null && !transformedTypes.isEmpty()) {
            LOGGER.debug("[BattleMessageSubscriber] getTransformedType lookup for '{}' failed. Available keys: {}",
                pokemonName.toLowerCase(), transformedTypes.keySet());
        }
        return result;
    }

    /**
     * Records an added type from "<Type> type was added to <name>!", where the text before the
     * phrase must equal a type name ignoring case. Example: "Grass type was added to Bob's
     * Pikachu!" maps pikachu to Grass. When the name is missing or not followed by "!", the type
     * waits. The next message that leaves a non-empty name, once a trailing "!" and owner are
     * removed, is taken as the name.
     */
    private static void parseAddedType(String text) {
        String lower = text.toLowerCase();

        if (pendingAddedType != null) {
            String pokemonName = text.trim();
            if (pokemonName.endsWith("!")) {
                pokemonName = pokemonName.substring(0, pokemonName.length() - 1).trim();
            }

            if (pokemonName.contains("'s ")) {
                pokemonName = pokemonName.substring(pokemonName.lastIndexOf("'s ") + 3).trim();
            }
            if (!pokemonName.isEmpty()) {
                addedTypes.put(pokemonName.toLowerCase(), pendingAddedType);
                LOGGER.debug("[BattleMessageSubscriber] {} had {} type added! [from continuation]", pokemonName, pendingAddedType);
                pendingAddedType = null;
                return;
            }
        }

        if (lower.contains("type was added to")) {
            int idx = lower.indexOf("type was added to");
            if (idx > 0) {
                String beforeType = text.substring(0, idx).trim();
                for (String type : ALL_TYPES) {
                    if (beforeType.equalsIgnoreCase(type)) {
                        String afterTo = text.substring(idx + "type was added to".length()).trim();
                        if (!afterTo.isEmpty() && afterTo.endsWith("!")) {
                            String pokemonName = afterTo.substring(0, afterTo.length() - 1).trim();

                            if (pokemonName.contains("'s ")) {
                                pokemonName = pokemonName.substring(pokemonName.lastIndexOf("'s ") + 3).trim();
                            }
                            addedTypes.put(pokemonName.toLowerCase(), type);
                            LOGGER.debug("[BattleMessageSubscriber] {} had {} type added!", pokemonName, type);
                        } else {

                            pendingAddedType = type;
                            LOGGER.debug("[BattleMessageSubscriber] Pending added type: {}", type);
                        }
                        return;
                    }
                }
            }
        }
    }

    public static String getAddedType(String pokemonName) {
        if (pokemonName == null) return null;
        return addedTypes.get(pokemonName.toLowerCase());
    }

    /**
     * Records Reflect Type as the name of the copied Pokemon. "Bob's Porygon's type became the
     * same as Onix's type!" maps porygon to REFLECT:Onix. If the target part is split off, the
     * user waits, and the next message containing "'s type!" supplies the target with any owner
     * stripped.
     */
    private static void parseReflectType(String text) {
        String lower = text.toLowerCase();

        if (pendingReflectTypePokemon != null && lower.contains("'s type!")) {

            int idx = lower.indexOf("'s type!");
            if (idx > 0) {
                String targetName = text.substring(0, idx).trim();
                if (targetName.contains("'s ")) {
                    targetName = targetName.substring(targetName.lastIndexOf("'s ") + 3);
                }
                if (!targetName.isEmpty()) {
                    pendingReflectTypeTarget = targetName;
                    java.util.List<String> copiedTypes = new java.util.ArrayList<>();
                    copiedTypes.add("REFLECT:" + targetName);
                    reflectTypes.put(pendingReflectTypePokemon.toLowerCase(), copiedTypes);
                    LOGGER.debug("[BattleMessageSubscriber] {} copied {}'s type with Reflect Type! [from continuation]",
                        pendingReflectTypePokemon, targetName);
                    pendingReflectTypePokemon = null;
                    pendingReflectTypeTarget = null;
                    return;
                }
            }
        }

        if (lower.contains("type became the same as")) {
            int idx = lower.indexOf("type became the same as");
            if (idx > 0) {
                String beforePart = text.substring(0, idx).trim();

                if (beforePart.endsWith("'s")) {
                    beforePart = beforePart.substring(0, beforePart.length() - 2).trim();
                }
                String pokemonName = beforePart;
                if (pokemonName.contains("'s ")) {
                    pokemonName = pokemonName.substring(pokemonName.lastIndexOf("'s ") + 3);
                }

                if (!pokemonName.isEmpty()) {
                    String afterAs = text.substring(idx + "type became the same as".length()).trim();
                    if (afterAs.contains("'s type!")) {

                        int targetIdx = afterAs.indexOf("'s type!");
                        String targetName = afterAs.substring(0, targetIdx).trim();
                        java.util.List<String> copiedTypes = new java.util.ArrayList<>();
                        copiedTypes.add("REFLECT:" + targetName);
                        reflectTypes.put(pokemonName.toLowerCase(), copiedTypes);
                        LOGGER.debug("[BattleMessageSubscriber] {} copied {}'s type with Reflect Type!", pokemonName, targetName);
                    } else {

                        pendingReflectTypePokemon = pokemonName;
                        LOGGER.debug("[BattleMessageSubscriber] Pending Reflect Type for: {}", pokemonName);
                    }
                }
            }
        }
    }

    /**
     * Returns the name after the REFLECT: prefix, or null when nothing was recorded.
     */
    public static String getReflectTypeTarget(String pokemonName) {
        if (pokemonName == null) return null;
        java.util.List<String> types = reflectTypes.get(pokemonName.toLowerCase());
        if (types != null && !types.isEmpty()) {
            String first = types.get(0);
            if (first.startsWith("REFLECT:")) {
                return first.substring("REFLECT:".length());
            }
        }
        return null;
    }

    public static boolean hasBurnedUp(String pokemonName) {
        if (pokemonName == null) return false;
        return burnedUp.containsKey(pokemonName.toLowerCase());
    }

    /**
     * Example: "(Bob's Pidgeot loses Flying type this turn.)" drops the opening parenthesis and
     * the owner, then records pidgeot at the current lastTurnNumber.
     */
    private static void parseRoost(String text) {
        String lower = text.toLowerCase();

        if (lower.contains("loses flying type this turn")) {

            int idx = lower.indexOf("loses flying type");
            if (idx > 0) {
                String beforeLoses = text.substring(0, idx).trim();

                if (beforeLoses.startsWith("(")) {
                    beforeLoses = beforeLoses.substring(1);
                }

                String pokemonName = extractPokemonNameFromPrefix(beforeLoses);
                if (pokemonName != null && !pokemonName.isEmpty()) {
                    roosted.put(pokemonName.toLowerCase(), lastTurnNumber);
                    LOGGER.debug("[BattleMessageSubscriber] {} used Roost (loses Flying type for turn {})", pokemonName, lastTurnNumber);
                }
            }
        }
    }

    /**
     * Example: a Roost recorded at turn 7 reports true while lastTurnNumber is 7 and false once
     * turn 8 is parsed.
     */
    public static boolean isRoosted(String pokemonName) {
        if (pokemonName == null) return false;
        Integer roostTurn = roosted.get(pokemonName.toLowerCase());

        return roostTurn != null && roostTurn == lastTurnNumber;
    }

    /**
     * Form letter and lower-cased name from a "transformed into its X, Y or Mega form" message,
     * consumed by the next Mega Evolution message.
     */
    private static String pendingMegaForm = null;
    private static String pendingMegaPokemon = null;

    /**
     * Records Mega Evolution with the resulting types. The X or Y form from the preceding
     * transform message applies when the extracted name contains the pending name with its spaces
     * removed, or the pending name contains the extracted one. getMegaFormTypes supplies the
     * types, and an empty list is stored when it returns null.
     */
    private static void parseMegaEvolution(String text) {
        String lower = text.toLowerCase();

        LOGGER.debug("[BattleMessageSubscriber] parseMegaEvolution called with: '{}'", text);

        if (lower.contains("transformed into its") && lower.contains("form")) {
            String pokemonName = extractPokemonName(text);
            if (pokemonName != null && !pokemonName.isEmpty()) {
                if (lower.contains("its x form")) {
                    pendingMegaForm = "x";
                    pendingMegaPokemon = pokemonName.toLowerCase();
                    LOGGER.debug("[BattleMessageSubscriber] {} transforming into X form", pokemonName);
                } else if (lower.contains("its y form")) {
                    pendingMegaForm = "y";
                    pendingMegaPokemon = pokemonName.toLowerCase();
                    LOGGER.debug("[BattleMessageSubscriber] {} transforming into Y form", pokemonName);
                } else if (lower.contains("its mega form")) {
                    pendingMegaForm = null;
                    pendingMegaPokemon = pokemonName.toLowerCase();
                    LOGGER.debug("[BattleMessageSubscriber] {} transforming into Mega form", pokemonName);
                }
            }
        }

        if (lower.contains("mega evolved") || lower.contains("mega evolves")) {
            String pokemonName = extractPokemonName(text);
            if (pokemonName != null && !pokemonName.isEmpty()) {
                String pokemonLower = pokemonName.toLowerCase();

                String megaForm = null;
                if (pendingMegaPokemon != null && pokemonLower.contains(pendingMegaPokemon.replace(" ", "").toLowerCase())) {
                    megaForm = pendingMegaForm;
                } else if (pendingMegaPokemon != null && pendingMegaPokemon.contains(pokemonLower)) {
                    megaForm = pendingMegaForm;
                }

                List<String> megaTypes = getMegaFormTypes(pokemonLower, megaForm);
                if (megaTypes == null || megaTypes.isEmpty()) {

                    megaTypes = java.util.Collections.emptyList();
                }
                megaEvolved.put(pokemonLower, megaTypes);
                LOGGER.debug("[BattleMessageSubscriber] {} Mega Evolved into {} form! Type change: {}",
                    pokemonName, megaForm != null ? megaForm.toUpperCase() : "default", megaTypes.isEmpty() ? "none" : megaTypes);

                pendingMegaForm = null;
                pendingMegaPokemon = null;
            }
        }
    }

    /**
     * Small lookup by name substring. Charizard without a known form returns null, as do Mewtwo
     * without a form and any name not listed.
     */
    private static List<String> getMegaFormTypes(String pokemonName, String megaForm) {
        String lower = pokemonName.toLowerCase();

        if (lower.contains("charizard") && "x".equals(megaForm)) {
            return Arrays.asList("Fire", "Dragon");
        } else if (lower.contains("charizard") && "y".equals(megaForm)) {
            return Arrays.asList("Fire", "Flying");
        } else if (lower.contains("charizard")) {

            return null;
        }

        if (lower.contains("mewtwo") && "x".equals(megaForm)) {
            return Arrays.asList("Psychic", "Fighting");
        } else if (lower.contains("mewtwo") && "y".equals(megaForm)) {
            return Arrays.asList("Psychic");
        }

        if (lower.contains("ampharos")) {
            return Arrays.asList("Electric", "Dragon");
        }

        if (lower.contains("aggron")) {
            return Arrays.asList("Steel");
        }

        if (lower.contains("altaria")) {
            return Arrays.asList("Dragon", "Fairy");
        }

        if (lower.contains("lopunny")) {
            return Arrays.asList("Normal", "Fighting");
        }

        if (lower.contains("gyarados")) {
            return Arrays.asList("Water", "Dark");
        }

        if (lower.contains("sceptile")) {
            return Arrays.asList("Grass", "Dragon");
        }

        if (lower.contains("pinsir")) {
            return Arrays.asList("Bug", "Flying");
        }

        if (lower.contains("audino")) {
            return Arrays.asList("Normal", "Fairy");
        }

        return null;
    }

    public static java.util.List<String> getMegaTypes(String pokemonName) {
        if (pokemonName == null) return null;
        return megaEvolved.get(pokemonName.toLowerCase());
    }

    public static boolean isMegaEvolved(String pokemonName) {
        if (pokemonName == null) return false;
        return megaEvolved.containsKey(pokemonName.toLowerCase());
    }

    /**
     * Takes the text before the first occurrence of the lower-case action, then drops "The
     * opposing " or "Wild " and any owner up to the last "'s ". Example: "The opposing Bulbasaur
     * was seeded!" gives Bulbasaur. An action that is missing or at index 0 gives null.
     */
    private static String extractPokemonNameFromMessage(String text, String action) {

        String lower = text.toLowerCase();
        int actionIdx = lower.indexOf(action);
        if (actionIdx <= 0) {
            LOGGER.debug("[extractPokemonNameFromMessage] Action '{}' not found in text: '{}'", action, text);
            return null;
        }

        String beforeAction = text.substring(0, actionIdx).trim();
        LOGGER.debug("[extractPokemonNameFromMessage] Before action: '{}'", beforeAction);

        if (beforeAction.startsWith("The opposing ")) {
            beforeAction = beforeAction.substring("The opposing ".length());
        } else if (beforeAction.startsWith("Wild ")) {
            beforeAction = beforeAction.substring("Wild ".length());
        }

        if (beforeAction.contains("'s ")) {
            int lastApostrophe = beforeAction.lastIndexOf("'s ");
            beforeAction = beforeAction.substring(lastApostrophe + 3);
        }

        String result = beforeAction.trim();
        LOGGER.debug("[extractPokemonNameFromMessage] Extracted name: '{}'", result);
        return result;
    }

    /**
     * Sets hasWeatherRock when a Pokemon on the local side holds a weather rock. The local side
     * defaults to side1. With a pending request, the actor of its active Pokemon is searched among
     * side1's actors by identity, and side2 is chosen if it is not found. The scan stops at the
     * first rock, and an error for one actor is logged before the next actor is tried.
     */
    private static void checkPlayerWeatherRock(Object battle) {
        try {

            java.lang.reflect.Method getSide1 = battle.getClass().getMethod("getSide1");
            java.lang.reflect.Method getSide2 = battle.getClass().getMethod("getSide2");
            Object side1 = getSide1.invoke(battle);
            Object side2 = getSide2.invoke(battle);

            java.lang.reflect.Method getRequest = battle.getClass().getMethod("getFirstUnansweredRequest");
            Object request = getRequest.invoke(battle);

            // The side owning the actor of the pending request is the local player's side
            Object playerSide = side1;
            if (request != null) {

                try {

                    java.lang.reflect.Method getActivePokemon = request.getClass().getMethod("getActivePokemon");
                    Object activePokemon = getActivePokemon.invoke(request);
                    if (activePokemon != null) {

                        java.lang.reflect.Method getActor = activePokemon.getClass().getMethod("getActor");
                        Object requestActor = getActor.invoke(activePokemon);

                        java.lang.reflect.Method getActors = side1.getClass().getMethod("getActors");
                        Object actors1 = getActors.invoke(side1);
                        if (actors1 instanceof Iterable) {
                            boolean found = false;
                            for (Object actor : (Iterable<?>) actors1) {
                                if (actor == requestActor) {
                                    found = true;
                                    break;
                                }
                            }
                            playerSide = found ? side1 : side2;
                        }
                    }
                } catch (Exception e) {

                }
            }

            java.lang.reflect.Method getActors = playerSide.getClass().getMethod("getActors");
            Object actors = getActors.invoke(playerSide);

            if (actors instanceof Iterable) {
                for (Object actor : (Iterable<?>) actors) {

                    try {
                        java.lang.reflect.Method getPokemon = actor.getClass().getMethod("getPokemon");
                        Object pokemonList = getPokemon.invoke(actor);

                        if (pokemonList instanceof Iterable) {
                            for (Object pokemon : (Iterable<?>) pokemonList) {

                                if (checkPokemonHeldItemForRock(pokemon)) {
                                    hasWeatherRock = true;
                                    LOGGER.debug("[BattleMessageSubscriber] Weather rock detected on player's team! Weather will last 8 turns.");
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.debug("[BattleMessageSubscriber] Error checking actor Pokemon: {}", e.getMessage());
                    }
                }
            }

            LOGGER.debug("[BattleMessageSubscriber] No weather rock found on player's team.");
        } catch (Exception e) {
            LOGGER.debug("[BattleMessageSubscriber] Error checking for weather rock: {}", e.getMessage());
        }
    }

    /**
     * Tries the getter names in order, then fields declared on the runtime class, then the getters
     * of getEffectedPokemon's result. A missing method or field moves on to the next name. Any
     * other reflection error ends the search with false.
     */
    private static boolean checkPokemonHeldItemForRock(Object pokemon) {
        try {

            String[] heldItemMethods = {"getHeldItem", "heldItem", "getItem", "item"};

            for (String methodName : heldItemMethods) {
                try {
                    java.lang.reflect.Method method = pokemon.getClass().getMethod(methodName);
                    Object heldItem = method.invoke(pokemon);
                    if (heldItem != null) {

                        if (isWeatherRock(heldItem)) {
                            return true;
                        }
                    }
                } catch (NoSuchMethodException e) {

                }
            }

            String[] fieldNames = {"heldItem", "item", "heldItemStack"};
            for (String fieldName : fieldNames) {
                try {
                    // getDeclaredField searches only the runtime class itself, not its
                    // superclasses, and setAccessible lets a private field be read.
                    java.lang.reflect.Field field = pokemon.getClass().getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object heldItem = field.get(pokemon);
                    if (heldItem != null && isWeatherRock(heldItem)) {
                        return true;
                    }
                } catch (NoSuchFieldException e) {

                }
            }

            try {
                java.lang.reflect.Method getEffected = pokemon.getClass().getMethod("getEffectedPokemon");
                Object effectedPokemon = getEffected.invoke(pokemon);
                if (effectedPokemon != null) {

                    for (String methodName : new String[]{"getHeldItem", "heldItem"}) {
                        try {
                            java.lang.reflect.Method method = effectedPokemon.getClass().getMethod(methodName);
                            Object heldItem = method.invoke(effectedPokemon);
                            if (heldItem != null && isWeatherRock(heldItem)) {
                                return true;
                            }
                        } catch (NoSuchMethodException e) {

                        }
                    }
                }
            } catch (NoSuchMethodException e) {

            }

            return false;
        } catch (Exception e) {
            LOGGER.debug("[BattleMessageSubscriber] Error checking held item: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Matches the four weather rocks in the item's toString, with or without underscores. Failing
     * that, it checks the results of id-like methods, where only the underscore spellings are
     * tested.
     */
    private static boolean isWeatherRock(Object item) {
        try {

            String itemString = item.toString().toLowerCase();

            if (itemString.contains("heat_rock") || itemString.contains("heatrock") ||
                itemString.contains("damp_rock") || itemString.contains("damprock") ||
                itemString.contains("icy_rock") || itemString.contains("icyrock") ||
                itemString.contains("smooth_rock") || itemString.contains("smoothrock")) {
                LOGGER.debug("[BattleMessageSubscriber] Found weather rock: {}", itemString);
                return true;
            }

            String[] idMethods = {"getId", "getRegistryName", "getName", "name"};
            for (String methodName : idMethods) {
                try {
                    java.lang.reflect.Method method = item.getClass().getMethod(methodName);
                    Object result = method.invoke(item);
                    if (result != null) {
                        String resultStr = result.toString().toLowerCase();
                        if (resultStr.contains("heat_rock") || resultStr.contains("damp_rock") ||
                            resultStr.contains("icy_rock") || resultStr.contains("smooth_rock")) {
                            LOGGER.debug("[BattleMessageSubscriber] Found weather rock via getId: {}", resultStr);
                            return true;
                        }
                    }
                } catch (NoSuchMethodException e) {

                }
            }

            return false;
        } catch (Exception e) {
            LOGGER.debug("[BattleMessageSubscriber] Error checking if item is weather rock: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Sets the flag directly. The team scan and the inference can set it true again later, and
     * reset() clears it.
     */
    public static void setHasWeatherRock(boolean hasRock) {
        hasWeatherRock = hasRock;
    }

    /**
     * Light Clay counterpart of checkPlayerWeatherRock, with the same side selection and the same
     * stop at the first match; it sets hasLightClay.
     */
    private static void checkPlayerLightClay(Object battle) {

        try {

            java.lang.reflect.Method getSide1 = battle.getClass().getMethod("getSide1");
            java.lang.reflect.Method getSide2 = battle.getClass().getMethod("getSide2");
            Object side1 = getSide1.invoke(battle);
            Object side2 = getSide2.invoke(battle);

            java.lang.reflect.Method getRequest = battle.getClass().getMethod("getFirstUnansweredRequest");
            Object request = getRequest.invoke(battle);

            Object playerSide = side1;
            if (request != null) {

                try {
                    java.lang.reflect.Method getActivePokemon = request.getClass().getMethod("getActivePokemon");
                    Object activePokemon = getActivePokemon.invoke(request);
                    if (activePokemon != null) {
                        java.lang.reflect.Method getActor = activePokemon.getClass().getMethod("getActor");
                        Object requestActor = getActor.invoke(activePokemon);

                        java.lang.reflect.Method getActors = side1.getClass().getMethod("getActors");
                        Object actors1 = getActors.invoke(side1);
                        if (actors1 instanceof Iterable) {
                            boolean found = false;
                            for (Object actor : (Iterable<?>) actors1) {
                                if (actor == requestActor) {
                                    found = true;
                                    break;
                                }
                            }
                            playerSide = found ? side1 : side2;
                        }
                    }
                } catch (Exception e) {

                }
            }

            java.lang.reflect.Method getActors = playerSide.getClass().getMethod("getActors");
            Object actors = getActors.invoke(playerSide);

            if (actors instanceof Iterable) {
                for (Object actor : (Iterable<?>) actors) {
                    try {
                        java.lang.reflect.Method getPokemon = actor.getClass().getMethod("getPokemon");
                        Object pokemonList = getPokemon.invoke(actor);

                        if (pokemonList instanceof Iterable) {
                            for (Object pokemon : (Iterable<?>) pokemonList) {
                                if (checkPokemonHeldItemForLightClay(pokemon)) {
                                    hasLightClay = true;
                                    LOGGER.debug("[BattleMessageSubscriber] Light Clay detected on player's team! Screens will last 8 turns.");
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.debug("[BattleMessageSubscriber] Error checking actor Pokemon for Light Clay: {}", e.getMessage());
                    }
                }
            }

            LOGGER.debug("[BattleMessageSubscriber] No Light Clay found on player's team.");
        } catch (Exception e) {
            LOGGER.debug("[BattleMessageSubscriber] Error checking for Light Clay: {}", e.getMessage());
        }
    }

    /**
     * Same lookup order as checkPokemonHeldItemForRock, testing each item for Light Clay.
     */
    private static boolean checkPokemonHeldItemForLightClay(Object pokemon) {
        try {

            String[] heldItemMethods = {"getHeldItem", "heldItem", "getItem", "item"};
            for (String methodName : heldItemMethods) {
                try {
                    java.lang.reflect.Method method = pokemon.getClass().getMethod(methodName);
                    Object heldItem = method.invoke(pokemon);
                    if (heldItem != null && isLightClay(heldItem)) {
                        return true;
                    }
                } catch (NoSuchMethodException e) {

                }
            }

            String[] fieldNames = {"heldItem", "item", "heldItemStack"};
            for (String fieldName : fieldNames) {
                try {
                    java.lang.reflect.Field field = pokemon.getClass().getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object heldItem = field.get(pokemon);
                    if (heldItem != null && isLightClay(heldItem)) {
                        return true;
                    }
                } catch (NoSuchFieldException e) {

                }
            }

            try {
                java.lang.reflect.Method getEffected = pokemon.getClass().getMethod("getEffectedPokemon");
                Object effectedPokemon = getEffected.invoke(pokemon);
                if (effectedPokemon != null) {
                    for (String methodName : new String[]{"getHeldItem", "heldItem"}) {
                        try {
                            java.lang.reflect.Method method = effectedPokemon.getClass().getMethod(methodName);
                            Object heldItem = method.invoke(effectedPokemon);
                            if (heldItem != null && isLightClay(heldItem)) {
                                return true;
                            }
                        } catch (NoSuchMethodException e) {

                        }
                    }
                }
            } catch (NoSuchMethodException e) {

            }

            return false;
        } catch (Exception e) {
            LOGGER.debug("[BattleMessageSubscriber] Error checking held item for Light Clay: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Accepts light_clay or lightclay in the item's toString or in the result of an id-like
     * method.
     */
    private static boolean isLightClay(Object item) {
        try {
            String itemString = item.toString().toLowerCase();
            if (itemString.contains("light_clay") || itemString.contains("lightclay")) {
                LOGGER.debug("[BattleMessageSubscriber] Found Light Clay: {}", itemString);
                return true;
            }

            String[] idMethods = {"getId", "getRegistryName", "getName", "name"};
            for (String methodName : idMethods) {
                try {
                    java.lang.reflect.Method method = item.getClass().getMethod(methodName);
                    Object result = method.invoke(item);
                    if (result != null) {
                        String resultStr = result.toString().toLowerCase();
                        if (resultStr.contains("light_clay") || resultStr.contains("lightclay")) {
                            LOGGER.debug("[BattleMessageSubscriber] Found Light Clay via getId: {}", resultStr);
                            return true;
                        }
                    }
                } catch (NoSuchMethodException e) {

                }
            }

            return false;
        } catch (Exception e) {
            LOGGER.debug("[BattleMessageSubscriber] Error checking if item is Light Clay: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Sets hasLightClay directly. While true, it also stops the screen inference in
     * detectLightClayAndExtendScreens.
     */
    public static void setHasLightClay(boolean hasClay) {
        hasLightClay = hasClay;
    }

    /**
     * Returns an empty string when no weather is active.
     */
    public static String getCurrentWeather() {
        return currentWeather;
    }

    public static String getCurrentTerrain() {
        return currentTerrain;
    }

    public static int getWeatherTurns() {
        return weatherTurns;
    }

    public static int getTerrainTurns() {
        return terrainTurns;
    }

    public static int getTrickRoomTurns() {
        return trickRoomTurns;
    }

    public static int getWonderRoomTurns() {
        return wonderRoomTurns;
    }

    public static int getMagicRoomTurns() {
        return magicRoomTurns;
    }

    /**
     * Returns the remaining turns or 0, logging only when an Embargo is active.
     */
    public static int getEmbargoTurns(String pokemonName) {
        if (pokemonName == null) return 0;
        int turns = embargo.getOrDefault(pokemonName.toLowerCase(), 0);
        if (turns > 0) {
            LOGGER.debug("[BattleMessageSubscriber] getEmbargoTurns('{}') = {}", pokemonName, turns);
        }
        return turns;
    }

    public static int getHealBlockTurns(String pokemonName) {
        if (pokemonName == null) return 0;
        int turns = healBlock.getOrDefault(pokemonName.toLowerCase(), 0);
        if (turns > 0) {
            LOGGER.debug("[BattleMessageSubscriber] getHealBlockTurns('{}') = {}", pokemonName, turns);
        }
        return turns;
    }

    /**
     * Returns the live inner map keyed by stat abbreviation, or an immutable empty map. The name
     * must match the stored spelling exactly, case included.
     */
    public static Map<String, Integer> getStatStagesForPokemon(String name) {
        return statStages.getOrDefault(name, Collections.emptyMap());
    }

    /**
     * Returns the internal map itself, so callers see later updates.
     */
    public static Map<String, Map<String, Integer>> getAllStatStages() {
        return statStages;
    }

    /**
     * side is "player" or "opponent". The returned map is live and also holds Safeguard, Mist and
     * Lucky Chant.
     */
    public static Map<String, Integer> getScreensForSide(String side) {
        return screens.getOrDefault(side, Collections.emptyMap());
    }

    public static Map<String, Integer> getHazardsForSide(String side) {
        return hazards.getOrDefault(side, Collections.emptyMap());
    }

    /**
     * Returns 0 when no Tailwind is active, because expired entries are removed rather than kept
     * at 0.
     */
    public static int getTailwindTurns(String side) {
        return tailwind.getOrDefault(side, 0);
    }

    /**
     * Tries an exact lower-case key first, then any key that contains the name or is contained in
     * it. Example: a lookup for "mega charizard" finds the key "charizard". With several partial
     * matches, the map's iteration order decides which is returned.
     */
    public static String getTeraType(String pokemonName) {
        if (pokemonName == null) return null;
        String lower = pokemonName.toLowerCase();

        String teraType = terastallized.get(lower);
        if (teraType != null) {
            LOGGER.debug("[BattleMessageSubscriber] Found Tera type '{}' for '{}' (direct match)", teraType, pokemonName);
            return teraType;
        }

        for (Map.Entry<String, String> entry : terastallized.entrySet()) {
            if (entry.getKey().contains(lower) || lower.contains(entry.getKey())) {
                LOGGER.debug("[BattleMessageSubscriber] Found Tera type '{}' for '{}' (partial match: {})",
                    entry.getValue(), pokemonName, entry.getKey());
                return entry.getValue();
            }
        }
        return null;
    }

    public static boolean isTerastallized(String pokemonName) {
        return getTeraType(pokemonName) != null;
    }

    /**
     * Keys keep their original case, so the map is scanned with a case-insensitive comparison
     * instead of a direct get.
     */
    public static boolean isLeechSeeded(String pokemonName) {
        if (pokemonName == null) return false;
        String lower = pokemonName.toLowerCase();

        boolean found = false;
        for (Map.Entry<String, Boolean> entry : leechSeeded.entrySet()) {
            if (entry.getKey().toLowerCase().equals(lower) && entry.getValue()) {
                found = true;
                break;
            }
        }
        if (!leechSeeded.isEmpty()) {
            LOGGER.debug("[isLeechSeeded] Checking '{}' (lower: '{}'), leechSeeded map: {}, found: {}",
                pokemonName, lower, leechSeeded.keySet(), found);
        }
        return found;
    }

    public static boolean isIngrained(String pokemonName) {
        if (pokemonName == null) return false;
        String lower = pokemonName.toLowerCase();
        for (Map.Entry<String, Boolean> entry : ingrained.entrySet()) {
            if (entry.getKey().toLowerCase().equals(lower) && entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAquaRing(String pokemonName) {
        if (pokemonName == null) return false;
        String lower = pokemonName.toLowerCase();
        for (Map.Entry<String, Boolean> entry : aquaRing.entrySet()) {
            if (entry.getKey().toLowerCase().equals(lower) && entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSubstitute(String pokemonName) {
        if (pokemonName == null) return false;
        String lower = pokemonName.toLowerCase();
        for (Map.Entry<String, Boolean> entry : hasSubstitute.entrySet()) {
            if (entry.getKey().toLowerCase().equals(lower) && entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocalPlayerPokemon(String pokemonName) {
        if (pokemonName == null) return false;
        return localPlayerPokemon.contains(pokemonName.toLowerCase());
    }

    public static boolean isOpponentPokemon(String pokemonName) {
        if (pokemonName == null) return false;
        return opponentPokemon.contains(pokemonName.toLowerCase());
    }

    /**
     * Returns a copy, so the caller's list does not change with later tracking.
     */
    public static List<String> getTrackedOpponentPokemon() {
        return new java.util.ArrayList<>(opponentPokemon);
    }

    /**
     * Removes one Pokemon's entries from the volatile maps, comparing keys ignoring case because
     * some maps store names as extracted. Tera, Mega, type-change, Embargo and Heal Block data are
     * kept.
     */
    public static void clearVolatileStatus(String pokemonName) {
        if (pokemonName == null) return;
        String lower = pokemonName.toLowerCase();

        leechSeeded.entrySet().removeIf(e -> e.getKey().toLowerCase().equals(lower));
        ingrained.entrySet().removeIf(e -> e.getKey().toLowerCase().equals(lower));
        aquaRing.entrySet().removeIf(e -> e.getKey().toLowerCase().equals(lower));
        hasSubstitute.entrySet().removeIf(e -> e.getKey().toLowerCase().equals(lower));
        soaked.entrySet().removeIf(e -> e.getKey().toLowerCase().equals(lower));
        burnedUp.entrySet().removeIf(e -> e.getKey().toLowerCase().equals(lower));

        magnetRise.entrySet().removeIf(e -> e.getKey().toLowerCase().equals(lower));
        telekinesis.entrySet().removeIf(e -> e.getKey().toLowerCase().equals(lower));

        smackDownGrounded.entrySet().removeIf(e -> e.getKey().toLowerCase().equals(lower));

        LOGGER.debug("[BattleMessageSubscriber] Cleared volatile status for {}", pokemonName);
    }

    /**
     * Lowers PP for moves used by the local player's Pokemon. Example: "Bob's Pikachu used
     * Thunderbolt!" gives owner text "Bob's Pikachu", move Thunderbolt and display name Pikachu.
     * The side is decided by an opposing or foe prefix, then the opponent set, then the local set,
     * then the owner compared with localPlayerName after one leading and one trailing underscore
     * are removed, ignoring case. An unknown name without an owner counts as the player's.
     */
    private static void parseMoveUsed(String text) {
        String lower = text.toLowerCase();

        if (!lower.contains(" used ")) {
            return;
        }

        int usedIdx = lower.indexOf(" used ");
        if (usedIdx <= 0) {
            return;
        }

        String pokemonName = text.substring(0, usedIdx).trim();

        String afterUsed = text.substring(usedIdx + 6);

        // Messages with no "!" after the move, or with nothing between " used " and it, are
        // skipped.
        int endIdx = afterUsed.indexOf('!');
        if (endIdx <= 0) {
            return;
        }

        String moveName = afterUsed.substring(0, endIdx).trim();

        String displayPokemonName = pokemonName;
        if (displayPokemonName.contains("'s ")) {
            displayPokemonName = displayPokemonName.substring(displayPokemonName.lastIndexOf("'s ") + 3);
        }

        String lowerPokemonName = displayPokemonName.toLowerCase();
        boolean isOpponent = false;

        if (pokemonName.toLowerCase().startsWith("the opposing ") || pokemonName.toLowerCase().startsWith("the foe's ")) {

            isOpponent = true;
            if (displayPokemonName.toLowerCase().startsWith("opposing ")) {
                displayPokemonName = displayPokemonName.substring("opposing ".length());
            }
            if (displayPokemonName.toLowerCase().startsWith("foe's ")) {
                displayPokemonName = displayPokemonName.substring("foe's ".length());
            }
        } else if (opponentPokemon.contains(lowerPokemonName)) {

            isOpponent = true;
        } else if (localPlayerPokemon.contains(lowerPokemonName)) {

            isOpponent = false;
        } else if (pokemonName.contains("'s ")) {

            String owner = pokemonName.substring(0, pokemonName.indexOf("'s ")).trim();
            String cleanOwner = owner.replaceAll("^_", "").replaceAll("_$", "");
            String cleanLocal = localPlayerName != null ? localPlayerName.replaceAll("^_", "").replaceAll("_$", "") : "";
            isOpponent = !cleanOwner.equalsIgnoreCase(cleanLocal);
        }

        if (!isOpponent) {
            decrementMovePPWithFallback(displayPokemonName, moveName);
        }
    }

    /**
     * Tries the named Pokemon's PP table first, then the first Pokemon in map iteration order that
     * has the same move. PP stops at 0. Example: {5, 15} becomes {4, 15}.
     */
    private static void decrementMovePPWithFallback(String pokemonName, String moveName) {
        String lowerPokemon = pokemonName.toLowerCase();
        String lowerMove = moveName.toLowerCase();

        Map<String, int[]> movePP = pokemonMovePP.get(lowerPokemon);
        if (movePP != null && movePP.containsKey(lowerMove)) {
            int[] pp = movePP.get(lowerMove);
            if (pp[0] > 0) {
                pp[0]--;
                LOGGER.debug("[BattleMessageSubscriber] {} used {} - PP now {}/{}",
                    pokemonName, moveName, pp[0], pp[1]);
            }
            return;
        }

        for (Map.Entry<String, Map<String, int[]>> entry : pokemonMovePP.entrySet()) {
            Map<String, int[]> moves = entry.getValue();
            if (moves.containsKey(lowerMove)) {
                int[] pp = moves.get(lowerMove);
                if (pp[0] > 0) {
                    pp[0]--;
                    LOGGER.debug("[BattleMessageSubscriber] {} used {} (fallback via {}) - PP now {}/{}",
                        pokemonName, moveName, entry.getKey(), pp[0], pp[1]);
                }
                return;
            }
        }

        LOGGER.debug("[BattleMessageSubscriber] No PP tracked for move {} (Pokemon: {})", moveName, pokemonName);
    }

    private static void decrementMovePP(String pokemonName, String moveName) {
        String lowerPokemon = pokemonName.toLowerCase();
        String lowerMove = moveName.toLowerCase();

        Map<String, int[]> movePP = pokemonMovePP.get(lowerPokemon);
        if (movePP == null) {
            LOGGER.debug("[BattleMessageSubscriber] No PP tracked for {} yet, cannot decrement {}", pokemonName, moveName);
            return;
        }

        int[] pp = movePP.get(lowerMove);
        if (pp == null) {
            LOGGER.debug("[BattleMessageSubscriber] Move {} not tracked for {}", moveName, pokemonName);
            return;
        }

        if (pp[0] > 0) {
            pp[0]--;
            LOGGER.debug("[BattleMessageSubscriber] {} used {} - PP now {}/{}",
                pokemonName, moveName, pp[0], pp[1]);
        }
    }

    /**
     * Stores the first values given for a move and ignores later calls, so in-battle decrements
     * are not overwritten. Example: initialising Tackle at 30/35 twice keeps the first array.
     */
    public static void initializeMovePP(String pokemonName, String moveName, int currentPP, int maxPP) {
        String lowerPokemon = pokemonName.toLowerCase();
        String lowerMove = moveName.toLowerCase();

        Map<String, int[]> movePP = pokemonMovePP.computeIfAbsent(lowerPokemon, k -> new ConcurrentHashMap<>());

        if (!movePP.containsKey(lowerMove)) {
            movePP.put(lowerMove, new int[]{currentPP, maxPP});
            LOGGER.debug("[BattleMessageSubscriber] Initialized PP for {}'s {}: {}/{}",
                pokemonName, moveName, currentPP, maxPP);
        }
    }

    /**
     * Returns the live {current, max} array, or null when either argument is null or the move is
     * not tracked.
     */
    public static int[] getMovePP(String pokemonName, String moveName) {
        if (pokemonName == null || moveName == null) return null;
        String lowerPokemon = pokemonName.toLowerCase();
        String lowerMove = moveName.toLowerCase();

        Map<String, int[]> movePP = pokemonMovePP.get(lowerPokemon);
        if (movePP == null) return null;

        return movePP.get(lowerMove);
    }

    public static boolean hasPPDataFor(String pokemonName) {
        if (pokemonName == null) return false;
        return pokemonMovePP.containsKey(pokemonName.toLowerCase());
    }

    /**
     * Returns the first match across the tracked Pokemon in map iteration order, or null if none
     * has the move.
     */
    public static int[] getMovePPForAnyPokemon(String moveName) {
        if (moveName == null) return null;
        String lowerMove = moveName.toLowerCase();

        for (Map<String, int[]> moveMap : pokemonMovePP.values()) {
            if (moveMap.containsKey(lowerMove)) {
                return moveMap.get(lowerMove);
            }
        }
        return null;
    }
}
