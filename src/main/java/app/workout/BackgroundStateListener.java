/*
 * Passes a background-state change to the d_2 listeners of each g_2 in g_2.k whose e flag is set.
 * It holds the g_2.j lock throughout and loops over a copy of k's values.
 */
package app.workout;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.workout.d_2;
import app.workout.g_2;

public final class BackgroundStateListener implements l3.b_2 {

    public static final AtomicReference listenerHolder = new AtomicReference();

    @Override
    public final void a(boolean inBackground) {
        synchronized (g_2.j) {
            for (g_2 app : new ArrayList<g_2>(g_2.k.values())) {
                if (app.e.get()) {
                    Log.d("FirebaseApp", "Notifying background state change listeners.");
                    for (d_2 listener : (CopyOnWriteArrayList<d_2>) app.i) {
                        g_2 owner = listener.a;
                        // A move into the background does nothing; leaving it calls b() on the
                        // object held in the owner's h.
                        if (!inBackground) {
                            ((b6.d_2) owner.h.get()).b();
                        }
                    }
                }
            }
        }
    }
}
