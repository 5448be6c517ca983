// Stand-in for Cobblemon's ForfeitActionResponse: the player's answer "forfeit the battle".
package com.cobblemon.mod.common.battles;

public class ForfeitActionResponse {
    public ForfeitActionResponse() {
    }

    @Override
    public String toString() {
        return "forfeit";
    }
}
