// Stand-in for Cobblemon's PCGUI: the PC screen showing one box of the client's PC and the party.
package com.cobblemon.mod.common.client.gui.pc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.storage.StorageSync;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class PCGUI extends class_437 {
    private final ClientPC pc;
    private final ClientParty party;
    private final StorageWidget storageWidget;
    /** Key codes that reached this screen and were not taken by anything before it (in order). */
    public final List<Integer> keysReceived = new ArrayList<>();

    public PCGUI(ClientPC pc, ClientParty party) {
        super(class_2561.method_43470("PC"));
        this.pc = pc;
        this.party = party;
        this.storageWidget = new StorageWidget(pc, party);
    }

    /**
     * Opens the PC for the client's player, as the server does: sends the player's PC and party to the client,
     * then shows the PC screen.
     */
    public static PCGUI open() {
        UUID playerId = StorageSync.clientPlayerId();
        if (playerId == null) {
            throw new IllegalStateException("no client player to open the PC for");
        }
        StorageSync.stateOf(playerId).run();
        PCGUI gui = new PCGUI(ClientStorageManager.pc, ClientStorageManager.party);
        class_310.method_1551().method_1507(gui);
        return gui;
    }

    public ClientPC getPc() {
        return pc;
    }

    public ClientParty getParty() {
        return party;
    }

    public StorageWidget getStorageWidget() {
        return storageWidget;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        storageWidget.draw(ctx, field_22793, field_22789, field_22790);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        keysReceived.add(keyCode);
        return false;
    }
}
