/*
 * Colors battle chat lines by looking at their wording. getColorForText picks a single color for a
 * whole line, while colorizeLineByParts splits a line into pieces through the colorize helpers so
 * that only move names, keywords and names carry color. Both read the move-to-type and
 * type-to-color tables filled by the static initializer, and the player name stored by
 * setPlayerName, which must be set before player pieces can be told apart. getColorForText also
 * keeps a short-lived last color in static fields, so a short follow-on fragment that arrives
 * within the timeout inherits the previous line's color.
 */
package name.modid.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric's client-side marker: the class is meant only for the client, so server-side code must
 * not reference it. Every member is static and the class keeps no instance state.
 */
@Environment(EnvType.CLIENT)
public class BattleMessageColorizer {
    /**
     * Used only for debug-level traces of move extraction. The {} placeholders mean the arguments
     * are formatted only when debug logging is on.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BattleMessageColorizer.class);

    /**
     * Maps lowercase type keys to packed color ints. It is filled once by initTypeColors during
     * class initialization and is never written afterwards in this class. A lookup for a missing
     * key gives null, which colorizeWithHighlight turns into uncolored text.
     */
    private static final Map<String, Integer> TYPE_COLORS = new HashMap<>();
    /**
     * Maps lowercase move names to a TYPE_COLORS key. Names appear with their spaces and hyphens,
     * and many also appear in a run-together form. Lookups are exact, so callers lowercase and
     * trim first, and any prefix or space-stripped retry is done by the caller.
     */
    private static final Map<String, String> MOVE_TO_TYPE = new HashMap<>();

    // Weather color constants
    private static final int COLOR_SANDSTORM = 0xC2A64D;
    private static final int COLOR_RAIN = 0x6890F0;
    private static final int COLOR_SUN = 0xF8D030;
    private static final int COLOR_HAIL = 0x98D8D8;
    private static final int COLOR_SNOW = 0xB8E0E0;

    /**
     * The three side colors share one value, so player, opponent and wild pieces look alike on
     * screen even though the code picks among them by side.
     */
    private static final int COLOR_PLAYER = 0xFFFFFF;
    private static final int COLOR_OPPONENT = 0xFFFFFF;
    private static final int COLOR_WILD = 0xFFFFFF;

    private static final int COLOR_POISON = 0xA040A0;
    private static final int COLOR_BURN = 0xF08030;
    private static final int COLOR_PARALYSIS = 0xF8D030;
    private static final int COLOR_SLEEP = 0x705898;
    private static final int COLOR_FREEZE = 0x98D8D8;
    private static final int COLOR_CONFUSION = 0xF85888;
    private static final int COLOR_STAT_UP = 0x55FF55;
    private static final int COLOR_STAT_DOWN = 0xFF5555;
    /**
     * Super effective and stat-up share one green, and miss and stat-down share one red. The
     * branch order in getColorForText and colorizeLineByParts therefore decides which meaning a
     * green or red line carries.
     */
    private static final int COLOR_SUPER_EFFECTIVE = 0x55FF55;
    private static final int COLOR_NOT_EFFECTIVE = 0xAAAAAA;
    private static final int COLOR_CRITICAL = 0xFFAA00;
    private static final int COLOR_MISS = 0xFF5555;

    /**
     * Name of the local player, or null until setPlayerName runs. While it is null every player
     * test is skipped, so lines naming the player fall to the opponent or wild branches. Matching
     * against it is case-sensitive and by substring.
     */
    private static String playerName = null;
    /**
     * Color last returned by getColorForText, kept so that a short fragment following within
     * COLOR_TIMEOUT_MS inherits it. It is null when no recent color applies.
     */
    private static Integer lastColor = null;
    /**
     * Milliseconds since the epoch when lastColor was set or last reused. Reuse moves it forward,
     * so a run of quick fragments keeps the color alive.
     */
    private static long lastColorTime = 0;
    /**
     * Window for reusing lastColor. A fragment arriving 99 ms after the previous colored line can
     * inherit the color. One arriving at 100 ms or later cannot, and it clears the color.
     */
    private static final long COLOR_TIMEOUT_MS = 100;

    /**
     * Stores the name read by every method here, replacing any earlier one. Passing null turns
     * player detection off again.
     */
    public static void setPlayerName(String name) {
        playerName = name;
    }

    static {
        // Runs when the class is initialized. It sits after the map field declarations because
        // static initializers run in text order; placed earlier, the put calls would meet null
        // maps.
        initTypeColors();
        initMoveTypes();
    }

    /**
     * Holds one entry for each type that appears as a value in MOVE_TO_TYPE, eighteen in all, each
     * keyed in lowercase.
     */
    private static void initTypeColors() {
        TYPE_COLORS.put("normal", 0xA8A878);
        TYPE_COLORS.put("fire", 0xF08030);
        TYPE_COLORS.put("water", 0x6890F0);
        TYPE_COLORS.put("electric", 0xF8D030);
        TYPE_COLORS.put("grass", 0x78C850);
        TYPE_COLORS.put("ice", 0x98D8D8);
        TYPE_COLORS.put("fighting", 0xC03028);
        TYPE_COLORS.put("poison", 0xA040A0);
        TYPE_COLORS.put("ground", 0xE0C068);
        TYPE_COLORS.put("flying", 0xA890F0);
        TYPE_COLORS.put("psychic", 0xF85888);
        TYPE_COLORS.put("bug", 0xA8B820);
        TYPE_COLORS.put("rock", 0xB8A038);
        TYPE_COLORS.put("ghost", 0x705898);
        TYPE_COLORS.put("dragon", 0x7038F8);
        TYPE_COLORS.put("dark", 0x705848);
        TYPE_COLORS.put("steel", 0xB8B8D0);
        TYPE_COLORS.put("fairy", 0xEE99AC);
    }

