// Stand-in for Cobblemon's ForfeitConfirmationSelection: Run asks "Forfeit the battle?" first; Yes forfeits, No goes back.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import java.util.List;

import com.cobblemon.mod.common.battles.ForfeitActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;
import com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket;

import net.minecraft.class_2561;
import net.minecraft.class_332;

public class ForfeitConfirmationSelection extends BattleActionSelection {
    private final List<BattleOptionTile> tiles;

    public ForfeitConfirmationSelection(BattleGUI battleGUI) {
        super(battleGUI);
        int y = battleGUI.field_22790 - BattleGUI.OPTION_VERTICAL_OFFSET;
        int noX = BattleGUI.OPTION_ROOT_X + BattleGUI.OPTION_HORIZONTAL_SPACING + BattleOptionTile.OPTION_WIDTH;
        tiles = List.of(
                new BattleOptionTile(battleGUI, BattleGUI.OPTION_ROOT_X, y, class_2561.method_43471("cobblemon.ui.battle.forfeit_confirm"), 0xFFC03028, ForfeitConfirmationSelection::forfeit),
                new BattleOptionTile(battleGUI, noX, y, class_2561.method_43471("cobblemon.ui.battle.back"), 0xFF606060, () -> battleGUI.changeActionSelection(null)));
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        for (BattleOptionTile tile : tiles) {
            tile.render(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        for (BattleOptionTile tile : tiles) {
            if (tile.mousePrimaryClicked(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    /** Asks the server to end the battle with the player's side losing. */
    private static void forfeit() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) {
            new BattleSelectActionsPacket(battle.getBattleId(), List.of(new ForfeitActionResponse())).sendToServer();
        }
    }
}
