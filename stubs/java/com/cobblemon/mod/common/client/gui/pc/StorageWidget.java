// Stand-in for Cobblemon's StorageWidget: the PC's box view (which box is shown) and its slot drawing.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.api.storage.party.PartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_327;
import net.minecraft.class_332;

public class StorageWidget {
    public static final int COLUMNS = 6;
    public static final int ROWS = 5;
    public static final int SLOT_SIZE = 22;
    public static final float SLOT_STEP = 27.7f;
    public static final int PARTY_SLOT_SIZE = 25;
    /** Party slot offsets from the party origin: two columns, the right one 8 px lower. */
    private static final int[][] PARTY_OFFSETS = { {0, 0}, {31, 8}, {0, 31}, {31, 39}, {0, 62}, {31, 70} };

    private final ClientPC pc;
    private final ClientParty party;
    private int box = 0;

    public StorageWidget(ClientPC pc, ClientParty party) {
        this.pc = pc;
        this.party = party;
    }

    public int getBox() {
        return box;
    }

    /** Shows another box; numbers outside 0-29 wrap around. */
    public void setBox(int box) {
        this.box = Math.floorMod(box, PCStore.BOXES);
    }

    /** Top-left corner {x, y} of a box slot (0-29) on a screen of this scaled size. */
    public static int[] boxSlotPosition(int slot, int screenWidth, int screenHeight) {
        int startX = screenWidth / 2 - (int) (COLUMNS * SLOT_STEP) / 2 + 2;
        int startY = screenHeight / 2 - 62;
        return new int[] { startX + (int) ((slot % COLUMNS) * SLOT_STEP), startY + (int) ((slot / COLUMNS) * SLOT_STEP) };
    }

    /** Top-left corner {x, y} of a party slot (0-5) on a screen of this scaled size. */
    public static int[] partySlotPosition(int slot, int screenWidth, int screenHeight) {
        int startX = screenWidth / 2 + 104;
        int startY = screenHeight / 2 - 67;
        return new int[] { startX + PARTY_OFFSETS[slot][0], startY + PARTY_OFFSETS[slot][1] };
    }

    /** Draws the box title, the 30 slots of the shown box and the 6 party slots, each with its Pokemon's name. */
    public void draw(class_332 ctx, class_327 font, int screenWidth, int screenHeight) {
        String title = "Box " + (box + 1);
        ctx.method_51433(font, title, screenWidth / 2 - font.method_1727(title) / 2, screenHeight / 2 - 88, 0xFFFFFFFF, true);
        ctx.method_51433(font, "<", screenWidth / 2 - 56, screenHeight / 2 - 88, 0xFFFFFFFF, true);
        ctx.method_51433(font, ">", screenWidth / 2 + 46, screenHeight / 2 - 88, 0xFFFFFFFF, true);
        for (int slot = 0; slot < COLUMNS * ROWS; slot++) {
            int[] p = boxSlotPosition(slot, screenWidth, screenHeight);
            drawSlot(ctx, font, p[0], p[1], SLOT_SIZE, pc.get(new PCPosition(box, slot)));
        }
        for (int slot = 0; slot < PartyStore.SLOTS; slot++) {
            int[] p = partySlotPosition(slot, screenWidth, screenHeight);
            drawSlot(ctx, font, p[0], p[1], PARTY_SLOT_SIZE, party.get(slot));
        }
    }

    private static void drawSlot(class_332 ctx, class_327 font, int x, int y, int size, Pokemon pokemon) {
        ctx.method_25294(x, y, x + size, y + size, 0xFF303040);
        if (pokemon != null) {
            ctx.method_51433(font, label(pokemon), x + 1, y + size / 2 - 4, 0xFFFFFFFF, true);
        }
    }

    /** The text a slot shows for its Pokemon. */
    private static String label(Pokemon pokemon) {
        return pokemon.getSpecies().getName();
    }
}