    /**
     * Fills the move table. Each move appears as its lowercase name with spaces and hyphens, and
     * many appear again later without them, so "Ice Beam" and "IceBeam" both resolve once
     * lowercased. If a key were put twice, the later put would win.
     */
    private static void initMoveTypes() {
        // FIRE moves
        MOVE_TO_TYPE.put("flamethrower", "fire");
        MOVE_TO_TYPE.put("fire blast", "fire");
        MOVE_TO_TYPE.put("ember", "fire");
        MOVE_TO_TYPE.put("fire punch", "fire");
        MOVE_TO_TYPE.put("fire fang", "fire");
        MOVE_TO_TYPE.put("heat wave", "fire");
        MOVE_TO_TYPE.put("flare blitz", "fire");
        MOVE_TO_TYPE.put("overheat", "fire");
        MOVE_TO_TYPE.put("sacred fire", "fire");
        MOVE_TO_TYPE.put("inferno", "fire");
        MOVE_TO_TYPE.put("flame wheel", "fire");
        MOVE_TO_TYPE.put("flame burst", "fire");
        MOVE_TO_TYPE.put("will-o-wisp", "fire");
        MOVE_TO_TYPE.put("sunny day", "fire");
        MOVE_TO_TYPE.put("blaze kick", "fire");

        // WATER moves
        MOVE_TO_TYPE.put("surf", "water");
        MOVE_TO_TYPE.put("hydro pump", "water");
        MOVE_TO_TYPE.put("water gun", "water");
        MOVE_TO_TYPE.put("waterfall", "water");
        MOVE_TO_TYPE.put("aqua tail", "water");
        MOVE_TO_TYPE.put("scald", "water");
        MOVE_TO_TYPE.put("bubble beam", "water");
        MOVE_TO_TYPE.put("rain dance", "water");
        MOVE_TO_TYPE.put("aqua jet", "water");
        MOVE_TO_TYPE.put("hydro cannon", "water");
        MOVE_TO_TYPE.put("water pulse", "water");
        MOVE_TO_TYPE.put("muddy water", "water");
        MOVE_TO_TYPE.put("origin pulse", "water");
        MOVE_TO_TYPE.put("liquidation", "water");

        // GRASS moves
        MOVE_TO_TYPE.put("solar beam", "grass");
        MOVE_TO_TYPE.put("leaf blade", "grass");
        MOVE_TO_TYPE.put("razor leaf", "grass");
        MOVE_TO_TYPE.put("energy ball", "grass");
        MOVE_TO_TYPE.put("giga drain", "grass");
        MOVE_TO_TYPE.put("mega drain", "grass");
        MOVE_TO_TYPE.put("seed bomb", "grass");
        MOVE_TO_TYPE.put("wood hammer", "grass");
        MOVE_TO_TYPE.put("power whip", "grass");
        MOVE_TO_TYPE.put("leaf storm", "grass");
        MOVE_TO_TYPE.put("synthesis", "grass");
        MOVE_TO_TYPE.put("grassy terrain", "grass");
        MOVE_TO_TYPE.put("spore", "grass");
        MOVE_TO_TYPE.put("sleep powder", "grass");
        MOVE_TO_TYPE.put("stun spore", "grass");
        MOVE_TO_TYPE.put("leech seed", "grass");
        // Run-together spelling kept beside the spaced one, so a lookup succeeds whichever form
        // the text uses.
        MOVE_TO_TYPE.put("leechseed", "grass");
        MOVE_TO_TYPE.put("ingrain", "grass");

        // ELECTRIC moves
        MOVE_TO_TYPE.put("thunderbolt", "electric");
        MOVE_TO_TYPE.put("thunder", "electric");
        MOVE_TO_TYPE.put("thunder wave", "electric");
        MOVE_TO_TYPE.put("volt tackle", "electric");
        MOVE_TO_TYPE.put("wild charge", "electric");
        MOVE_TO_TYPE.put("thunder punch", "electric");
        MOVE_TO_TYPE.put("thunder fang", "electric");
        MOVE_TO_TYPE.put("discharge", "electric");
        MOVE_TO_TYPE.put("electric terrain", "electric");
        MOVE_TO_TYPE.put("volt switch", "electric");
        MOVE_TO_TYPE.put("spark", "electric");
        MOVE_TO_TYPE.put("thunder shock", "electric");
        MOVE_TO_TYPE.put("zap cannon", "electric");
        MOVE_TO_TYPE.put("bolt strike", "electric");

        // ICE moves
        MOVE_TO_TYPE.put("ice beam", "ice");
        MOVE_TO_TYPE.put("blizzard", "ice");
        MOVE_TO_TYPE.put("ice punch", "ice");
        MOVE_TO_TYPE.put("ice fang", "ice");
        MOVE_TO_TYPE.put("aurora veil", "ice");
        MOVE_TO_TYPE.put("hail", "ice");
        MOVE_TO_TYPE.put("snowscape", "ice");
        MOVE_TO_TYPE.put("icicle crash", "ice");
        MOVE_TO_TYPE.put("avalanche", "ice");
        MOVE_TO_TYPE.put("freeze-dry", "ice");
        MOVE_TO_TYPE.put("ice shard", "ice");
        MOVE_TO_TYPE.put("aurora beam", "ice");
        MOVE_TO_TYPE.put("glaciate", "ice");

        // FIGHTING moves
        MOVE_TO_TYPE.put("close combat", "fighting");
        MOVE_TO_TYPE.put("dynamic punch", "fighting");
        MOVE_TO_TYPE.put("focus blast", "fighting");
        MOVE_TO_TYPE.put("aura sphere", "fighting");
        MOVE_TO_TYPE.put("cross chop", "fighting");
        MOVE_TO_TYPE.put("high jump kick", "fighting");
        MOVE_TO_TYPE.put("brick break", "fighting");
        MOVE_TO_TYPE.put("mach punch", "fighting");
        MOVE_TO_TYPE.put("drain punch", "fighting");
        MOVE_TO_TYPE.put("hammer arm", "fighting");
        MOVE_TO_TYPE.put("superpower", "fighting");
        MOVE_TO_TYPE.put("seismic toss", "fighting");
        MOVE_TO_TYPE.put("karate chop", "fighting");
        MOVE_TO_TYPE.put("bulk up", "fighting");

        // POISON moves
        MOVE_TO_TYPE.put("sludge bomb", "poison");
        MOVE_TO_TYPE.put("sludge wave", "poison");
        MOVE_TO_TYPE.put("poison jab", "poison");
        MOVE_TO_TYPE.put("toxic", "poison");
        MOVE_TO_TYPE.put("toxic spikes", "poison");
        MOVE_TO_TYPE.put("poison fang", "poison");
        MOVE_TO_TYPE.put("gunk shot", "poison");
        MOVE_TO_TYPE.put("cross poison", "poison");
        MOVE_TO_TYPE.put("venoshock", "poison");
        MOVE_TO_TYPE.put("acid", "poison");
        MOVE_TO_TYPE.put("acid spray", "poison");
        MOVE_TO_TYPE.put("poison gas", "poison");
        MOVE_TO_TYPE.put("baneful bunker", "poison");

        // GROUND moves
        MOVE_TO_TYPE.put("earthquake", "ground");
        MOVE_TO_TYPE.put("earth power", "ground");
        MOVE_TO_TYPE.put("dig", "ground");
        MOVE_TO_TYPE.put("bulldoze", "ground");
        MOVE_TO_TYPE.put("drill run", "ground");
        MOVE_TO_TYPE.put("sand tomb", "ground");
        MOVE_TO_TYPE.put("high horsepower", "ground");
        MOVE_TO_TYPE.put("stomping tantrum", "ground");
        MOVE_TO_TYPE.put("precipice blades", "ground");
        MOVE_TO_TYPE.put("mud shot", "ground");
        MOVE_TO_TYPE.put("mud-slap", "ground");
        MOVE_TO_TYPE.put("bone rush", "ground");
        MOVE_TO_TYPE.put("bonemerang", "ground");
        MOVE_TO_TYPE.put("spikes", "ground");

        // FLYING moves
        MOVE_TO_TYPE.put("fly", "flying");
        MOVE_TO_TYPE.put("aerial ace", "flying");
        MOVE_TO_TYPE.put("brave bird", "flying");
        MOVE_TO_TYPE.put("air slash", "flying");
        MOVE_TO_TYPE.put("hurricane", "flying");
        MOVE_TO_TYPE.put("sky attack", "flying");
        MOVE_TO_TYPE.put("acrobatics", "flying");
        MOVE_TO_TYPE.put("roost", "flying");
        MOVE_TO_TYPE.put("wing attack", "flying");
        MOVE_TO_TYPE.put("peck", "flying");
        MOVE_TO_TYPE.put("drill peck", "flying");
        MOVE_TO_TYPE.put("tailwind", "flying");
        MOVE_TO_TYPE.put("defog", "flying");

        // PSYCHIC moves
        MOVE_TO_TYPE.put("psychic", "psychic");
        MOVE_TO_TYPE.put("psyshock", "psychic");
        MOVE_TO_TYPE.put("zen headbutt", "psychic");
        MOVE_TO_TYPE.put("future sight", "psychic");
        MOVE_TO_TYPE.put("calm mind", "psychic");
        MOVE_TO_TYPE.put("hypnosis", "psychic");
        MOVE_TO_TYPE.put("dream eater", "psychic");
        MOVE_TO_TYPE.put("trick room", "psychic");
        MOVE_TO_TYPE.put("psychic terrain", "psychic");
        MOVE_TO_TYPE.put("confusion", "psychic");
        MOVE_TO_TYPE.put("psybeam", "psychic");
        MOVE_TO_TYPE.put("reflect", "psychic");
        MOVE_TO_TYPE.put("light screen", "psychic");
        MOVE_TO_TYPE.put("teleport", "psychic");
        MOVE_TO_TYPE.put("rest", "psychic");
        MOVE_TO_TYPE.put("trick", "psychic");
        MOVE_TO_TYPE.put("expanding force", "psychic");
        MOVE_TO_TYPE.put("agility", "psychic");
        MOVE_TO_TYPE.put("amnesia", "psychic");
        MOVE_TO_TYPE.put("barrier", "psychic");
        MOVE_TO_TYPE.put("meditate", "psychic");
        MOVE_TO_TYPE.put("psycho cut", "psychic");
        MOVE_TO_TYPE.put("stored power", "psychic");
        MOVE_TO_TYPE.put("extrasensory", "psychic");
        MOVE_TO_TYPE.put("luster purge", "psychic");
        MOVE_TO_TYPE.put("mist ball", "psychic");

        // BUG moves
        MOVE_TO_TYPE.put("bug buzz", "bug");
        MOVE_TO_TYPE.put("x-scissor", "bug");
        MOVE_TO_TYPE.put("megahorn", "bug");
        MOVE_TO_TYPE.put("u-turn", "bug");
        MOVE_TO_TYPE.put("signal beam", "bug");
        MOVE_TO_TYPE.put("pin missile", "bug");
        MOVE_TO_TYPE.put("first impression", "bug");
        MOVE_TO_TYPE.put("leech life", "bug");
        MOVE_TO_TYPE.put("sticky web", "bug");
        MOVE_TO_TYPE.put("string shot", "bug");
        MOVE_TO_TYPE.put("fury cutter", "bug");
        MOVE_TO_TYPE.put("quiver dance", "bug");
        MOVE_TO_TYPE.put("lunge", "bug");

        // ROCK moves
        MOVE_TO_TYPE.put("stone edge", "rock");
        MOVE_TO_TYPE.put("rock slide", "rock");
        MOVE_TO_TYPE.put("rock tomb", "rock");
        MOVE_TO_TYPE.put("rock blast", "rock");
        MOVE_TO_TYPE.put("power gem", "rock");
        MOVE_TO_TYPE.put("head smash", "rock");
        MOVE_TO_TYPE.put("stealth rock", "rock");
        MOVE_TO_TYPE.put("sandstorm", "rock");
        MOVE_TO_TYPE.put("rock throw", "rock");
        MOVE_TO_TYPE.put("ancient power", "rock");
        MOVE_TO_TYPE.put("rock polish", "rock");
        MOVE_TO_TYPE.put("smack down", "rock");
        MOVE_TO_TYPE.put("diamond storm", "rock");
        MOVE_TO_TYPE.put("accelerock", "rock");

        // GHOST moves
        MOVE_TO_TYPE.put("shadow ball", "ghost");
        MOVE_TO_TYPE.put("shadow claw", "ghost");
        MOVE_TO_TYPE.put("shadow punch", "ghost");
        MOVE_TO_TYPE.put("shadow sneak", "ghost");
        MOVE_TO_TYPE.put("hex", "ghost");
        MOVE_TO_TYPE.put("phantom force", "ghost");
        MOVE_TO_TYPE.put("destiny bond", "ghost");
        MOVE_TO_TYPE.put("curse", "ghost");
        MOVE_TO_TYPE.put("night shade", "ghost");
        MOVE_TO_TYPE.put("confuse ray", "ghost");
        MOVE_TO_TYPE.put("shadow force", "ghost");
        MOVE_TO_TYPE.put("spectral thief", "ghost");
        MOVE_TO_TYPE.put("poltergeist", "ghost");

        // DRAGON moves
        MOVE_TO_TYPE.put("dragon claw", "dragon");
        MOVE_TO_TYPE.put("dragon pulse", "dragon");
        MOVE_TO_TYPE.put("draco meteor", "dragon");
        MOVE_TO_TYPE.put("outrage", "dragon");
        MOVE_TO_TYPE.put("dragon dance", "dragon");
        MOVE_TO_TYPE.put("dragon tail", "dragon");
        MOVE_TO_TYPE.put("dragon rush", "dragon");
        MOVE_TO_TYPE.put("dragon breath", "dragon");
        MOVE_TO_TYPE.put("dragon rage", "dragon");
        MOVE_TO_TYPE.put("twister", "dragon");
        MOVE_TO_TYPE.put("roar of time", "dragon");
        MOVE_TO_TYPE.put("spacial rend", "dragon");
        MOVE_TO_TYPE.put("core enforcer", "dragon");
        MOVE_TO_TYPE.put("clanging scales", "dragon");
        MOVE_TO_TYPE.put("dragon energy", "dragon");

        // DARK moves
        MOVE_TO_TYPE.put("dark pulse", "dark");
        MOVE_TO_TYPE.put("crunch", "dark");
        MOVE_TO_TYPE.put("knock off", "dark");
        MOVE_TO_TYPE.put("sucker punch", "dark");
        MOVE_TO_TYPE.put("night slash", "dark");
        MOVE_TO_TYPE.put("foul play", "dark");
        MOVE_TO_TYPE.put("pursuit", "dark");
        MOVE_TO_TYPE.put("bite", "dark");
        MOVE_TO_TYPE.put("thief", "dark");
        MOVE_TO_TYPE.put("nasty plot", "dark");
        MOVE_TO_TYPE.put("taunt", "dark");
        MOVE_TO_TYPE.put("torment", "dark");
        MOVE_TO_TYPE.put("snarl", "dark");
        MOVE_TO_TYPE.put("throat chop", "dark");
        MOVE_TO_TYPE.put("wicked blow", "dark");
        MOVE_TO_TYPE.put("brutal swing", "dark");
        MOVE_TO_TYPE.put("darkest lariat", "dark");

        // STEEL moves
        MOVE_TO_TYPE.put("iron head", "steel");
        // Steel entries pair each spaced name with its run-together form right here, rather than
        // in the later variant block.
        MOVE_TO_TYPE.put("ironhead", "steel");
        MOVE_TO_TYPE.put("flash cannon", "steel");
        MOVE_TO_TYPE.put("flashcannon", "steel");
        MOVE_TO_TYPE.put("iron tail", "steel");
        MOVE_TO_TYPE.put("irontail", "steel");
        MOVE_TO_TYPE.put("meteor mash", "steel");
        MOVE_TO_TYPE.put("meteormash", "steel");
        MOVE_TO_TYPE.put("steel wing", "steel");
        MOVE_TO_TYPE.put("steelwing", "steel");
        MOVE_TO_TYPE.put("bullet punch", "steel");
        MOVE_TO_TYPE.put("bulletpunch", "steel");
        MOVE_TO_TYPE.put("gyro ball", "steel");
        MOVE_TO_TYPE.put("gyroball", "steel");
        MOVE_TO_TYPE.put("heavy slam", "steel");
        MOVE_TO_TYPE.put("heavyslam", "steel");
        MOVE_TO_TYPE.put("iron defense", "steel");
        MOVE_TO_TYPE.put("irondefense", "steel");
        MOVE_TO_TYPE.put("autotomize", "steel");
        MOVE_TO_TYPE.put("king's shield", "steel");
        MOVE_TO_TYPE.put("kingsshield", "steel");
        MOVE_TO_TYPE.put("smart strike", "steel");
        MOVE_TO_TYPE.put("smartstrike", "steel");
        MOVE_TO_TYPE.put("sunsteel strike", "steel");
        MOVE_TO_TYPE.put("sunsteelstrike", "steel");
        MOVE_TO_TYPE.put("behemoth blade", "steel");
        MOVE_TO_TYPE.put("behemothblade", "steel");
        MOVE_TO_TYPE.put("behemoth bash", "steel");
        MOVE_TO_TYPE.put("behemothbash", "steel");

        // FAIRY moves
        MOVE_TO_TYPE.put("moonblast", "fairy");
        MOVE_TO_TYPE.put("dazzling gleam", "fairy");
        MOVE_TO_TYPE.put("play rough", "fairy");
        MOVE_TO_TYPE.put("fairy wind", "fairy");
        MOVE_TO_TYPE.put("draining kiss", "fairy");
        MOVE_TO_TYPE.put("moonlight", "fairy");
        MOVE_TO_TYPE.put("misty terrain", "fairy");
        MOVE_TO_TYPE.put("charm", "fairy");
        MOVE_TO_TYPE.put("sweet kiss", "fairy");
        MOVE_TO_TYPE.put("disarming voice", "fairy");
        MOVE_TO_TYPE.put("geomancy", "fairy");
        MOVE_TO_TYPE.put("fleur cannon", "fairy");
        MOVE_TO_TYPE.put("spirit break", "fairy");
        MOVE_TO_TYPE.put("strange steam", "fairy");

        // ========== NORMAL TYPE MOVES ==========
        MOVE_TO_TYPE.put("tackle", "normal");
        MOVE_TO_TYPE.put("hyper beam", "normal");
        MOVE_TO_TYPE.put("giga impact", "normal");
        MOVE_TO_TYPE.put("body slam", "normal");
        MOVE_TO_TYPE.put("return", "normal");
        MOVE_TO_TYPE.put("facade", "normal");
        MOVE_TO_TYPE.put("extreme speed", "normal");
        MOVE_TO_TYPE.put("quick attack", "normal");
        MOVE_TO_TYPE.put("slash", "normal");
        MOVE_TO_TYPE.put("swift", "normal");
        MOVE_TO_TYPE.put("headbutt", "normal");
        MOVE_TO_TYPE.put("double-edge", "normal");
        MOVE_TO_TYPE.put("protect", "normal");
        MOVE_TO_TYPE.put("substitute", "normal");
        MOVE_TO_TYPE.put("swords dance", "normal");
        MOVE_TO_TYPE.put("work up", "normal");
        MOVE_TO_TYPE.put("growl", "normal");
        MOVE_TO_TYPE.put("leer", "normal");
        MOVE_TO_TYPE.put("screech", "normal");
        MOVE_TO_TYPE.put("roar", "normal");
        MOVE_TO_TYPE.put("recover", "normal");
        MOVE_TO_TYPE.put("soft-boiled", "normal");
        MOVE_TO_TYPE.put("wish", "normal");
        MOVE_TO_TYPE.put("baton pass", "normal");
        MOVE_TO_TYPE.put("rapid spin", "normal");
        MOVE_TO_TYPE.put("explosion", "normal");
        MOVE_TO_TYPE.put("self-destruct", "normal");
        MOVE_TO_TYPE.put("boomburst", "normal");
        MOVE_TO_TYPE.put("crush grip", "normal");
        MOVE_TO_TYPE.put("last resort", "normal");
        MOVE_TO_TYPE.put("fake out", "normal");
        MOVE_TO_TYPE.put("scary face", "normal");
        MOVE_TO_TYPE.put("glare", "normal");
        MOVE_TO_TYPE.put("sweet scent", "normal");
        MOVE_TO_TYPE.put("follow me", "normal");
        MOVE_TO_TYPE.put("helping hand", "normal");
        MOVE_TO_TYPE.put("perish song", "normal");
        MOVE_TO_TYPE.put("encore", "normal");
        MOVE_TO_TYPE.put("disable", "normal");
        MOVE_TO_TYPE.put("pain split", "normal");
        MOVE_TO_TYPE.put("rage", "normal");
        MOVE_TO_TYPE.put("fury attack", "normal");
        MOVE_TO_TYPE.put("double slap", "normal");
        MOVE_TO_TYPE.put("comet punch", "normal");
        MOVE_TO_TYPE.put("mega kick", "normal");
        MOVE_TO_TYPE.put("mega punch", "normal");
        MOVE_TO_TYPE.put("hyper voice", "normal");
        MOVE_TO_TYPE.put("uproar", "normal");
        MOVE_TO_TYPE.put("round", "normal");
        MOVE_TO_TYPE.put("echoed voice", "normal");
        MOVE_TO_TYPE.put("snore", "normal");
        MOVE_TO_TYPE.put("belly drum", "normal");
        MOVE_TO_TYPE.put("stockpile", "normal");
        MOVE_TO_TYPE.put("swallow", "normal");
        MOVE_TO_TYPE.put("spit up", "normal");
        MOVE_TO_TYPE.put("slack off", "normal");
        MOVE_TO_TYPE.put("yawn", "normal");
        MOVE_TO_TYPE.put("morning sun", "normal");
        MOVE_TO_TYPE.put("milk drink", "normal");
        MOVE_TO_TYPE.put("refresh", "normal");
        MOVE_TO_TYPE.put("aromatherapy", "normal");
        MOVE_TO_TYPE.put("heal bell", "normal");
        MOVE_TO_TYPE.put("entrainment", "normal");
        MOVE_TO_TYPE.put("simple beam", "normal");
        MOVE_TO_TYPE.put("copycat", "normal");
        MOVE_TO_TYPE.put("mimic", "normal");
        MOVE_TO_TYPE.put("sketch", "normal");
        MOVE_TO_TYPE.put("metronome", "normal");
        MOVE_TO_TYPE.put("transform", "normal");
        MOVE_TO_TYPE.put("ditto", "normal");
        MOVE_TO_TYPE.put("sleep talk", "normal");
        MOVE_TO_TYPE.put("focus energy", "normal");
        MOVE_TO_TYPE.put("endure", "normal");
        // Despite the block heading, a few entries here map to other types, such as detect to
        // fighting and clamp to water. The value, not the block, decides the color.
        MOVE_TO_TYPE.put("detect", "fighting");
        MOVE_TO_TYPE.put("counter", "fighting");
        MOVE_TO_TYPE.put("mirror coat", "psychic");
        MOVE_TO_TYPE.put("bide", "normal");
        MOVE_TO_TYPE.put("rage powder", "bug");
        MOVE_TO_TYPE.put("after you", "normal");
        MOVE_TO_TYPE.put("quash", "dark");
        MOVE_TO_TYPE.put("ally switch", "psychic");
        MOVE_TO_TYPE.put("recycle", "normal");
        MOVE_TO_TYPE.put("bestow", "normal");
        MOVE_TO_TYPE.put("fling", "dark");
        MOVE_TO_TYPE.put("natural gift", "normal");
        MOVE_TO_TYPE.put("acupressure", "normal");
        MOVE_TO_TYPE.put("odor sleuth", "normal");
        MOVE_TO_TYPE.put("foresight", "normal");
        MOVE_TO_TYPE.put("miracle eye", "psychic");
        MOVE_TO_TYPE.put("mind reader", "normal");
        MOVE_TO_TYPE.put("lock-on", "normal");
        MOVE_TO_TYPE.put("mean look", "normal");
        MOVE_TO_TYPE.put("block", "normal");
        MOVE_TO_TYPE.put("spider web", "bug");
        MOVE_TO_TYPE.put("wrap", "normal");
        MOVE_TO_TYPE.put("bind", "normal");
        MOVE_TO_TYPE.put("clamp", "water");
        MOVE_TO_TYPE.put("fire spin", "fire");
        MOVE_TO_TYPE.put("whirlpool", "water");
        MOVE_TO_TYPE.put("sand attack", "ground");
        MOVE_TO_TYPE.put("smokescreen", "normal");
        MOVE_TO_TYPE.put("flash", "normal");
        MOVE_TO_TYPE.put("kinesis", "psychic");
        MOVE_TO_TYPE.put("double team", "normal");
        MOVE_TO_TYPE.put("minimize", "normal");
        MOVE_TO_TYPE.put("defense curl", "normal");
        MOVE_TO_TYPE.put("harden", "normal");
        MOVE_TO_TYPE.put("withdraw", "water");
        MOVE_TO_TYPE.put("acid armor", "poison");
        MOVE_TO_TYPE.put("cotton guard", "grass");
        MOVE_TO_TYPE.put("shell smash", "normal");
        MOVE_TO_TYPE.put("cosmic power", "psychic");
        MOVE_TO_TYPE.put("skull bash", "normal");
        MOVE_TO_TYPE.put("thrash", "normal");
        MOVE_TO_TYPE.put("petal dance", "grass");
        MOVE_TO_TYPE.put("struggle", "normal");

        // ========== NO-SPACE VARIANTS FOR ALL MAJOR MOVES ==========

        // Fire
        MOVE_TO_TYPE.put("fireblast", "fire");
        MOVE_TO_TYPE.put("firepunch", "fire");
        MOVE_TO_TYPE.put("firefang", "fire");
        MOVE_TO_TYPE.put("heatwave", "fire");
        MOVE_TO_TYPE.put("flareblitz", "fire");
        MOVE_TO_TYPE.put("sacredfire", "fire");
        MOVE_TO_TYPE.put("flamewheel", "fire");
        // Hyphens are dropped in the run-together forms too. "Will O Wisp" reaches this key after
        // tryColorizeWrappedMoveLine strips its spaces.
        MOVE_TO_TYPE.put("willowisp", "fire");
        MOVE_TO_TYPE.put("sunnyday", "fire");
        MOVE_TO_TYPE.put("blazekick", "fire");
        MOVE_TO_TYPE.put("firespin", "fire");
        MOVE_TO_TYPE.put("flameburst", "fire");

        // Water
        MOVE_TO_TYPE.put("hydropump", "water");
        MOVE_TO_TYPE.put("watergun", "water");
        MOVE_TO_TYPE.put("aquatail", "water");
        MOVE_TO_TYPE.put("bubblebeam", "water");
        MOVE_TO_TYPE.put("raindance", "water");
        MOVE_TO_TYPE.put("aquajet", "water");
        MOVE_TO_TYPE.put("hydrocannon", "water");
        MOVE_TO_TYPE.put("waterpulse", "water");
        MOVE_TO_TYPE.put("muddywater", "water");
        MOVE_TO_TYPE.put("originpulse", "water");

        // Grass
        MOVE_TO_TYPE.put("solarbeam", "grass");
        MOVE_TO_TYPE.put("leafblade", "grass");
        MOVE_TO_TYPE.put("razorleaf", "grass");
        MOVE_TO_TYPE.put("energyball", "grass");
        MOVE_TO_TYPE.put("gigadrain", "grass");
        MOVE_TO_TYPE.put("megadrain", "grass");
        MOVE_TO_TYPE.put("seedbomb", "grass");
        MOVE_TO_TYPE.put("woodhammer", "grass");
        MOVE_TO_TYPE.put("powerwhip", "grass");
        MOVE_TO_TYPE.put("leafstorm", "grass");
        MOVE_TO_TYPE.put("grassyterrain", "grass");
        MOVE_TO_TYPE.put("sleeppowder", "grass");
        MOVE_TO_TYPE.put("stunspore", "grass");

        // Electric
        MOVE_TO_TYPE.put("thunderwave", "electric");
        MOVE_TO_TYPE.put("volttackle", "electric");
        MOVE_TO_TYPE.put("wildcharge", "electric");
        MOVE_TO_TYPE.put("thunderpunch", "electric");
        MOVE_TO_TYPE.put("thunderfang", "electric");
        MOVE_TO_TYPE.put("electricterrain", "electric");
        MOVE_TO_TYPE.put("voltswitch", "electric");
        MOVE_TO_TYPE.put("thundershock", "electric");
        MOVE_TO_TYPE.put("zapcannon", "electric");
        MOVE_TO_TYPE.put("boltstrike", "electric");

        // Ice
        MOVE_TO_TYPE.put("icebeam", "ice");
        MOVE_TO_TYPE.put("icepunch", "ice");
        MOVE_TO_TYPE.put("icefang", "ice");
        MOVE_TO_TYPE.put("auroraveil", "ice");
        MOVE_TO_TYPE.put("iciclecrash", "ice");
        MOVE_TO_TYPE.put("freezedry", "ice");
        MOVE_TO_TYPE.put("iceshard", "ice");
        MOVE_TO_TYPE.put("aurorabeam", "ice");

        // Fighting
        MOVE_TO_TYPE.put("closecombat", "fighting");
        MOVE_TO_TYPE.put("dynamicpunch", "fighting");
        MOVE_TO_TYPE.put("focusblast", "fighting");
        MOVE_TO_TYPE.put("aurasphere", "fighting");
        MOVE_TO_TYPE.put("crosschop", "fighting");
        MOVE_TO_TYPE.put("highjumpkick", "fighting");
        MOVE_TO_TYPE.put("brickbreak", "fighting");
        MOVE_TO_TYPE.put("machpunch", "fighting");
        MOVE_TO_TYPE.put("drainpunch", "fighting");
        MOVE_TO_TYPE.put("hammerarm", "fighting");
        MOVE_TO_TYPE.put("seismictoss", "fighting");
        MOVE_TO_TYPE.put("karatechop", "fighting");
        MOVE_TO_TYPE.put("bulkup", "fighting");

        // Poison
        MOVE_TO_TYPE.put("sludgebomb", "poison");
        MOVE_TO_TYPE.put("sludgewave", "poison");
        MOVE_TO_TYPE.put("poisonjab", "poison");
        MOVE_TO_TYPE.put("toxicspikes", "poison");
        MOVE_TO_TYPE.put("poisonfang", "poison");
        MOVE_TO_TYPE.put("gunkshot", "poison");
        MOVE_TO_TYPE.put("crosspoison", "poison");
        MOVE_TO_TYPE.put("acidspray", "poison");
        MOVE_TO_TYPE.put("poisongas", "poison");
        MOVE_TO_TYPE.put("banefulbunker", "poison");

        // Ground
        MOVE_TO_TYPE.put("earthpower", "ground");
        MOVE_TO_TYPE.put("drillrun", "ground");
        MOVE_TO_TYPE.put("sandtomb", "ground");
        MOVE_TO_TYPE.put("highhorsepower", "ground");
        MOVE_TO_TYPE.put("stompingtantrum", "ground");
        MOVE_TO_TYPE.put("precipiceblades", "ground");
        MOVE_TO_TYPE.put("mudshot", "ground");
        MOVE_TO_TYPE.put("mudslap", "ground");
        MOVE_TO_TYPE.put("bonerush", "ground");
        MOVE_TO_TYPE.put("sandattack", "ground");

        // Flying
        MOVE_TO_TYPE.put("aerialace", "flying");
        MOVE_TO_TYPE.put("bravebird", "flying");
        MOVE_TO_TYPE.put("airslash", "flying");
        MOVE_TO_TYPE.put("skyattack", "flying");
        MOVE_TO_TYPE.put("wingattack", "flying");
        MOVE_TO_TYPE.put("drillpeck", "flying");

        // Psychic
        MOVE_TO_TYPE.put("zenheadbutt", "psychic");
        MOVE_TO_TYPE.put("futuresight", "psychic");
        MOVE_TO_TYPE.put("calmmind", "psychic");
        MOVE_TO_TYPE.put("dreameater", "psychic");
        MOVE_TO_TYPE.put("trickroom", "psychic");
        MOVE_TO_TYPE.put("psychicterrain", "psychic");
        MOVE_TO_TYPE.put("lightscreen", "psychic");
        MOVE_TO_TYPE.put("expandingforce", "psychic");
        MOVE_TO_TYPE.put("psychocut", "psychic");
        MOVE_TO_TYPE.put("storedpower", "psychic");
        MOVE_TO_TYPE.put("lusterpurge", "psychic");
        MOVE_TO_TYPE.put("mistball", "psychic");
        MOVE_TO_TYPE.put("mirrorcoat", "psychic");
        MOVE_TO_TYPE.put("allyswitch", "psychic");
        MOVE_TO_TYPE.put("miracleeye", "psychic");
        // Listed under the psychic heading but mapped to normal, the same as its spaced entry
        // "mind reader".
        MOVE_TO_TYPE.put("mindreader", "normal");
        MOVE_TO_TYPE.put("cosmicpower", "psychic");

        // Bug
        MOVE_TO_TYPE.put("bugbuzz", "bug");
        MOVE_TO_TYPE.put("xscissor", "bug");
        MOVE_TO_TYPE.put("uturn", "bug");
        MOVE_TO_TYPE.put("signalbeam", "bug");
        MOVE_TO_TYPE.put("pinmissile", "bug");
        MOVE_TO_TYPE.put("firstimpression", "bug");
        MOVE_TO_TYPE.put("leechlife", "bug");
        MOVE_TO_TYPE.put("stickyweb", "bug");
        MOVE_TO_TYPE.put("stringshot", "bug");
        MOVE_TO_TYPE.put("furycutter", "bug");
        MOVE_TO_TYPE.put("quiverdance", "bug");
        MOVE_TO_TYPE.put("ragepowder", "bug");
        MOVE_TO_TYPE.put("spiderweb", "bug");

        // Rock
        MOVE_TO_TYPE.put("stoneedge", "rock");
        MOVE_TO_TYPE.put("rockslide", "rock");
        MOVE_TO_TYPE.put("rocktomb", "rock");
        MOVE_TO_TYPE.put("rockblast", "rock");
        MOVE_TO_TYPE.put("powergem", "rock");
        MOVE_TO_TYPE.put("headsmash", "rock");
        MOVE_TO_TYPE.put("stealthrock", "rock");
        MOVE_TO_TYPE.put("rockthrow", "rock");
        MOVE_TO_TYPE.put("ancientpower", "rock");
        MOVE_TO_TYPE.put("rockpolish", "rock");
        MOVE_TO_TYPE.put("smackdown", "rock");
        MOVE_TO_TYPE.put("diamondstorm", "rock");

        // Ghost
        MOVE_TO_TYPE.put("shadowball", "ghost");
        MOVE_TO_TYPE.put("shadowclaw", "ghost");
        MOVE_TO_TYPE.put("shadowpunch", "ghost");
        MOVE_TO_TYPE.put("shadowsneak", "ghost");
        MOVE_TO_TYPE.put("phantomforce", "ghost");
        MOVE_TO_TYPE.put("destinybond", "ghost");
        MOVE_TO_TYPE.put("nightshade", "ghost");
        MOVE_TO_TYPE.put("confuseray", "ghost");
        MOVE_TO_TYPE.put("shadowforce", "ghost");
        MOVE_TO_TYPE.put("spectralthief", "ghost");

        // Dragon
        MOVE_TO_TYPE.put("dragonclaw", "dragon");
        MOVE_TO_TYPE.put("dragonpulse", "dragon");
        MOVE_TO_TYPE.put("dracometeor", "dragon");
        MOVE_TO_TYPE.put("dragondance", "dragon");
        MOVE_TO_TYPE.put("dragontail", "dragon");
        MOVE_TO_TYPE.put("dragonrush", "dragon");
        MOVE_TO_TYPE.put("dragonbreath", "dragon");
        MOVE_TO_TYPE.put("roaroftime", "dragon");
        MOVE_TO_TYPE.put("spacialrend", "dragon");
        MOVE_TO_TYPE.put("coreenforcer", "dragon");
        MOVE_TO_TYPE.put("clangingscales", "dragon");
        MOVE_TO_TYPE.put("dragonenergy", "dragon");
        MOVE_TO_TYPE.put("dragonrage", "dragon");

        // Dark
        MOVE_TO_TYPE.put("darkpulse", "dark");
        MOVE_TO_TYPE.put("knockoff", "dark");
        MOVE_TO_TYPE.put("suckerpunch", "dark");
        MOVE_TO_TYPE.put("nightslash", "dark");
        MOVE_TO_TYPE.put("foulplay", "dark");
        MOVE_TO_TYPE.put("nastyplot", "dark");
        MOVE_TO_TYPE.put("throatchop", "dark");
        MOVE_TO_TYPE.put("wickedblow", "dark");
        MOVE_TO_TYPE.put("brutalswing", "dark");
        MOVE_TO_TYPE.put("darkestlariat", "dark");

        // Fairy
        MOVE_TO_TYPE.put("dazzlinggleam", "fairy");
        MOVE_TO_TYPE.put("playrough", "fairy");
        MOVE_TO_TYPE.put("fairywind", "fairy");
        MOVE_TO_TYPE.put("drainingkiss", "fairy");
        MOVE_TO_TYPE.put("mistyterrain", "fairy");
        MOVE_TO_TYPE.put("sweetkiss", "fairy");
        MOVE_TO_TYPE.put("disarmingvoice", "fairy");
        MOVE_TO_TYPE.put("fleurcannon", "fairy");
        MOVE_TO_TYPE.put("spiritbreak", "fairy");
        MOVE_TO_TYPE.put("strangesteam", "fairy");

        // Normal variants
        MOVE_TO_TYPE.put("hyperbeam", "normal");
        MOVE_TO_TYPE.put("gigaimpact", "normal");
        MOVE_TO_TYPE.put("bodyslam", "normal");
        MOVE_TO_TYPE.put("extremespeed", "normal");
        MOVE_TO_TYPE.put("quickattack", "normal");
        MOVE_TO_TYPE.put("doubleedge", "normal");
        MOVE_TO_TYPE.put("swordsdance", "normal");
        MOVE_TO_TYPE.put("workup", "normal");
        MOVE_TO_TYPE.put("softboiled", "normal");
        MOVE_TO_TYPE.put("batonpass", "normal");
        MOVE_TO_TYPE.put("rapidspin", "normal");
        MOVE_TO_TYPE.put("selfdestruct", "normal");
        MOVE_TO_TYPE.put("crushgrip", "normal");
        MOVE_TO_TYPE.put("lastresort", "normal");
        MOVE_TO_TYPE.put("fakeout", "normal");
        MOVE_TO_TYPE.put("scaryface", "normal");
        MOVE_TO_TYPE.put("sweetscent", "normal");
        MOVE_TO_TYPE.put("followme", "normal");
        MOVE_TO_TYPE.put("helpinghand", "normal");
        MOVE_TO_TYPE.put("perishsong", "normal");
        MOVE_TO_TYPE.put("painsplit", "normal");
        MOVE_TO_TYPE.put("furyattack", "normal");
        MOVE_TO_TYPE.put("doubleslap", "normal");
        MOVE_TO_TYPE.put("cometpunch", "normal");
        MOVE_TO_TYPE.put("megakick", "normal");
        MOVE_TO_TYPE.put("megapunch", "normal");
        MOVE_TO_TYPE.put("hypervoice", "normal");
        MOVE_TO_TYPE.put("echoedvoice", "normal");
        MOVE_TO_TYPE.put("bellydrum", "normal");
        MOVE_TO_TYPE.put("spitup", "normal");
        MOVE_TO_TYPE.put("slackoff", "normal");
        MOVE_TO_TYPE.put("morningsun", "normal");
        MOVE_TO_TYPE.put("milkdrink", "normal");
        MOVE_TO_TYPE.put("healbell", "normal");
        MOVE_TO_TYPE.put("simplebeam", "normal");
        MOVE_TO_TYPE.put("sleeptalk", "normal");
        MOVE_TO_TYPE.put("focusenergy", "normal");
        MOVE_TO_TYPE.put("lockon", "normal");
        MOVE_TO_TYPE.put("meanlook", "normal");
        MOVE_TO_TYPE.put("doubleteam", "normal");
        MOVE_TO_TYPE.put("defensecurl", "normal");
        // Like its spaced entry, this maps to poison even though it sits among the normal
        // variants.
        MOVE_TO_TYPE.put("acidarmor", "poison");
        MOVE_TO_TYPE.put("cottonguard", "grass");
        MOVE_TO_TYPE.put("shellsmash", "normal");
        MOVE_TO_TYPE.put("skullbash", "normal");
        MOVE_TO_TYPE.put("petaldance", "grass");
    }

