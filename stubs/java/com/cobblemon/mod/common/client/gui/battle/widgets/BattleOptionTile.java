// Stand-in for Cobblemon's BattleOptionTile: one labelled general-action tile (Fight, Bag, Switch, Run).
package com.cobblemon.mod.common.client.gui.battle.widgets;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

public class BattleOptionTile {
    public static final int OPTION_WIDTH = 90;
    public static final int OPTION_HEIGHT = 26;

    private final BattleGUI battleGUI;
    private final int x;
    private final int y;
    private final class_5250 text;
    private final int color;
    private final Runnable onClick;

    public BattleOptionTile(BattleGUI battleGUI, int x, int y, class_5250 text, int color, Runnable onClick) {
        this.battleGUI = battleGUI;
        this.x = x;
        this.y = y;
        this.text = text;
        this.color = color;
        this.onClick = onClick;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + OPTION_WIDTH && mouseY >= y && mouseY < y + OPTION_HEIGHT;
    }

    /** Runs the tile's action if the click is on it. */
    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        if (!isHovered(mouseX, mouseY)) {
            return false;
        }
        onClick.run();
        return true;
    }

    /** The tile in its colour (lighter when hovered) with its label centred. */
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        int fill = isHovered(mouseX, mouseY) ? lighter(color) : color;
        // The tile is a flat coloured rectangle in this stub, while Cobblemon's tile draws a
        // texture.
        context.method_25294(x, y, x + OPTION_WIDTH, y + OPTION_HEIGHT, battleGUI.fade(fill));
        String label = text.getString();
        context.method_51433(font, label, x + (OPTION_WIDTH - font.method_1727(label)) / 2, y + (OPTION_HEIGHT - font.field_2000) / 2 + 1,
                battleGUI.fade(0xFFFFFFFF), true);
    }

    private static int lighter(int argb) {
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 40);
        int g = Math.min(255, ((argb >> 8) & 0xFF) + 40);
        int b = Math.min(255, (argb & 0xFF) + 40);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
