// Stand-in for Cobblemon's ElementalTypes: the 18 types; get(name) is static here, as the mod calls it.
package com.cobblemon.mod.common.api.types;

import java.util.List;

public final class ElementalTypes {
    public static final ElementalType NORMAL = new ElementalType("normal", 0xA8A77A, 0);
    public static final ElementalType FIRE = new ElementalType("fire", 0xEE8130, 1);
    public static final ElementalType WATER = new ElementalType("water", 0x6390F0, 2);
    public static final ElementalType GRASS = new ElementalType("grass", 0x7AC74C, 3);
    public static final ElementalType ELECTRIC = new ElementalType("electric", 0xF7D02C, 4);
    public static final ElementalType ICE = new ElementalType("ice", 0x96D9D6, 5);
    public static final ElementalType FIGHTING = new ElementalType("fighting", 0xC22E28, 6);
    public static final ElementalType POISON = new ElementalType("poison", 0xA33EA1, 7);
    public static final ElementalType GROUND = new ElementalType("ground", 0xE2BF65, 8);
    public static final ElementalType FLYING = new ElementalType("flying", 0xA98FF3, 9);
    public static final ElementalType PSYCHIC = new ElementalType("psychic", 0xF95587, 10);
    public static final ElementalType BUG = new ElementalType("bug", 0xA6B91A, 11);
    public static final ElementalType ROCK = new ElementalType("rock", 0xB6A136, 12);
    public static final ElementalType GHOST = new ElementalType("ghost", 0x735797, 13);
    public static final ElementalType DRAGON = new ElementalType("dragon", 0x6F35FC, 14);
    public static final ElementalType DARK = new ElementalType("dark", 0x705746, 15);
    public static final ElementalType STEEL = new ElementalType("steel", 0xB7B7CE, 16);
    public static final ElementalType FAIRY = new ElementalType("fairy", 0xD685AD, 17);

    private static final List<ElementalType> ALL = List.of(NORMAL, FIRE, WATER, GRASS, ELECTRIC, ICE, FIGHTING, POISON,
            GROUND, FLYING, PSYCHIC, BUG, ROCK, GHOST, DRAGON, DARK, STEEL, FAIRY);

    private ElementalTypes() {
    }

    /** The type with this name (any case), or null. */
    public static ElementalType get(String name) {
        for (ElementalType type : ALL) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