    /**
     * Returns one packed color for the whole line, or null. Keyword tests run in a fixed order and
     * the first hit wins, so a line holding several keywords gets the earliest test's color. For
     * example, "A critical hit! It's super effective" is green from the effectiveness test, not
     * the critical color. Any hit also refreshes the last-color cache.
     */
    public static Integer getColorForText(String text) {
        // Null or empty input returns here without touching the cache.
        if (text == null || text.isEmpty()) return null;

        Integer color = null;
        // Every keyword test uses this lowercased copy. Only the player-name tests use the
        // unlowered text, so those stay case-sensitive.
        String lower = text.toLowerCase();

        // ========== CHECK STATUS EFFECTS FIRST ==========
        if (lower.contains("super effective")) {
            color = COLOR_SUPER_EFFECTIVE;
        } else if (lower.contains("not very effective")) {
            color = COLOR_NOT_EFFECTIVE;
        } else if (lower.contains("critical hit")) {
            color = COLOR_CRITICAL;
        } else if (lower.contains("missed") || lower.contains("but it failed")) {
            color = COLOR_MISS;
        } else if (lower.contains("rose") || lower.contains("boosted") || lower.contains("raised")) {
            color = COLOR_STAT_UP;
        } else if ((lower.contains("fell") && !lower.contains("fell asleep")) || lower.contains("lowered") || lower.contains("dropped") || lower.contains("harshly")) {
            // A bare "fell" counts as a stat drop, but "fell asleep" is excluded here so that such
            // a line reaches the sleep test below.
            color = COLOR_STAT_DOWN;
        } else if (lower.contains("poisoned") || lower.contains("badly poisoned")) {
            color = COLOR_POISON;
        } else if (lower.contains("burned") || lower.contains("burn")) {
            // The bare "burn" test also catches any longer word that holds it, such as "burning".
            color = COLOR_BURN;
        } else if (lower.contains("paralyzed") || lower.contains("paralysis")) {
            color = COLOR_PARALYSIS;
        } else if (lower.contains("fell asleep") || lower.contains("is asleep") || lower.contains("woke up")) {
            // Sleep lines with "fell asleep" arrive here only because the stat-drop test above
            // skips them.
            color = COLOR_SLEEP;
        } else if (lower.contains("frozen") || lower.contains("thawed")) {
            color = COLOR_FREEZE;
        } else if (lower.contains("confused") || lower.contains("confusion")) {
            color = COLOR_CONFUSION;

            // ========== CHECK WEATHER ==========
        } else if (lower.contains("sandstorm") || lower.contains("sand stream")) {
            // Weather tests come after the status tests, so a line mentioning both a status and a
            // weather word takes the status color.
            color = COLOR_SANDSTORM;
        } else if ((lower.matches(".*\\brain\\b.*") || lower.contains("downpour") || lower.contains("drizzle"))
                && !lower.contains("ingrain") && !lower.contains("terrain")) {
            // The rain test is a whole-word match, so "rain" counts but "training" or "brain" do
            // not. String.matches must cover the whole string, and "." does not match line breaks,
            // so a line containing a newline fails this test. Lines with "ingrain" or "terrain"
            // are excluded even when "downpour" or "drizzle" appears.
            color = COLOR_RAIN;
        } else if (lower.contains("sunlight") || lower.contains("sunny") ||
                lower.contains("harsh sunlight") || lower.contains("drought")) {
            color = COLOR_SUN;
        } else if (lower.contains("hail")) {
            color = COLOR_HAIL;
        } else if ((lower.contains("snow") || lower.contains("snowing") || lower.contains("falling down")) &&
                !lower.contains("abomasnow")) {
            // "snow" also occurs inside the name abomasnow, so lines with that name are kept out
            // of this branch.
            color = COLOR_SNOW;
            // ========== CHECK FOR "START TO SNOW" ==========
        } else if (lower.contains("warning activated") || lower.contains("started to snow")) {
            color = COLOR_SNOW;

            // ========== CHECK FOR AURORA VEIL / REFLECT / LIGHT SCREEN ==========
        } else if (lower.contains("aurora veil") || lower.contains("reflect") || lower.contains("light screen")) {
            // Aurora veil, reflect and light screen lines all get the ice type color in this
            // method.
            color = TYPE_COLORS.get("ice");

            // ========== CHECK FOR BATTLE MESSAGES ==========
        } else if (lower.contains("made your team stronger") || lower.contains("physical and special")) {
            color = TYPE_COLORS.get("ice");
        } else if (lower.contains("used ")) {
            // Try to get color from move name
            color = getMoveColorFromText(text);

            // When the move name has no table entry, the line still gets a side color: the player
            // color if the unlowered text holds playerName, otherwise the wild color. So any line
            // reaching the "used " branch ends with a non-null color.
            if (color == null) {
                if (playerName != null && text.contains(playerName)) {
                    color = COLOR_PLAYER;
                } else {
                    color = COLOR_WILD;
                }
            }
        } else if (lower.contains("was hurt by") || lower.contains("took damage") || lower.contains("lost")) {
            // Damage lines get the player color if playerName appears, or the wild color if the
            // lowercase line starts with one of these words. Otherwise color stays null and the
            // cache logic below decides.
            if (playerName != null && text.contains(playerName)) {
                color = COLOR_PLAYER;
            } else if (lower.startsWith("bouffalant") || lower.startsWith("wild") ||
                    lower.startsWith("foe") || lower.startsWith("opposing")) {
                color = COLOR_WILD;
            }

            // Lines starting with an opponent prefix or mentioning the player
        } else if (lower.startsWith("wild ") || lower.startsWith("foe ") ||
                lower.startsWith("opposing ") || lower.startsWith("bouffalant") ||
                lower.startsWith("the wild") || lower.startsWith("the foe")) {
            // These opponent prefixes are tested only at the very start of the line.
            color = COLOR_WILD;
        } else if (playerName != null && text.startsWith(playerName)) {
            color = COLOR_PLAYER;
        } else if (playerName != null && text.contains(playerName)) {
            // The contains test also catches the player name in mid-line, after the start-of-line
            // test above has failed.
            color = COLOR_PLAYER;
        }

        // Update the cache
        if (color != null) {
            // A found color is stored with its time, so the next uncolored fragment within
            // COLOR_TIMEOUT_MS can reuse it.
            lastColor = color;
            lastColorTime = System.currentTimeMillis();
            return color;
        }

        // No color found - check if we have a recent color to apply
        long now = System.currentTimeMillis();
        // Carry-over for fragments: a line with no keyword reuses lastColor when it arrives within
        // the window and is short. A 25-character fragment 50 ms after a colored line reuses the
        // color and resets the clock. A 35-character fragment starting with "the " counts as a new
        // sentence and does not. Lines of 40 or more characters never inherit.
        if (lastColor != null && (now - lastColorTime) < COLOR_TIMEOUT_MS) {
            // The new-sentence test matters only for lengths 31 to 39, since the length check
            // below already rejects 40 and above.
            boolean isNewSentence = text.length() > 30 &&
                    (lower.startsWith("it ") || lower.startsWith("the ") ||
                            lower.startsWith("wild ") || lower.startsWith("foe "));

            if (!isNewSentence && (text.length() < 40)) {
                lastColorTime = now;
                return lastColor;
            }
        }

        // Once the window has passed, the cached color is dropped so later fragments cannot revive
        // it. Inside the window, a color that was not reused is kept for the next line.
        if (now - lastColorTime >= COLOR_TIMEOUT_MS) {
            lastColor = null;
        }

        return null;
    }

