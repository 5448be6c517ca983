// Stand-in for Cobblemon's BattleMessage: one Showdown protocol line, e.g. "|-heal|p1a: <uuid>|50/100|[from] revive".
package com.cobblemon.mod.common.api.battles.interpreter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BattleMessage {
    private final String rawMessage;
    private final List<String> arguments = new ArrayList<>();

    /**
     * A line starting with '|' is "|id|arg0|arg1|..."; any other line is "arg0|arg1|..." (no id).
     */
    public BattleMessage(String rawMessage) {
        this.rawMessage = rawMessage;
        List<String> parts = Arrays.asList(rawMessage.split("\\|", -1));
        arguments.addAll(rawMessage.startsWith("|") ? parts.subList(Math.min(2, parts.size()), parts.size()) : parts);
    }

    public String getRawMessage() {
        return rawMessage;
    }

    /** The index-th argument after the id, or null if there is none. */
    public String argumentAt(int index) {
        return index >= 0 && index < arguments.size() ? arguments.get(index) : null;
    }

    @Override
    public String toString() {
        return rawMessage;
    }
}
