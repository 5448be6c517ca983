// Stand-in for Cobblemon's BattleGeneralActionSelection: Fight, Bag, Switch and Run in a 2x2 grid of option tiles.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5250;

public class BattleGeneralActionSelection extends BattleActionSelection {
    private final List<BattleOptionTile> tiles = new ArrayList<>();

    /** Tile of rank r sits at column r % 2, row r / 2 (0 Fight, 1 Bag top; 2 Switch, 3 Run bottom). */
    public BattleGeneralActionSelection(BattleGUI battleGUI) {
        super(battleGUI);
        add(0, "cobblemon.ui.battle.fight", 0xFFC03028, () -> battleGUI.changeActionSelection(new BattleMoveSelection(battleGUI)));
        // Bag only sets a notice in this stub; in Cobblemon it opens the bag's item selection.
        add(1, "cobblemon.ui.battle.bag", 0xFFE0A030, () -> battleGUI.setNotice(notAvailable("cobblemon.ui.battle.bag")));
        // Switch also only sets a notice here, where Cobblemon opens the choice of a Pokémon to
        // switch in.
        add(2, "cobblemon.ui.battle.switch", 0xFF3070C0, () -> battleGUI.setNotice(notAvailable("cobblemon.ui.battle.switch")));
        add(3, "cobblemon.ui.battle.run", 0xFF30A050, () -> battleGUI.changeActionSelection(new ForfeitConfirmationSelection(battleGUI)));
    }

    public List<BattleOptionTile> getTiles() {
        return tiles;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        for (BattleOptionTile tile : tiles) {
            tile.render(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        for (BattleOptionTile tile : List.copyOf(tiles)) {
            if (tile.mousePrimaryClicked(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    private void add(int rank, String key, int color, Runnable onClick) {
        int x = BattleGUI.OPTION_ROOT_X + (rank % 2 == 1 ? BattleGUI.OPTION_HORIZONTAL_SPACING + BattleOptionTile.OPTION_WIDTH : 0);
        int y = battleGUI.field_22790 - BattleGUI.OPTION_VERTICAL_OFFSET
                + (rank > 1 ? BattleOptionTile.OPTION_HEIGHT + BattleGUI.OPTION_VERTICAL_SPACING : 0);
        tiles.add(new BattleOptionTile(battleGUI, x, y, class_2561.method_43471(key), color, onClick));
    }

    private static class_5250 notAvailable(String key) {
        return class_2561.method_43469("cobblemon.ui.battle.not_available", class_2561.method_43471(key));
    }
}