    /**
     * Returns false for null or empty text; otherwise it tests Character.isUpperCase on the first
     * char.
     */
    private static boolean startsWithCapitalLetter(String text) {
        if (text == null || text.isEmpty()) return false;
        char first = text.charAt(0);
        return Character.isUpperCase(first) && first != '_';
    }

    /**
     * Cuts the move name out of an "X used Move!" line and maps it to a type color. The name runs
     * from just after "used " to the first "!", else to the first " on ", else to the end. For
     * "Rex used Ice Beam!", "used " is at 4, the name starts at 9 and ends at the "!" at 17,
     * giving "ice beam", type ice, and the ice color. Only exact table keys match here; no prefix
     * search is done.
     */
    private static Integer getMoveColorFromText(String text) {
        String lower = text.toLowerCase();
        // Indexes found in the lowercase copy are reused on the unlowered text, which assumes
        // lowercasing keeps the length.
        int usedIndex = lower.indexOf("used ");
        if (usedIndex == -1) return null;

        // 5 is the length of "used ".
        int moveStart = usedIndex + 5;
        int moveEnd = text.indexOf("!", moveStart);
        if (moveEnd == -1) moveEnd = text.indexOf(" on ", moveStart);
        if (moveEnd == -1) moveEnd = text.length();

        String moveName = text.substring(moveStart, moveEnd).trim().toLowerCase();
        String moveType = MOVE_TO_TYPE.get(moveName);
        if (moveType != null && TYPE_COLORS.containsKey(moveType)) {
            return TYPE_COLORS.get(moveType);
        }
        return null;
    }

