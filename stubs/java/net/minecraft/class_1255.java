// Stand-in for Minecraft's class_1255 (ThreadExecutor): a queue of tasks run on the client's next tick.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class class_1255 implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** send: queue the task for the next tick. */
    public void method_18858(Runnable task) {
        tasks.add(task);
    }

    @Override
    public void execute(Runnable task) {
        method_18858(task);
    }

    /** Runs the tasks queued so far; tasks they queue wait for the next call. */
    protected void runTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
