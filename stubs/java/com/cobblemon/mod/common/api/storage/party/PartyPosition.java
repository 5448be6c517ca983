// Stand-in for Cobblemon's PartyPosition: a slot in the party (0-5).
package com.cobblemon.mod.common.api.storage.party;

public class PartyPosition {
    private final int slot;

    public PartyPosition(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PartyPosition p && p.slot == slot;
    }

    @Override
    public int hashCode() {
        return slot;
    }

    @Override
    public String toString() {
        return "PartyPosition(slot=" + slot + ")";
    }
}