    /**
     * Public exact lookup from a move name to its type color, or null when the move or its type is
     * missing. moveName must not be null, because toLowerCase is called on it. Spacing must match
     * a table key, so "Ice Beam" or "icebeam" works but "Ice-Beam" does not.
     */
    public static Integer getMoveTypeColor(String moveName) {
        String type = MOVE_TO_TYPE.get(moveName.toLowerCase());
        if (type != null) return TYPE_COLORS.get(type);
        return null;
    }

    /**
     * Builds a multi-piece text for one chat line in which only selected words are colored. Tests
     * run top to bottom and the first match returns, so order decides the result. A sandstorm line
     * that also says "used " takes the sandstorm branch, and "Rain Dance" without "used " skips
     * the rain branch and reaches the move-line branch. Lines that match nothing go through
     * colorizePokemonNames. The method can return null.
     */
    public static class_2561 colorizeLineByParts(String text) {
        // Null or empty text is passed straight to method_43470 and returned, without any tests.
        if (text == null || text.isEmpty()) return class_2561.method_43470(text);

        // Filter out unwanted messages
        if (text.startsWith("* ") && text.toLowerCase().contains(" form")) {
            // Returns null, not an empty text: lines starting with "* " that mention " form" are
            // dropped, so every caller must handle a null result.
            return null;
        }

        String lower = text.toLowerCase();

        // Shared root that only the "Go!" branch appends to; the other branches return pieces
        // built by the helpers.
        class_5250 result = class_2561.method_43473();

        // ===================================================
        // SPECIAL CASE: IT IS NOW TURN LINES
        // ===================================================
        if (lower.startsWith("it is now turn")) {
            // Turn announcements are colored as a single piece.
            return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(0x55FFFF));
        }

