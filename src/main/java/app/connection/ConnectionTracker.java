/*
 * Process-wide singleton that wraps Context.bindService and unbindService and records each
 * ServiceConnection it binds in a concurrent map. When the intent names a component, bindSafely
 * first refuses a package in the stopped state. It then records the connection before binding and
 * removes it again if binding returns false or throws. unbindSafely unbinds a recorded connection,
 * removes it, and swallows the exceptions that unbinding may throw. Connections of type zzt never
 * enter the map and are bound and unbound directly.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import com.google.android.gms.common.internal.zzt;

import com.google.android.gms.common.wrappers.Wrappers;

public final class ConnectionTracker {
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed tracker.
     */
    public static volatile ConnectionTracker instance;
    public static final Object lock = new Object();
    /**
     * Raw map from each tracked connection to itself, which is why lookups are cast back to
     * ServiceConnection.
     */
    public final ConcurrentHashMap boundConnections = new ConcurrentHashMap();

    public static ConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) instance = new ConnectionTracker();
            }
        }
        ConnectionTracker tracker = instance;
        Preconditions.checkNotNull(tracker);
        return tracker;
    }

    public final void unbindSafely(Context context, ServiceConnection connection) {
        // Connections of type zzt are never tracked. They, and untracked connections, are unbound
        // directly.
        if (!(connection instanceof zzt) &&
                this.boundConnections.containsKey(connection)) {
            try {
                // The stored value is the connection that bindSafely put there, because it maps
                // each connection to itself.
                ServiceConnection registered = (ServiceConnection) this.boundConnections.get(connection);
                try {
                    context.unbindService(registered);
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                }
            } finally {
                // The finally block drops the entry even when unbinding throws something that is
                // not caught above, so a connection is never left tracked after an unbind attempt.
                this.boundConnections.remove(connection);
            }
        } else {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
            }
        }
    }

    public final boolean bindSafely(Context context, String iName, Intent intent, ServiceConnection connection, int flags, Executor executor) {
        ComponentName component = intent.getComponent(); //Information on the service to be bound
        if (component != null) {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                // A package that cannot be found is ignored here, and binding goes ahead so that
                // bindService reports the outcome.
                int appFlags = Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags;
                // Refuse to bind into a package that is in the stopped state
                if ((appFlags & 2097152) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (!(connection instanceof zzt)){
            // The entry is added before binding so that a failed or throwing bind can undo it. The
            // warning fires only when a different but equal object is already stored, not when the
            // same object is bound again.
            ServiceConnection prev = (ServiceConnection) this.boundConnections.putIfAbsent(connection, connection);
            if (prev != null && connection != prev) {
                Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", new Object[]{connection, iName, intent.getAction()}));
            }
            Executor executor2 = executor != null ? executor : null;
            boolean bind = true;
            try {
                if (Build.VERSION.SDK_INT < 29 || executor2 == null) {
                    bind = context.bindService(intent, connection, flags);
                } else { // API 29+ can bind with an executor
                    bind = context.bindService(intent, flags, executor2, connection);
                }
                if (!bind) {
                    // The two-argument remove deletes the entry only while it still maps to this
                    // connection, leaving any other equal entry alone.
                    this.boundConnections.remove(connection, connection);
                }
                return bind; //false if the bind was unsuccessful
            } catch (Throwable th) {
                this.boundConnections.remove(connection, connection);    // Forget the connection when binding throws
                throw th;
            }
        }
        // A zzt connection takes the same choice between the executor overload and the older one,
        // but is never recorded.
        Executor executor2 = executor != null ? executor : null;
        if (Build.VERSION.SDK_INT < 29 || executor2 == null) {
            return context.bindService(intent, connection, flags);
        }
        return context.bindService(intent, flags, executor2, connection);
    }
}
