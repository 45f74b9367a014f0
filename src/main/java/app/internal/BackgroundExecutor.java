/*
 * Lazily creates one process-wide handler thread and keeps a handler bound to its looper; submit
 * does not use that thread but hands work to ML Kit's shared executor.
 */
package app.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.internal.mlkit_common.zza;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.sdkinternal.MLTaskExecutor;

import java.util.concurrent.Callable;

public final class BackgroundExecutor {
    public final Handler handler;

    public BackgroundExecutor(Looper looper) {
        this.handler = new zza(looper);
    }

    public static final Object lock = new Object();
    public static BackgroundExecutor instance;

    public static BackgroundExecutor getInstance() {
        // Holding the lock means concurrent first calls create only one thread and one instance.
        synchronized (lock) {
            if (instance == null) {
                HandlerThread handlerThread = new HandlerThread("MLHandler", 9);
                handlerThread.start();
                // getLooper waits until the started thread has prepared its looper, which is why
                // start is called first.
                Looper looper = handlerThread.getLooper();

                instance = new BackgroundExecutor(looper);
            }
            return instance;
        }
    }

    /**
     * Runs on the shared executor, not on this instance's handler thread. The returned task is
     * completed by ML Kit's MLTaskExecutor.scheduleCallable.
     */
    public static Task submit(Callable task) {
        return MLTaskExecutor.getInstance().scheduleCallable(task);
    }
}