        // ===================================================
        // SPECIAL CASE: GO! LINES
        // ===================================================
        if (lower.startsWith("go! ")) {
            // The prefix is rebuilt as the literal "Go! ", so "GO! Rex" displays as "Go! Rex". The
            // rest starts at index 4, right after the four prefix chars.
            result.method_10852(class_2561.method_43470("Go! ").method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
            String pokemonPart = text.substring(4);
            result.method_10852(class_2561.method_43470(pokemonPart).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
            return result;
        }

        // Effect outcome lines are colored whole, before any keyword highlighting, so such a line
        // never gets name coloring. "extremely effective" is recognized only here, not in
        // getColorForText.
        if (lower.contains("super effective") || lower.contains("extremely effective")) {
            return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_SUPER_EFFECTIVE));
        }
        if (lower.contains("not very effective")) {
            return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_NOT_EFFECTIVE));
        }
        if (lower.contains("critical hit")) {
            return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_CRITICAL));
        }
        if (lower.contains("missed") || lower.contains("but it failed")) {
            return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_MISS));
        }

        // ========== WEATHER LINES ==========
        // SANDSTORM
        if (lower.contains("sandstorm") || lower.contains("sand stream")) {
            // Only the keyword is colored; the text around it still goes through name coloring
            // inside colorizeWithHighlight.
            return colorizeWithHighlight(text, new String[]{"sandstorm", "Sand Stream"}, COLOR_SANDSTORM);
        }

        // MOVE USAGE
        if (lower.contains("used ")) {
            // Move-use lines are tested before rain, sun, hail and snow, so "Rex used Hail!" is
            // split as a move line, while the sandstorm test above still takes precedence.
            return colorizeUsedMove(text);
        }

        // RAIN / DRIZZLE
        if ((lower.matches(".*\\brain\\b.*") || lower.contains("drizzle"))
                && !lower.contains("ingrain") && !lower.contains("terrain")
                && !lower.contains("entrainment") && !lower.contains("dance")) {
            // The "dance" and "entrainment" exclusions keep lines with those words out of rain
            // highlighting; such lines can still be colored later as move lines.
            return colorizeWithHighlight(text, new String[]{"rain", "Drizzle"}, COLOR_RAIN);
        }
        // SUN / DROUGHT / HARSH SUNLIGHT
        if ((lower.contains("sun") || lower.contains("drought")) && !lower.contains("sunny day")) {
            // Any "sun" substring enters this branch, except lines with "sunny day". If none of
            // the three keywords then occurs, colorizeWithHighlight highlights nothing and only
            // name coloring is applied.
            return colorizeWithHighlight(text, new String[]{"sunlight", "sunny", "Drought"}, COLOR_SUN);
        }
        // HAIL
        if (lower.contains("hail")) {
            return colorizeWithHighlight(text, new String[]{"hail", "hailing"}, COLOR_HAIL);
        }
        // SNOW (but not Abomasnow's name)
        if (lower.contains("snow") && !lower.contains("abomasnow")) {
            // For the keywords snow and snowing, both start at the same index and the
            // earlier-listed one wins ties. So in "snowing" only "snow" is highlighted, and "ing"
            // is left for name coloring.
            return colorizeWithHighlight(text, new String[]{"snow", "snowing"}, COLOR_SNOW);
        }

        // A line that holds only a move name (optionally " on target")
        class_2561 wrappedMoveResult = tryColorizeWrappedMoveLine(text);
        // tryColorizeWrappedMoveLine returns null unless the whole line is a known move,
        // optionally followed by " on target". It runs after the weather tests, so a line "Hail!"
        // gets the hail branch, but it runs before the stat and status tests.
        if (wrappedMoveResult != null) {
            return wrappedMoveResult;
        }

        // STAT CHANGES
        if (lower.contains("rose") || lower.contains("raised") || lower.contains("boosted")) {
            // Stat lines: the name up to and including "'s " keeps a side color, and the rest
            // takes the stat color.
            return colorizeStatChange(text, COLOR_STAT_UP);
        }
        // "fell asleep" is excluded so that it reaches the sleep branch below.
        if ((lower.contains("fell") && !lower.contains("fell asleep")) || lower.contains("lowered") || lower.contains("dropped")) {
            return colorizeStatChange(text, COLOR_STAT_DOWN);
        }

        // STATUS EFFECTS
        if (lower.contains("poisoned")) {
            // For "Rex was badly poisoned!", "badly poisoned" starts at 8, before "poisoned" at
            // 14, so the whole phrase is highlighted.
            return colorizeWithHighlight(text, new String[]{"poisoned", "badly poisoned"}, COLOR_POISON);
        }
        if (lower.contains("burned")) {
            return colorizeWithHighlight(text, new String[]{"burned"}, COLOR_BURN);
        }
        if (lower.contains("paralyzed")) {
            return colorizeWithHighlight(text, new String[]{"paralyzed"}, COLOR_PARALYSIS);
        }
        if (lower.contains("fell asleep") || lower.contains("is asleep")) {
            return colorizeWithHighlight(text, new String[]{"asleep", "fell asleep"}, COLOR_SLEEP);
        }
        if (lower.contains("frozen")) {
            return colorizeWithHighlight(text, new String[]{"frozen"}, COLOR_FREEZE);
        }
        if (lower.contains("confused")) {
            return colorizeWithHighlight(text, new String[]{"confused"}, COLOR_CONFUSION);
        }

        // HAZARDS
        if (lower.contains("stealth rock") || lower.contains("polished stones") || lower.contains("pointed stones")) {
            // Hazard lines highlight their phrase in the color of the matching type from
            // TYPE_COLORS.
            return colorizeWithHighlight(text, new String[]{"Stealth Rock", "polished stones", "pointed stones"}, TYPE_COLORS.get("rock"));
        }
        // Lines with "spikes" but no "toxic" get the steel type color.
        if (lower.contains("spikes") && !lower.contains("toxic")) {
            return colorizeWithHighlight(text, new String[]{"Spikes", "spikes"}, TYPE_COLORS.get("steel"));
        }
        if (lower.contains("toxic spikes")) {
            return colorizeWithHighlight(text, new String[]{"Toxic Spikes", "toxic spikes"}, COLOR_POISON);
        }
        if (lower.contains("sticky web")) {
            return colorizeWithHighlight(text, new String[]{"Sticky Web", "sticky web"}, TYPE_COLORS.get("bug"));
        }

        // BARRIERS
        if (lower.contains("aurora veil")) {
            return colorizeWithHighlight(text, new String[]{"Aurora Veil"}, TYPE_COLORS.get("ice"));
        }
        if (lower.contains("light screen")) {
            return colorizeWithHighlight(text, new String[]{"Light Screen"}, TYPE_COLORS.get("psychic"));
        }
        if (lower.contains("reflect")) {
            return colorizeWithHighlight(text, new String[]{"Reflect"}, TYPE_COLORS.get("psychic"));
        }

        // DAMAGE / FAINT
        if (lower.contains("was hurt") || lower.contains("took damage") || lower.contains("lost")) {
            // Damage, faint and switch lines get name coloring only, the same result as the
            // fallback at the end.
            return colorizePokemonNames(text);
        }
        if (lower.contains("fainted") || lower.contains("sent out") || lower.contains("withdrew")) {
            return colorizePokemonNames(text);
        }

        return colorizePokemonNames(text);
    }

    /**
     * Splits "User used Move on Target!" into pieces: the user in a side color, "used " plain, the
     * move in its type color, " on " plain, the target in the wild color, then "!". Here " on " is
     * searched before "!". For "Rex used Ice Beam on Bob!", afterUsed is "Ice Beam on Bob!" with "
     * on " at 8, so the move is "Ice Beam" and the rest " on Bob!" becomes " on ", "Bob" and "!".
     */
    private static class_2561 colorizeUsedMove(String text) {
        class_5250 result = class_2561.method_43473();
        String lower = text.toLowerCase();

        // Find "used " - this marks where the move name starts
        int usedIdx = lower.indexOf("used ");
        if (usedIdx == -1) {
            // If "used " isn't found, return the whole text as-is (shouldn't happen)
            return class_2561.method_43470(text);
        }

        // Everything before "used " is the Pokémon name
        String userPart = text.substring(0, usedIdx);

        // Determine if user is player or opposing pokémon
        boolean isPlayer = false;
        // The user counts as the player's only when the part before "used " holds the player name
        // followed by "'s ", bare or between underscores. A bare player name without the
        // possessive counts as opponent.
        if (playerName != null && userPart.contains(playerName + "'s ")) {
            isPlayer = true;
        } else if (playerName != null && userPart.contains("_" + playerName + "_'s ")) {
            isPlayer = true;
        }

        int userColor = isPlayer ? COLOR_PLAYER : COLOR_OPPONENT;
        // Pieces are appended in text order, so the output reads the same as the input.
        result.method_10852(class_2561.method_43470(userPart).method_27696(class_2583.field_24360.method_36139(userColor)));

        // Add "used " unstyled
        result.method_10852(class_2561.method_43470("used "));

        // After "used " is the move name and possibly " on target!"
        String afterUsed = text.substring(usedIdx + 5); // skip "used "

        // Look for " on " to find where the move name ends
        int onIdx = afterUsed.toLowerCase().indexOf(" on ");
        int exclaimIdx = afterUsed.indexOf("!");

        int moveEnd = afterUsed.length();
        // onIdx must be above zero: a " on " at position 0 would leave an empty move name, so it
        // is ignored and "!" or the end of the text ends the name.
        if (onIdx > 0) {
            moveEnd = onIdx;
        } else if (exclaimIdx > 0) {
            moveEnd = exclaimIdx;
        }

        // Extract the move name
        String moveName = afterUsed.substring(0, moveEnd).trim();

        // Get color based on move name
        String moveNameLower = moveName.toLowerCase();
        // The exact lookup comes first, on the trimmed and lowercased name.
        String moveType = MOVE_TO_TYPE.get(moveNameLower);

        // DEBUG
        LOGGER.debug("[Colorizer] Move name extracted: '{}', lowercase: '{}', type found: {}",
                moveName, moveNameLower, moveType);

        // Try to find partial match if exact not found
        if (moveType == null && moveName.length() >= 2) {
            // Prefix fallback for names cut short: a trailing "-" is dropped, and the first table
            // key starting with what remains supplies the type. "Double-" becomes "double", which
            // begins several keys that all map to normal. HashMap key sets have no fixed order, so
            // when keys of different types share the prefix, which one wins is not defined. Names
            // shorter than two chars skip this.
            String partialLower = moveNameLower;
            if (partialLower.endsWith("-")) {
                partialLower = partialLower.substring(0, partialLower.length() - 1);
            }
            for (String fullMove : MOVE_TO_TYPE.keySet()) {
                if (fullMove.startsWith(partialLower)) {
                    moveType = MOVE_TO_TYPE.get(fullMove);
                    break;
                }
            }
        }

        // Add move name with color
        if (moveType != null && TYPE_COLORS.containsKey(moveType)) {
            // An unmatched name is still appended, just without a style.
            result.method_10852(class_2561.method_43470(moveName).method_27696(class_2583.field_24360.method_36139(TYPE_COLORS.get(moveType))));
        } else {
            result.method_10852(class_2561.method_43470(moveName));
        }

        // Add the rest (" on target!")
        if (moveEnd < afterUsed.length()) {
            // Whatever follows the move name is appended: the " on " split when present, otherwise
            // the rest, such as the "!" itself.
            String rest = afterUsed.substring(moveEnd);

            // Check if rest starts with " on "
            if (rest.toLowerCase().startsWith(" on ")) {
                result.method_10852(class_2561.method_43470(" on "));
                String target = rest.substring(4); // skip " on "

                // Remove trailing "!" for processing
                String targetName = target.replace("!", "").trim();
                result.method_10852(class_2561.method_43470(targetName).method_27696(class_2583.field_24360.method_36139(COLOR_WILD)));

                // Add the "!" back if it was there
                if (target.endsWith("!")) {
                    result.method_10852(class_2561.method_43470("!"));
                }
            } else {
                // Just append the rest as-is
                result.method_10852(class_2561.method_43470(rest));
            }
        }

        return result;
    }

    /**
     * Handles a line that is only a move name, optionally followed by " on target" and "!" or ".".
     * It returns null when the name is not a table key, letting the caller go on. For "Ice Beam on
     * Bob!", movePart is "ice beam on bob" and " on " is at 8. "ice beam" maps to ice, giving "Ice
     * Beam" in the ice color, " on ", "Bob" in the wild color, and "!".
     */
    private static class_2561 tryColorizeWrappedMoveLine(String text) {
        if (text == null || text.isEmpty()) return null;

        String trimmed = text.trim();
        String lower = trimmed.toLowerCase();

        // Remove ! and . for comparison
        String movePart = lower.replace("!", "").replace(".", "").trim();

        // Check if this could be a move name (or move name with " on target")
        // First extract just the move name part (before " on " if present)
        int onIdx = movePart.indexOf(" on ");
        // With no " on ", or one at index 0, the whole cleaned line is the candidate name.
        String moveNameToCheck = onIdx > 0 ? movePart.substring(0, onIdx) : movePart;

        // Check if this is a move name
        String moveType = MOVE_TO_TYPE.get(moveNameToCheck);
        // Space-stripped retry: "Will O Wisp" fails as "will o wisp" but finds "willowisp".
        // Hyphens stay, so hyphenated text matches only keys written with hyphens.
        if (moveType == null) {
            // Try without spaces
            String noSpaces = moveNameToCheck.replace(" ", "");
            moveType = MOVE_TO_TYPE.get(noSpaces);
        }

        if (moveType != null && TYPE_COLORS.containsKey(moveType)) {
            int typeColor = TYPE_COLORS.get(moveType);
            class_5250 result = class_2561.method_43473();

            // Get the original text for display (keeping original capitalization)
            String originalMoveName;
            // The split point is looked up again in trimmed, because the index found in movePart
            // can be shifted when a "!" or "." before it was removed.
            if (onIdx > 0) {
                // Find the " on " position in original text (case insensitive)
                int originalOnIdx = trimmed.toLowerCase().indexOf(" on ");
                originalMoveName = trimmed.substring(0, originalOnIdx);
            } else {
                // Without a target, every "!" and "." is stripped from the shown name; a final "!"
                // is re-added below, but a "." is not.
                originalMoveName = trimmed.replace("!", "").replace(".", "").trim();
            }

            // Add colored move name
            result.method_10852(class_2561.method_43470(originalMoveName).method_27696(class_2583.field_24360.method_36139(typeColor)));

            // Add " on target!" if present
            if (onIdx > 0) {
                // Keep original case for the rest
                int originalOnIdx = trimmed.toLowerCase().indexOf(" on ");
                String rest = trimmed.substring(originalOnIdx);
                if (rest.toLowerCase().startsWith(" on ")) {
                    result.method_10852(class_2561.method_43470(" on "));
                    String target = rest.substring(4).replace("!", "").trim();
                    result.method_10852(class_2561.method_43470(target).method_27696(class_2583.field_24360.method_36139(COLOR_WILD)));
                    // The target loses every "!" and its surrounding spaces. Only a "!" at the
                    // very end of the whole line is added back after it.
                    if (trimmed.endsWith("!")) {
                        result.method_10852(class_2561.method_43470("!"));
                    }
                } else {
                    result.method_10852(class_2561.method_43470(rest));
                }
            } else if (trimmed.endsWith("!")) {
                result.method_10852(class_2561.method_43470("!"));
            }

            LOGGER.debug("[Colorizer] Wrapped move line colorized: '{}' as type '{}'", trimmed, moveType);
            return result;
        }

        return null;
    }

    /**
     * Colors a stat-change line. When "'s " occurs after the first char, the part up to and
     * including it keeps a side color and everything after takes statColor. For "Rex's Attack
     * rose!" the index is 3, so the name piece is "Rex's " and "Attack rose!" is green. With no
     * marker, or one at index 0, the whole line takes statColor.
     */
    private static class_2561 colorizeStatChange(String text, int statColor) {
        class_5250 result = class_2561.method_43473();

        // Find "'s " to extract Pokémon name
        int possessiveIdx = text.indexOf("'s ");
        if (possessiveIdx > 0) {
            String pokemonPart = text.substring(0, possessiveIdx + 3);

            // Determine player vs opponent
            boolean isPlayer = false;
            // The player test looks for the name followed by the possessive, bare or underscored,
            // inside the name piece only.
            if (playerName != null && (pokemonPart.contains(playerName + "'s ") ||
                    pokemonPart.contains("_" + playerName + "_'s "))) {
                isPlayer = true;
            }

            // Add Pokémon name (white for both)
            result.method_10852(class_2561.method_43470(pokemonPart).method_27696(class_2583.field_24360.method_36139(isPlayer ? COLOR_PLAYER : COLOR_OPPONENT)));

            // Add the rest (stat change message) with color
            result.method_10852(class_2561.method_43470(text.substring(possessiveIdx + 3)).method_27696(class_2583.field_24360.method_36139(statColor)));
        } else {
            result.method_10852(class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(statColor)));
        }

        return result;
    }

    /**
     * Walks the text, coloring each occurrence of any keyword in highlightColor and passing the
     * gaps through colorizePokemonNames. Each round picks the keyword that starts earliest in what
     * is left; on a tie the one listed first wins because the comparison is strict. Matching
     * ignores case, but the shown piece keeps the input's letters. A null color returns the line
     * unstyled.
     */
    private static class_2561 colorizeWithHighlight(String text, String[] keywords, Integer highlightColor) {
        if (highlightColor == null) return class_2561.method_43470(text);

        class_5250 result = class_2561.method_43473();
        String remaining = text;

        // Each round consumes at least one keyword's length, so with non-empty keywords the loop
        // ends. It stops when the rest is empty or holds no keyword.
        while (!remaining.isEmpty()) {
            // Find the earliest occurrence of any keyword
            int bestIdx = -1;
            String bestKeyword = null;

            for (String keyword : keywords) {
                // Lowercasing the rest each round keeps the search case-insensitive. The index is
                // then used on the unlowered text, which assumes lowercasing keeps the length.
                int idx = remaining.toLowerCase().indexOf(keyword.toLowerCase());
                if (idx >= 0 && (bestIdx < 0 || idx < bestIdx)) {
                    bestIdx = idx;
                    bestKeyword = keyword;
                }
            }

            // When no keyword remains, the rest goes through name coloring once. So a line with
            // none of the keywords gets name coloring and no highlight.
            if (bestIdx < 0 || bestKeyword == null) {
                // No more keywords, colorize the rest for Pokémon names and append
                result.method_10852(colorizePokemonNames(remaining));
                break;
            }

            // Add the part before the keyword (with Pokémon name colorization)
            if (bestIdx > 0) {
                String before = remaining.substring(0, bestIdx);
                result.method_10852(colorizePokemonNames(before));
            }

            // Add the highlighted keyword
            String actual = remaining.substring(bestIdx, bestIdx + bestKeyword.length());
            result.method_10852(class_2561.method_43470(actual).method_27696(class_2583.field_24360.method_36139(highlightColor)));

            // Move past this keyword
            remaining = remaining.substring(bestIdx + bestKeyword.length());
        }

        return result;
    }

    /**
     * Colors name references in a piece of text. It checks, in turn, the player name, the player's
     * possessive, opponent prefixes, and finally a subject before a verb. The first check that
     * matches colors its span and recurses on the text after it, so later references in the same
     * line are also processed. If nothing matches, the text comes back as one plain piece.
     */
    private static class_2561 colorizePokemonNames(String text) {
        // Empty or null input yields an empty piece rather than null, so the appending callers
        // always get a value.
        if (text == null || text.isEmpty()) return class_2561.method_43470("");

        class_5250 result = class_2561.method_43473();
        String lower = text.toLowerCase();

        // ========== CHECK FOR PLAYER NAME (with and without underscores) ==========
        if (playerName != null) {
            // The underscored form is tried first so that "_Name_" is colored as one unit,
            // underscores included, when it is not possessive.
            String[] namesToCheck = {"_" + playerName + "_", playerName};

            for (String nameVariant : namesToCheck) {
                int playerIdx = text.indexOf(nameVariant);
                if (playerIdx >= 0) {
                    // IMPORTANT: Check if this is followed by 's (possessive)
                    // If it is, we DON'T colorize it alone - instead we'll handle it in the possessive section
                    boolean isPossessive = false;
                    // When the name ends the text there is nothing after it, so it cannot be
                    // possessive.
                    if (playerIdx + nameVariant.length() < text.length()) {
                        String afterName = text.substring(playerIdx + nameVariant.length());
                        if (afterName.startsWith("'s ")) {
                            isPossessive = true;
                        }
                    }

                    if (!isPossessive) {
                        // Not possessive - colorize the player name alone
                        if (playerIdx > 0) {
                            result.method_10852(class_2561.method_43470(text.substring(0, playerIdx)));
                        }
                        result.method_10852(class_2561.method_43470(nameVariant).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
                        if (playerIdx + nameVariant.length() < text.length()) {
                            // Only the first occurrence is handled here; the tail after the name
                            // goes to a recursive call, which finds any further occurrence.
                            result.method_10852(colorizePokemonNames(text.substring(playerIdx + nameVariant.length())));
                        }
                        return result;
                    }
                    // If it IS possessive, fall through to the possessive section
                }
            }
        }

        // ========== CHECK FOR POSSESSIVE (with and without underscores) ==========
        if (playerName != null) {
            // Forms with a trailing space come before those without, so "Bob's Rex" is colored as
            // one reference including the name that follows. The spaceless forms catch "Bob's" at
            // the very end or before punctuation.
            String[] possessiveFormats = {
                    "_" + playerName + "_'s ",
                    "_" + playerName + "_'s",
                    playerName + "'s ",
                    playerName + "'s"
            };

            for (String format : possessiveFormats) {
                int playerIdx = text.indexOf(format);
                if (playerIdx >= 0) {
                    if (playerIdx > 0) {
                        result.method_10852(class_2561.method_43470(text.substring(0, playerIdx)));
                    }

                    // Extract Pokémon name: everything from after "'s " until next space, comma, ! or apostrophe
                    int afterPlayerPrefix = playerIdx + format.length();
                    int pokemonEnd = afterPlayerPrefix;

                    // If format ends with "'s ", find the end of the Pokémon name
                    if (format.endsWith(" ")) {
                        // The name after the possessive ends at the first space, comma, "!" or
                        // apostrophe, so only a one-word name is taken. "Bob's Rex fainted!" gives
                        // end 9 and the piece "Bob's Rex", and " fainted!" is passed on.
                        while (pokemonEnd < text.length() &&
                                text.charAt(pokemonEnd) != ' ' &&
                                text.charAt(pokemonEnd) != ',' &&
                                text.charAt(pokemonEnd) != '!' &&
                                text.charAt(pokemonEnd) != '\'') {
                            pokemonEnd++;
                        }

                        String fullRef = text.substring(playerIdx, pokemonEnd);
                        result.method_10852(class_2561.method_43470(fullRef).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
                    } else {
                        // Without a trailing space, the format itself is the colored piece, since
                        // no name follows it.
                        result.method_10852(class_2561.method_43470(format).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
                    }

                    // The tail is colored by a recursive call; when the possessive closes the
                    // text, nothing more is appended.
                    if (pokemonEnd < text.length()) {
                        result.method_10852(colorizePokemonNames(text.substring(pokemonEnd)));
                    } else if (!format.endsWith(" ")) {
                        if (afterPlayerPrefix < text.length()) {
                            result.method_10852(colorizePokemonNames(text.substring(afterPlayerPrefix)));
                        }
                    }
                    return result;
                }
            }
        }

        // ========== CHECK FOR OPPONENT PREFIXES ==========
        String[] opponentPrefixes = {"Wild ", "Foe ", "Opposing ", "The wild ", "The foe ", "The opposing "};

        // For each prefix, the exact-case form is tried first and then a lowercase search, so
        // "WILD Rex" still matches "Wild ". Prefixes are tried in list order, and the first found
        // anywhere in the text wins.
        for (String prefix : opponentPrefixes) {
            int prefixIdx = text.indexOf(prefix);
            if (prefixIdx < 0) {
                prefixIdx = lower.indexOf(prefix.toLowerCase());
            }
            if (prefixIdx >= 0) {
                if (prefixIdx > 0) {
                    result.method_10852(class_2561.method_43470(text.substring(0, prefixIdx)));
                }

                int prefixEnd = prefixIdx + prefix.length();
                int pokemonEnd = prefixEnd;
                // The span runs from the prefix to the end of the following word. "Wild Rex
                // fainted!" colors "Wild Rex" in the wild color and recurses on " fainted!".
                while (pokemonEnd < text.length() &&
                        text.charAt(pokemonEnd) != ' ' &&
                        text.charAt(pokemonEnd) != ',' &&
                        text.charAt(pokemonEnd) != '!' &&
                        text.charAt(pokemonEnd) != '\'') {
                    pokemonEnd++;
                }

                String fullRef = text.substring(prefixIdx, pokemonEnd);
                result.method_10852(class_2561.method_43470(fullRef).method_27696(class_2583.field_24360.method_36139(COLOR_WILD)));

                if (pokemonEnd < text.length()) {
                    result.method_10852(colorizePokemonNames(text.substring(pokemonEnd)));
                }
                return result;
            }
        }

        // ========== CHECK FOR VERBS ==========
        String[] excludeWords = {"it", "the", "a", "an", "but", "and", "or", "if", "so", "as", "at", "by", "for", "in", "of", "on", "to", "up", "out", "all", "one", "two", "its", "this", "that", "what", "which", "who", "how", "when", "where", "why"};
        // The excludeWords above are subjects that are not names, such as "it" or "the". Verbs are
        // tried in list order, not text order; the first one found after position 0 decides, and
        // the loop stops there whether or not it colored anything.
        String[] verbIndicators = {" is ", " was ", " has ", " used ", " took ", " lost ", " fainted", " woke up", " fell ", " became ", " had ", " regained "};

        for (String verb : verbIndicators) {
            int verbIdx = lower.indexOf(verb);
            // verbIdx must be above zero so that a subject stands before the verb. In "Rex was
            // hurt", " is " is absent and " was " sits at 3, so "Rex" takes the opponent color and
            // " was hurt" follows plain.
            if (verbIdx > 0) {
                String pokemonName = text.substring(0, verbIdx);
                String pokemonNameLower = pokemonName.trim().toLowerCase();

                boolean isExcluded = false;
                for (String excluded : excludeWords) {
                    // The whole trimmed subject must equal an excluded word, so "It" is excluded
                    // but "It now" is not.
                    if (pokemonNameLower.equals(excluded)) {
                        isExcluded = true;
                        break;
                    }
                }

                // An excluded subject stops the search: no later verb is tried, and the line falls
                // to plain text.
                if (isExcluded) break;

                boolean isPlayerPokemon = false;
                // A subject holding the player's possessive is not recolored here; the line falls
                // to plain text.
                if (playerName != null && (pokemonName.contains(playerName + "'s") ||
                        pokemonName.contains("_" + playerName + "_'s"))) {
                    isPlayerPokemon = true;
                }

                if (!isPlayerPokemon && !pokemonName.trim().isEmpty()) {
                    result.method_10852(class_2561.method_43470(pokemonName).method_27696(class_2583.field_24360.method_36139(COLOR_OPPONENT)));
                    result.method_10852(class_2561.method_43470(text.substring(verbIdx)));
                    return result;
                }
                break;
            }
        }

        // Single plain piece when no rule matched.
        return class_2561.method_43470(text);
    }
}
