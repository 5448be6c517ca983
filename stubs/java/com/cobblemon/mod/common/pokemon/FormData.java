// Stand-in for Cobblemon's FormData: a named form of a species with its one or two types.
package com.cobblemon.mod.common.pokemon;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.api.types.ElementalType;

public class FormData {
    private final String name;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;

    /** secondaryType may be null. */
    public FormData(String name, ElementalType primaryType, ElementalType secondaryType) {
        this.name = name;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
    }

    public String getName() {
        return name;
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    /** Null for a single-type form. */
    public ElementalType getSecondaryType() {
        return secondaryType;
    }

    public Iterable<ElementalType> getTypes() {
        List<ElementalType> types = new ArrayList<>();
        types.add(primaryType);
        if (secondaryType != null) {
            types.add(secondaryType);
        }
        return types;
    }

    @Override
    public String toString() {
        return name;
    }
}
