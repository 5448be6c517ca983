// Stand-in for Cobblemon's MoveActionResponse: the player's answer "use this move".
package com.cobblemon.mod.common.battles;

public class MoveActionResponse {
    private final String moveName;

    public MoveActionResponse(String moveName) {
        this.moveName = moveName;
    }

    public String getMoveName() {
        return moveName;
    }

    @Override
    public String toString() {
        return "move " + moveName;
    }
}
