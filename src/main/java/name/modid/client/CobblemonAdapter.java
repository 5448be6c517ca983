/*
 * Builds a simple snapshot of the current battle: the opponent's name, its types, and each move
 * with a type multiplier. It reaches Cobblemon only through reflection, so a missing mod or a
 * changed API yields null instead of an error. getActiveBattleInfo finds a battle object through
 * tryGetSingletonInstance and asks it for the active Pokémon. extractBattleInfoFromActive then
 * reads that Pokémon through tryCallObject and its string and list wrappers. Tera or Mega types
 * recorded by BattleMessageSubscriber can replace the read types before effectivenessAgainst
 * multiplies the TypeChart values. The class holds no state.
 */
package name.modid.client;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Обёртка для Cobblemon. Инкапсулирует все обращения к API Cobblemon,
 * чтобы не падать, если мод не установлен или API изменилось.
 */
@Environment(EnvType.CLIENT)
public class CobblemonAdapter {

    /**
     * One move for callers: its name, empty when none could be read, and the product of its type
     * multipliers against the opponent's current types.
     */
    @Environment(EnvType.CLIENT)
    public static class MoveInfo {
        public final String name;
        public final double effectiveness;
        public MoveInfo(String name, double effectiveness) {
            this.name = name;
            this.effectiveness = effectiveness;
        }
    }

    /**
     * Returned by getActiveBattleInfo; the fields are assigned as given, are never null, and moves
     * is empty when no move collection was found.
     */
    @Environment(EnvType.CLIENT)
    public static class BattleInfo {
        public final String enemyName;
        public final List<String> enemyTypes;
        public final List<MoveInfo> moves;
        public BattleInfo(String enemyName, List<String> enemyTypes, List<MoveInfo> moves) {
            this.enemyName = enemyName;
            this.enemyTypes = enemyTypes;
            this.moves = moves;
        }
    }

