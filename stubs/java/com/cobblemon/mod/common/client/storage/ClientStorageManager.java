// Stand-in for Cobblemon's ClientStorageManager: holds the client's PC and party copies.
package com.cobblemon.mod.common.client.storage;

public final class ClientStorageManager {
    public static final ClientPC pc = new ClientPC();
    public static final ClientParty party = new ClientParty();

    private ClientStorageManager() {
    }
}
