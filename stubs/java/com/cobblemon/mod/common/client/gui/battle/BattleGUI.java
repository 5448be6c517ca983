// Stand-in for Cobblemon's BattleGUI: the battle screen; shows the current action selection and the battle log, routes clicks.
package com.cobblemon.mod.common.client.gui.battle;

import java.util.List;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class BattleGUI extends class_437 {
    /** Layout of the action tiles: left edge, distance of the top row's top from the screen's bottom, gaps. */
    public static final int OPTION_ROOT_X = 12;
    public static final int OPTION_VERTICAL_OFFSET = 85;
    public static final int OPTION_HORIZONTAL_SPACING = 3;
    public static final int OPTION_VERTICAL_SPACING = 3;
    /** Battle log lines shown. */
    private static final int LOG_LINES = 6;

    private float opacity = 1.0F;
    private BattleActionSelection currentActionSelection;
    private class_2561 notice;

    public BattleGUI() {
        super(class_2561.method_43471("cobblemon.ui.battle"));
    }

    /** Starts at the general actions (Fight, Bag, Switch, Run). */
    @Override
    protected void method_25426() {
        changeActionSelection(null);
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public BattleActionSelection getCurrentActionSelection() {
        return currentActionSelection;
    }

    /** Shows the given selection; null goes back to the general actions. */
    public void changeActionSelection(BattleActionSelection selection) {
        currentActionSelection = selection != null ? selection : new BattleGeneralActionSelection(this);
        notice = null;
    }

    /** A line shown above the action tiles (what Bag or Switch would open). */
    public void setNotice(class_2561 notice) {
        this.notice = notice;
    }

    /** A colour's alpha scaled by the screen's opacity. */
    public int fade(int argb) {
        int alpha = Math.round(((argb >>> 24) & 0xFF) * Math.max(0.0F, Math.min(1.0F, opacity)));
        return (alpha << 24) | (argb & 0xFFFFFF);
    }

    /** No dimmed background: the battle log at the bottom right, the notice, then the current selection's tiles. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) {
            List<class_5481> lines = battle.getMessages().getMessages();
            int first = Math.max(0, lines.size() - LOG_LINES);
            int x = field_22789 - 150;
            int y = field_22790 - OPTION_VERTICAL_OFFSET - LOG_LINES * field_22793.field_2000;
            for (int i = first; i < lines.size(); i++) {
                context.method_51433(field_22793, plain(lines.get(i)), x, y + (i - first) * field_22793.field_2000,
                        fade(0xFFFFFFFF), false);
            }
        }
        if (notice != null) {
            context.method_51439(field_22793, notice, OPTION_ROOT_X, field_22790 - OPTION_VERTICAL_OFFSET - 70,
                    fade(0xFFFFFF55), true);
        }
        if (currentActionSelection != null) {
            currentActionSelection.render(context, mouseX, mouseY, delta);
        }
    }

    /** A left click goes to the current selection's tiles. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return button == 0 && currentActionSelection != null && currentActionSelection.mousePrimaryClicked(mouseX, mouseY);
    }

    /** The battle goes on while the screen is open. */
    @Override
    public boolean method_25421() {
        return false;
    }

    private static String plain(class_5481 line) {
        StringBuilder sb = new StringBuilder();
        line.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }
}
