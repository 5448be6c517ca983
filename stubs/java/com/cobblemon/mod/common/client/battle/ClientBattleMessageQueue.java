// Stand-in for Cobblemon's ClientBattleMessageQueue: the battle log lines; subscribers get every line, queued ones first.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.class_5481;

public class ClientBattleMessageQueue {
    private final List<class_5481> messages = new ArrayList<>();
    private final List<Function1<class_5481, Unit>> subscribers = new ArrayList<>();

    /** Adds wrapped lines (the List.addAll(Collection) call here is what the mod's mixins rewrite). */
    public void add(Iterable<class_5481> lines) {
        List<class_5481> batch = new ArrayList<>();
        for (class_5481 line : lines) {
            batch.add(line);
        }
        int start = messages.size();
        messages.addAll(batch);
        List<class_5481> added = new ArrayList<>(messages.subList(start, messages.size()));
        for (Function1<class_5481, Unit> subscriber : new ArrayList<>(subscribers)) {
            for (class_5481 line : added) {
                subscriber.invoke(line);
            }
        }
    }

    /** Hands the subscriber every queued line now, then each line added later. */
    public void subscribe(Function1<class_5481, Unit> subscriber) {
        for (class_5481 line : new ArrayList<>(messages)) {
            subscriber.invoke(line);
        }
        subscribers.add(subscriber);
    }

    /** The lines so far (read-only). */
    public List<class_5481> getMessages() {
        return Collections.unmodifiableList(messages);
    }
}
