package app.internal;

import android.os.HandlerThread;
import android.os.Looper;

import runners.CallableRunner;

import tasks.PendingTask;
import tasks.TaskSource;

import threading.MainHandler;

import java.util.concurrent.Callable;

public final class BackgroundExecutor {
    public final MainHandler handler;

    public BackgroundExecutor(Looper looper) {
        this.handler = new MainHandler(looper, 3);
    }

    public static final Object lock = new Object();
    public static BackgroundExecutor instance;

    /**
     * Creates the single instance lazily under the lock. The handler thread is started and its
     * looper taken only on that first call.
     */
    public static BackgroundExecutor getInstance() {
        synchronized (lock) {
            if (instance == null) {
                HandlerThread handlerThread = new HandlerThread("MLHandler", 9);
                handlerThread.start();
                Looper looper = handlerThread.getLooper();

                instance = new BackgroundExecutor(looper);
            }
            return instance;
        }
    }

    /**
     * Runs on the shared executor, not on this instance's handler thread. The returned task is
     * completed through `source`.
     */
    public static PendingTask submit(Callable task) {
        final TaskSource source = new TaskSource();
        SharedExecutor.INSTANCE.execute(new CallableRunner(4, task, source));
        return source.task;
    }
}
