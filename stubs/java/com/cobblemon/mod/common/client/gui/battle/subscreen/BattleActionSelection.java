// Stand-in for Cobblemon's BattleActionSelection: one page of the battle screen (general actions, moves).
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import net.minecraft.class_332;

public abstract class BattleActionSelection {
    protected final BattleGUI battleGUI;

    protected BattleActionSelection(BattleGUI battleGUI) {
        this.battleGUI = battleGUI;
    }

    public abstract void render(class_332 context, int mouseX, int mouseY, float delta);

    /** A left click at (mouseX, mouseY); true if a tile took it. */
    public abstract boolean mousePrimaryClicked(double mouseX, double mouseY);
}
