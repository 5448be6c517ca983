// Stand-in for Cobblemon's MoveTemplate: a move's id, type, category, power and accuracy (the real one keeps effect chances
// only as an array, effectChances, which the mod does not read).
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;

import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class MoveTemplate {
    private final String name;
    private final ElementalType elementalType;
    private final DamageCategory damageCategory;
    private final double power;
    private final double accuracy;

    /** name: lower-case id such as "thunderbolt"; accuracy <= 0: never misses. */
    public MoveTemplate(String name, ElementalType elementalType, DamageCategory damageCategory, double power,
            double accuracy) {
        this.name = name;
        this.elementalType = elementalType;
        this.damageCategory = damageCategory;
        this.power = power;
        this.accuracy = accuracy;
    }

    public String getName() {
        return name;
    }

    /** Translated name (cobblemon.move.<name>), or null when the language files have none. */
    public class_5250 getDisplayName() {
        return translated("cobblemon.move." + name);
    }

    /** Translated description (cobblemon.move.<name>.desc), or null when the language files have none. */
    public class_5250 getDescription() {
        return translated("cobblemon.move." + name + ".desc");
    }

    public ElementalType getElementalType() {
        return elementalType;
    }

    public DamageCategory getDamageCategory() {
        return damageCategory;
    }

    public double getPower() {
        return power;
    }

    public double getAccuracy() {
        return accuracy;
    }

    private static class_5250 translated(String key) {
        // An untranslated key gives null in this stub, unlike Cobblemon, where getDisplayName and
        // getDescription always return translatable text.
        return class_2477.getInstance().get(key).equals(key) ? null : class_2561.method_43471(key);
    }

    @Override
    public String toString() {
        return name;
    }
}
