// Stand-in for Cobblemon's Species: name, base HP and forms (the first is the standard form with the species' types).
package com.cobblemon.mod.common.pokemon;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.api.types.ElementalType;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class Species {
    private final String name;
    private final int baseHp;
    private final List<FormData> forms = new ArrayList<>();

    /** secondaryType may be null. The standard form is named "Normal". */
    public Species(String name, int baseHp, ElementalType primaryType, ElementalType secondaryType) {
        this.name = name;
        this.baseHp = baseHp;
        forms.add(new FormData("Normal", primaryType, secondaryType));
    }

    /** e.g. "Pikachu". */
    public String getName() {
        return name;
    }

    public class_5250 getTranslatedName() {
        return class_2561.method_43470(name);
    }

    public int getBaseHp() {
        return baseHp;
    }

    /** Every form, the standard one first; add more forms to this list. */
    public List<FormData> getForms() {
        return forms;
    }

    public FormData getStandardForm() {
        return forms.get(0);
    }

    /** The standard form's types. */
    public Iterable<ElementalType> getTypes() {
        return getStandardForm().getTypes();
    }

    @Override
    public String toString() {
        return name;
    }
}
