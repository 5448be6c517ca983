// Stand-in for Cobblemon's InBattleMove: a move of a battling Pokémon with its current and maximum PP.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.moves.MoveTemplate;

public class InBattleMove {
    private final MoveTemplate template;
    private int pp;
    private final int maxpp;

    public InBattleMove(MoveTemplate template, int pp, int maxpp) {
        this.template = template;
        this.pp = pp;
        this.maxpp = maxpp;
    }

    public MoveTemplate getTemplate() {
        return template;
    }

    public int getPp() {
        return pp;
    }

    public void setPp(int pp) {
        this.pp = pp;
    }

    public int getMaxpp() {
        return maxpp;
    }
}
