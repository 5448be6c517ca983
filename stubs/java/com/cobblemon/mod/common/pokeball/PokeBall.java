// Stand-in for Cobblemon's PokeBall: a ball by name, e.g. "poke_ball"; its 2D model id is cobblemon:<name>.
package com.cobblemon.mod.common.pokeball;

import net.minecraft.class_2960;

public class PokeBall {
    private final String name;

    public PokeBall(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public class_2960 getModel2d() {
        return class_2960.method_60655("cobblemon", name);
    }
}
