/*
 * Handles a broadcast by calling d() on every g_2 in g_2.k while holding the g_2.j lock. It then
 * unregisters itself through the context it was built with.
 */
package app.workout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

import app.workout.g_2;

public final class UserUnlockReceiver extends BroadcastReceiver {

    public static final AtomicReference listenerHolder = new AtomicReference();
    public final Context context;

    public UserUnlockReceiver(Context context) {
        this.context = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        synchronized (g_2.j) {
            for (g_2 app : (Iterable<g_2>) (o.i_2) g_2.k.values()) {
                app.d();
            }
        }
        // After this, later broadcasts no longer reach this receiver.
        this.context.unregisterReceiver(this);
    }
}
