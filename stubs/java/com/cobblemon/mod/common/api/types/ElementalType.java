// Stand-in for Cobblemon's ElementalType: a Pokémon type with its name, colour and column in the types sheet.
package com.cobblemon.mod.common.api.types;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class ElementalType {
    private final String name;
    private final int hue;
    private final int textureXMultiplier;

    public ElementalType(String name, int hue, int textureXMultiplier) {
        this.name = name;
        this.hue = hue;
        this.textureXMultiplier = textureXMultiplier;
    }

    /** Lower-case id, e.g. "fire". */
    public String getName() {
        return name;
    }

    /** RGB colour of the type. */
    public int getHue() {
        return hue;
    }

    /** Column of this type's icon in cobblemon:textures/gui/types.png. */
    public int getTextureXMultiplier() {
        return textureXMultiplier;
    }

    public class_5250 getDisplayName() {
        return class_2561.method_43471("cobblemon.type." + name);
    }

    @Override
    public String toString() {
        return name;
    }
}
