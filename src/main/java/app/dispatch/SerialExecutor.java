/*
 * Runs submitted tasks one at a time, in submission order, on a wrapped executor. execute wraps
 * each command in an ActionTask that runs it and then, in a finally block, calls scheduleNext. So
 * the next queued task reaches the executor only after the previous one ends, even if it throws.
 * The active field is non-null while a task is handed off and not yet finished, and all queue and
 * active access happens under lock.
 */
package app.dispatch;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    public final int mode;
    /**
     * Task last handed to the executor, or null when the queue ran empty.
     */
    public Runnable active;
    public final Object lock;
    public final Executor executor;
    public final ArrayDeque queue;

    public SerialExecutor(Executor executor) {
        this.mode = 0;
        this.lock = new Object();
        this.queue = new ArrayDeque();
        this.executor = executor;
    }

    /** Hands the next queued task, if any, to the wrapped executor. */
    public final void scheduleNext() {
        synchronized (this.lock) {
            Runnable runnable = (Runnable) this.queue.poll();
            // On an empty queue poll gives null, which clears active so the next execute starts
            // its task at once.
            this.active = runnable;
            if (runnable != null) {
                this.executor.execute(runnable);
            }
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                synchronized (this.lock) {
                    // Mode 0 wraps with ActionTask type 0; other modes null-check the command and
                    // use type 7, and both run the command then scheduleNext.
                    this.queue.add(new ActionTask(0, this, runnable));
                    if (this.active == null) {
                        scheduleNext();
                    }
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(runnable, "command");
                synchronized (this.lock) {
                    this.queue.offer(new ActionTask(this, runnable));
                    if (this.active == null) {
                        scheduleNext();
                    }
                }
                return;
        }
    }
}
