// Stand-in for Cobblemon's BattleMoveSelection: the active Pokémon's moves as a 2x2 grid of move tiles; a click picks one.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class BattleMoveSelection extends BattleActionSelection {
    public static final int MOVE_WIDTH = 92;
    public static final int MOVE_HEIGHT = 24;

    private final List<MoveTile> moveTiles = new ArrayList<>();

    /** One tile per move of the battle's pending request (at most 4): 0 and 1 the top row, 2 and 3 the bottom row. */
    public BattleMoveSelection(BattleGUI battleGUI) {
        super(battleGUI);
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        SingleActionRequest request = battle == null ? null : battle.getFirstUnansweredRequest();
        List<InBattleMove> moves = request == null ? List.of() : request.getMoves();
        for (int i = 0; i < Math.min(4, moves.size()); i++) {
            float x = 20 + (i % 2 == 1 ? 13 + MOVE_WIDTH : 0);
            float y = battleGUI.field_22790 - 84 + (i > 1 ? MOVE_HEIGHT + 5 : 0);
            moveTiles.add(new MoveTile(this, moves.get(i), x, y));
        }
    }

    public List<MoveTile> getMoveTiles() {
        return moveTiles;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        for (MoveTile tile : moveTiles) {
            tile.render(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        for (MoveTile tile : List.copyOf(moveTiles)) {
            if (tile.mousePrimaryClicked(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    /** One move: its template, its PP and its place. */
    public static class MoveTile {
        public final BattleMoveSelection moveSelection;
        public InBattleMove move;
        public MoveTemplate moveTemplate;
        private final float x;
        private final float y;

        public MoveTile(BattleMoveSelection moveSelection, InBattleMove move, float x, float y) {
            this.moveSelection = moveSelection;
            this.move = move;
            this.moveTemplate = move.getTemplate();
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + MOVE_WIDTH && mouseY >= y && mouseY < y + MOVE_HEIGHT;
        }

        /** The tile in the move type's colour, with the move's name and PP. */
        public void render(class_332 context, int mouseX, int mouseY, float delta) {
            BattleGUI gui = moveSelection.battleGUI;
            int x = (int) this.x;
            int y = (int) this.y;
            class_327 font = class_310.method_1551().field_1772;
            int fill = 0xFF000000 | moveTemplate.getElementalType().getHue();
            context.method_25294(x, y, x + MOVE_WIDTH, y + MOVE_HEIGHT, gui.fade(isHovered(mouseX, mouseY) ? 0xFFFFFFFF : 0xFF202020));
            context.method_25294(x + 1, y + 1, x + MOVE_WIDTH - 1, y + MOVE_HEIGHT - 1, gui.fade(fill));
            class_2561 name = moveTemplate.getDisplayName() != null ? moveTemplate.getDisplayName()
                    : class_2561.method_43470(moveTemplate.getName());
            context.method_51439(font, name, x + 4, y + 3, gui.fade(0xFFFFFFFF), true);
            context.method_51433(font, move.getPp() + "/" + move.getMaxpp(), x + 4, y + 3 + font.field_2000,
                    gui.fade(move.getPp() > 0 ? 0xFFFFFFFF : 0xFFFF5555), true);
        }

        /** A click on the tile uses the move (if it has PP): it is sent to the server and the screen goes back to the general actions. */
        public boolean mousePrimaryClicked(double mouseX, double mouseY) {
            if (!isHovered(mouseX, mouseY)) {
                return false;
            }
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            if (battle == null || move.getPp() <= 0) {
                return true;
            }
            // This stub sends the chosen move straight to the server. Cobblemon instead records it
            // as the answer to the pending action request, and the packet goes out once all
            // requests are answered.
            new BattleSelectActionsPacket(battle.getBattleId(), List.of(new MoveActionResponse(moveTemplate.getName()))).sendToServer();
            moveSelection.battleGUI.changeActionSelection(null);
            return true;
        }
    }
}
