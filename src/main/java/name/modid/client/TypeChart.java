/*
 * Computes type-effectiveness damage multipliers for a move against up to two defending types,
 * using a nested lookup table that the static block fills once when the class loads. Both public
 * lookups lowercase the type names and multiply one factor per defending type, each taken from
 * getTypeMultiplier. A missing attacker row or a missing defender entry counts as neutral (1.0).
 * getEffectivenessText turns the resulting product into a display label and returns null for
 * neutral, so callers can skip showing anything.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class TypeChart {

    /**
     * The outer key is the lowercase attacking type and the inner key is the lowercase defending
     * type. Only pairs whose multiplier differs from 1.0 are stored, so an absent pair means
     * neutral. The map is written only during class initialization and is read-only afterwards.
     */
    private static final Map<String, Map<String, Float>> TYPE_CHART = new HashMap<>();

    static {
        // Each row lists only the non-neutral matchups for one attacker. Repeating a pair later
        // would silently overwrite the earlier value, because addMatchup uses put.
        addMatchup("normal", "rock", 0.5f);
        addMatchup("normal", "ghost", 0.0f);
        addMatchup("normal", "steel", 0.5f);

        addMatchup("fire", "fire", 0.5f);
        addMatchup("fire", "water", 0.5f);
        addMatchup("fire", "grass", 2.0f);
        addMatchup("fire", "ice", 2.0f);
        addMatchup("fire", "bug", 2.0f);
        addMatchup("fire", "rock", 0.5f);
        addMatchup("fire", "dragon", 0.5f);
        addMatchup("fire", "steel", 2.0f);

        addMatchup("water", "fire", 2.0f);
        addMatchup("water", "water", 0.5f);
        addMatchup("water", "grass", 0.5f);
        addMatchup("water", "ground", 2.0f);
        addMatchup("water", "rock", 2.0f);
        addMatchup("water", "dragon", 0.5f);

        addMatchup("electric", "water", 2.0f);
        addMatchup("electric", "electric", 0.5f);
        addMatchup("electric", "grass", 0.5f);
        addMatchup("electric", "ground", 0.0f);
        addMatchup("electric", "flying", 2.0f);
        addMatchup("electric", "dragon", 0.5f);

        addMatchup("grass", "fire", 0.5f);
        addMatchup("grass", "water", 2.0f);
        addMatchup("grass", "grass", 0.5f);
        addMatchup("grass", "poison", 0.5f);
        addMatchup("grass", "ground", 2.0f);
        addMatchup("grass", "flying", 0.5f);
        addMatchup("grass", "bug", 0.5f);
        addMatchup("grass", "rock", 2.0f);
        addMatchup("grass", "dragon", 0.5f);
        addMatchup("grass", "steel", 0.5f);

        addMatchup("ice", "fire", 0.5f);
        addMatchup("ice", "water", 0.5f);
        addMatchup("ice", "grass", 2.0f);
        addMatchup("ice", "ice", 0.5f);
        addMatchup("ice", "ground", 2.0f);
        addMatchup("ice", "flying", 2.0f);
        addMatchup("ice", "dragon", 2.0f);
        addMatchup("ice", "steel", 0.5f);

        addMatchup("fighting", "normal", 2.0f);
        addMatchup("fighting", "ice", 2.0f);
        addMatchup("fighting", "poison", 0.5f);
        addMatchup("fighting", "flying", 0.5f);
        addMatchup("fighting", "psychic", 0.5f);
        addMatchup("fighting", "bug", 0.5f);
        addMatchup("fighting", "rock", 2.0f);
        addMatchup("fighting", "ghost", 0.0f);
        addMatchup("fighting", "dark", 2.0f);
        addMatchup("fighting", "steel", 2.0f);
        addMatchup("fighting", "fairy", 0.5f);

        addMatchup("poison", "grass", 2.0f);
        addMatchup("poison", "poison", 0.5f);
        addMatchup("poison", "ground", 0.5f);
        addMatchup("poison", "rock", 0.5f);
        addMatchup("poison", "ghost", 0.5f);
        addMatchup("poison", "steel", 0.0f);
        addMatchup("poison", "fairy", 2.0f);

        addMatchup("ground", "fire", 2.0f);
        addMatchup("ground", "electric", 2.0f);
        addMatchup("ground", "grass", 0.5f);
        addMatchup("ground", "poison", 2.0f);
        addMatchup("ground", "flying", 0.0f);
        addMatchup("ground", "bug", 0.5f);
        addMatchup("ground", "rock", 2.0f);
        addMatchup("ground", "steel", 2.0f);

        addMatchup("flying", "electric", 0.5f);
        addMatchup("flying", "grass", 2.0f);
        addMatchup("flying", "fighting", 2.0f);
        addMatchup("flying", "bug", 2.0f);
        addMatchup("flying", "rock", 0.5f);
        addMatchup("flying", "steel", 0.5f);

        addMatchup("psychic", "fighting", 2.0f);
        addMatchup("psychic", "poison", 2.0f);
        addMatchup("psychic", "psychic", 0.5f);
        addMatchup("psychic", "dark", 0.0f);
        addMatchup("psychic", "steel", 0.5f);

        addMatchup("bug", "fire", 0.5f);
        addMatchup("bug", "grass", 2.0f);
        addMatchup("bug", "fighting", 0.5f);
        addMatchup("bug", "poison", 0.5f);
        addMatchup("bug", "flying", 0.5f);
        addMatchup("bug", "psychic", 2.0f);
        addMatchup("bug", "ghost", 0.5f);
        addMatchup("bug", "dark", 2.0f);
        addMatchup("bug", "steel", 0.5f);
        addMatchup("bug", "fairy", 0.5f);

        addMatchup("rock", "fire", 2.0f);
        addMatchup("rock", "ice", 2.0f);
        addMatchup("rock", "fighting", 0.5f);
        addMatchup("rock", "ground", 0.5f);
        addMatchup("rock", "flying", 2.0f);
        addMatchup("rock", "bug", 2.0f);
        addMatchup("rock", "steel", 0.5f);

        addMatchup("ghost", "normal", 0.0f);
        addMatchup("ghost", "psychic", 2.0f);
        addMatchup("ghost", "ghost", 2.0f);
        addMatchup("ghost", "dark", 0.5f);

        addMatchup("dragon", "dragon", 2.0f);
        addMatchup("dragon", "steel", 0.5f);
        addMatchup("dragon", "fairy", 0.0f);

        addMatchup("dark", "fighting", 0.5f);
        addMatchup("dark", "psychic", 2.0f);
        addMatchup("dark", "ghost", 2.0f);
        addMatchup("dark", "dark", 0.5f);
        addMatchup("dark", "fairy", 0.5f);

        addMatchup("steel", "fire", 0.5f);
        addMatchup("steel", "water", 0.5f);
        addMatchup("steel", "electric", 0.5f);
        addMatchup("steel", "ice", 2.0f);
        addMatchup("steel", "rock", 2.0f);
        addMatchup("steel", "steel", 0.5f);
        addMatchup("steel", "fairy", 2.0f);

        addMatchup("fairy", "fire", 0.5f);
        addMatchup("fairy", "fighting", 2.0f);
        addMatchup("fairy", "poison", 0.5f);
        addMatchup("fairy", "dragon", 2.0f);
        addMatchup("fairy", "dark", 2.0f);
        addMatchup("fairy", "steel", 0.5f);
    }

    /**
     * Creates the attacker's inner map on first use. Keys are lowercased here because every lookup
     * also lowercases, so the capitalisation of type names never affects a match.
     */
    private static void addMatchup(String attacker, String defender, float multiplier) {
        TYPE_CHART.computeIfAbsent(attacker.toLowerCase(), k -> new HashMap<>()).put(defender.toLowerCase(), multiplier);
    }

    /**
     * A null move gives neutral 1.0. Each non-null defender type multiplies in its own factor and
     * a null slot is skipped, so a single-typed defender passes null as the second type. Example:
     * electric against water/flying gives 2.0 * 2.0 = 4.0, and ground against flying/anything
     * gives 0.0 because the zero absorbs the other factor.
     */
    public static float getEffectiveness(MoveTemplate move, ElementalType defenderType1, ElementalType defenderType2) {
        if (move == null) {
            return 1.0f;
        }

        String moveType = move.getElementalType().getName().toLowerCase();

        float multiplier = 1.0f;

        if (defenderType1 != null) {
            multiplier *= getTypeMultiplier(moveType, defenderType1.getName().toLowerCase());
        }

        if (defenderType2 != null) {
            multiplier *= getTypeMultiplier(moveType, defenderType2.getName().toLowerCase());
        }

        return multiplier;
    }

    /**
     * This string-based variant skips defender types that are null or empty, and returns 1.0 for a
     * null move type. Unknown names also fall through to 1.0. Example: "Fire" against "grass" and
     * "steel" gives 2.0 * 2.0 = 4.0, while "fire" against "water" and "" gives 0.5.
     */
    public static float getEffectivenessAgainstTypes(String moveType, String defenderType1, String defenderType2) {
        if (moveType == null) {
            return 1.0f;
        }

        float multiplier = 1.0f;

        if (defenderType1 != null && !defenderType1.isEmpty()) {
            multiplier *= getTypeMultiplier(moveType.toLowerCase(), defenderType1.toLowerCase());
        }

        if (defenderType2 != null && !defenderType2.isEmpty()) {
            multiplier *= getTypeMultiplier(moveType.toLowerCase(), defenderType2.toLowerCase());
        }

        return multiplier;
    }

    /**
     * Defaults to neutral in two steps: an attacking type with no row returns 1.0, and a defending
     * type missing from that row returns 1.0 as well.
     */
    private static float getTypeMultiplier(String attackType, String defendType) {
        Map<String, Float> matchups = TYPE_CHART.get(attackType);
        if (matchups == null) {
            return 1.0f;
        }
        return matchups.getOrDefault(defendType, 1.0f);
    }

    /**
     * The exact float comparisons are reliable because every table factor (0, 0.5, 1, 2) is
     * exactly representable. Products of two factors can therefore only be 0, 0.25, 0.5, 1, 2 or
     * 4. Any other value, such as 8.0 passed in by a caller, falls through to a plain label like
     * "x8.0".
     */
    public static String getEffectivenessText(float multiplier) {
        if (multiplier == 0.0f) {
            return "No Effect";
        } else if (multiplier == 0.25f) {
            return "x0.25 (Very Weak)";
        } else if (multiplier == 0.5f) {
            return "x0.5 (Not Effective)";
        } else if (multiplier == 1.0f) {
            // Neutral returns null rather than text, so callers must null-check the result before
            // displaying it.
            return null;
        } else if (multiplier == 2.0f) {
            return "x2 Super Effective!";
        } else if (multiplier == 4.0f) {
            return "x4 Super Effective!!";
        } else {
            return "x" + multiplier;
        }
    }
}
