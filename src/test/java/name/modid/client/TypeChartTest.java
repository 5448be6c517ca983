/*
 * Checks TypeChart.getEffectivenessAgainstTypes, the multiplier of an attack type against one or
 * two defending types, matched regardless of case. Any immunity gives 0, and the two factors
 * multiply: ice against dragon and flying is 2 × 2 = 4.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TypeChartTest {

    @Test
    void effectivenessCoversImmunityResistanceAndDualTypes() {
        assertEquals(0.0f, TypeChart.getEffectivenessAgainstTypes("Electric", "Ground", null));
        assertEquals(0.0f, TypeChart.getEffectivenessAgainstTypes("normal", "water", "ghost"));
        assertEquals(0.5f, TypeChart.getEffectivenessAgainstTypes("fire", "water", ""));
        assertEquals(2.0f, TypeChart.getEffectivenessAgainstTypes("electric", "water", null));
        assertEquals(4.0f, TypeChart.getEffectivenessAgainstTypes("ice", "dragon", "flying"));
        assertEquals(0.25f, TypeChart.getEffectivenessAgainstTypes("grass", "fire", "flying"));
        assertEquals(1.0f, TypeChart.getEffectivenessAgainstTypes("fighting", "flying", "steel"));
        // A null or unknown attack type gives 1.0, as a null or empty second type adds no factor.
        assertEquals(1.0f, TypeChart.getEffectivenessAgainstTypes(null, "water", null));
        assertEquals(1.0f, TypeChart.getEffectivenessAgainstTypes("unknown", "water", null));
    }
}
