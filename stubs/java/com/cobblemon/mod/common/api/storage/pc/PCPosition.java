// Stand-in for Cobblemon's PCPosition: a box number and a slot in that box (0-based).
package com.cobblemon.mod.common.api.storage.pc;

public class PCPosition {
    private final int box;
    private final int slot;

    public PCPosition(int box, int slot) {
        this.box = box;
        this.slot = slot;
    }

    public int getBox() {
        return box;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PCPosition p && p.box == box && p.slot == slot;
    }

    @Override
    public int hashCode() {
        return box * 31 + slot;
    }

    @Override
    public String toString() {
        return "PCPosition(box=" + box + ", slot=" + slot + ")";
    }
}