    /**
     * Any failure while asking the Fabric loader counts as the mod being absent, so every
     * reflective step after it is skipped.
     */
    public boolean isCobblemonPresent() {
        try {
            return FabricLoader.getInstance().isModLoaded("cobblemon");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Возвращает упрощённую информацию о текущей активной битве.
     * Никогда не выбрасывает исключения; при ошибке возвращает null.
     */
    public BattleInfo getActiveBattleInfo() {
        if (!isCobblemonPresent()) return null;
        try {
            // Попытка получить класс ClientBattle
            Class<?> clientBattleClass = Class.forName("com.cobblemon.mod.common.client.battle.ClientBattle");
            // A singleton on ClientBattle wins; the overlay class is tried the same way only when
            // none is found.
            Object clientBattleInstance = tryGetSingletonInstance(clientBattleClass);
            if (clientBattleInstance == null) {
                // Попытка через класс интерфейса (если в Cobblemon по-другому)
                try {
                    Class<?> overlay = Class.forName("com.cobblemon.mod.common.client.gui.battle.BattleOverlay");
                    clientBattleInstance = tryGetSingletonInstance(overlay);
                } catch (ClassNotFoundException ignored) {}
            }
            // The active Pokémon comes from the first listed method that exists and runs. If that
            // method returns null, the result is null and the static path is not tried.
            if (clientBattleInstance != null) {
                // Получаем «active» покемона — пробуем массу возможных методов
                Object active = tryInvokeAny(clientBattleInstance,
                        new String[]{"getActiveClientBattlePokemon","getActivePokemon","getActive"});
                if (active == null) return null;

                return extractBattleInfoFromActive(active);
            }

            // Без экземпляра — пробуем статический метод ClientBattle
            try {
                // The static fallback only works if the method is static; any failure other than a
                // missing method falls to the outer catch and yields null.
                Method m = clientBattleClass.getMethod("getActiveClientBattlePokemon");
                Object active = m.invoke(null);
                return extractBattleInfoFromActive(active);
            } catch (NoSuchMethodException ignored) {}
            return null;
        } catch (Throwable t) {
            // всё под контролем — возвращаем null, чтобы не ломать игру
            return null;
        }
    }

    /**
     * Tries public fields by the listed names, then no-arg methods, both read without a receiver,
     * then a new object from the no-arg constructor. The first non-null value wins; null is
     * returned when all three stages fail.
     */
    private Object tryGetSingletonInstance(Class<?> cls) {
        try {
            // поле INSTANCE
            String[] fieldNames = {"INSTANCE","instance","INSTANCE$","client","CLIENT"};
            for (String f : fieldNames) {
                try {
                    Field field = cls.getField(f);
                    Object val = field.get(null);
                    if (val != null) return val;
                } catch (Throwable ignored) {}
            }
            // static method get()/getInstance()/instance()
            String[] methodNames = {"getInstance","get","getClientBattle","instance","getClient"};
            for (String mname : methodNames) {
                try {
                    Method m = cls.getMethod(mname);
                    Object val = m.invoke(null);
                    if (val != null) return val;
                } catch (Throwable ignored) {}
            }
            // Пытаемся создать экземпляр (если конструктор публичный)
            try {
                return cls.getDeclaredConstructor().newInstance();
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Returns the result of the first listed public no-arg method that exists and runs without
     * throwing, even when that result is null.
     */
    private Object tryInvokeAny(Object target, String[] names) {
        for (String n : names) {
            try {
                Method m = target.getClass().getMethod(n);
                return m.invoke(target);
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Tries several candidate getters for each value. Missing strings become empty, and any
     * unexpected exception makes the whole result null.
     */
    private BattleInfo extractBattleInfoFromActive(Object active) {
        if (active == null) return null;
        try {
            String enemyName = tryCallString(active, new String[]{"getName","getSpecies","getDisplayName","getSpeciesName","getUniqueName"});
            List<String> types = tryCallStringList(active, new String[]{"getTypes","getType","getElementTypes","getElementType"});
            
            // Check for Tera / Mega type overrides
            List<String> actualTypes = getActualTypes(enemyName, types);
            
            // Попытка получить коллекцию ходов
            List<MoveInfo> moves = new ArrayList<>();
            // A move with no readable type is passed on as an empty type string, and
            // effectivenessAgainst sets its multiplier from that.
            Object movesCollection = tryCallObject(active, new String[]{"getMoves","getBattleMoves","getMoveset","getMovesList","getMoveSet"});
            if (movesCollection != null) {
                Iterable<?> iter = iterableFrom(movesCollection);
                if (iter != null) {
                    for (Object mobj : iter) {
                        String moveName = tryCallString(mobj,new String[]{"getName","getMoveName","getMove","getId"});
                        String moveType = tryCallString(mobj,new String[]{"getType","getMoveType","getElementType"});
                        double eff = effectivenessAgainst(actualTypes, moveType == null ? "" : moveType);
                        moves.add(new MoveInfo(moveName == null ? "" : moveName, eff));
                    }
                }
            }
            return new BattleInfo(enemyName == null ? "" : enemyName, actualTypes == null ? Collections.emptyList() : actualTypes, moves);
        } catch (Throwable t) {
            return null;
        }
    }
    
    /**
     * Gets actual types accounting for Terastallization and Mega Evolution
     */
    private List<String> getActualTypes(String pokemonName, List<String> baseTypes) {
        // Overrides are looked up by name, so with no name the base types come back unchanged.
        if (pokemonName == null || pokemonName.isEmpty()) {
            return baseTypes;
        }
        
        try {
            // Check for Terastallization first
            String teraType = BattleMessageSubscriber.getTeraType(pokemonName);
            // Tera is checked before Mega, so a Pokémon with both recorded shows only its single
            // Tera type.
            if (teraType != null && !teraType.isEmpty()) {
                // When Terastallized, replace all types with the Tera type
                return Collections.singletonList(teraType);
            }
            
            // Check for Mega Evolution
            List<String> megaTypes = BattleMessageSubscriber.getMegaTypes(pokemonName);
            if (megaTypes != null && !megaTypes.isEmpty()) {
                return megaTypes;
            }
        } catch (Throwable e) {
            // If we can't get override types, fall back to base types
        }
        
        return baseTypes;
    }

    private Object tryCallObject(Object target, String[] names) {
        for (String n : names) {
            try {
                Method m = target.getClass().getMethod(n);
                return m.invoke(target);
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Converts the getter's result with toString; null stays null.
     */
    private String tryCallString(Object target, String[] names) {
        Object o = tryCallObject(target, names);
        if (o == null) return null;
        return o.toString();
    }

    /**
     * A null result gives an empty list, and a single value that cannot be iterated gives a
     * one-element list. Null elements in a collection become empty strings.
     */
    private List<String> tryCallStringList(Object target, String[] names) {
        Object o = tryCallObject(target, names);
        if (o == null) return Collections.emptyList();
        Iterable<?> iter = iterableFrom(o);
        if (iter == null) {
            return Collections.singletonList(o.toString());
        }
        List<String> out = new ArrayList<>();
        for (Object e : iter) {
            out.add(e == null ? "" : e.toString());
        }
        return out;
    }

    /**
     * Input must be non-null. Arrays, including primitive arrays boxed by Array.get, are copied
     * into a new list. Any other value gives null so callers can treat it as a single value.
     */
    private Iterable<?> iterableFrom(Object o) {
        if (o instanceof Iterable) return (Iterable<?>) o;
        if (o.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            int len = Array.getLength(o);
            for (int i=0;i<len;i++) list.add(Array.get(o,i));
            return list;
        }
        return null;
    }

    // --- эффективность по полной таблице типов TypeChart (на уровне типов).
    public static double effectivenessAgainst(List<String> defenderTypes, String moveType) {
        // With no defender types known, the move counts as neutral.
        if (defenderTypes == null || defenderTypes.isEmpty()) return 1.0;
        double mult = 1.0;
        // Only the attack type is lower-cased. The result is the product over the defender types,
        // so multipliers of 2.0 and 0.5 give 1.0, and any 0.0 makes the whole product 0.0.
        String atk = moveType == null ? "" : moveType.toLowerCase();
        for (String def : defenderTypes) {
            mult *= TypeChart.getEffectivenessAgainstTypes(atk, def, null);
        }
        return mult;
    }
}
