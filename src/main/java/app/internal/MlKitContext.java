/*
 * Holds a single static instance and resolves components through its ComponentRuntime; getInstance
 * fails with IllegalStateException until the static field is set.
 */
package app.internal;

import com.google.android.gms.common.internal.Preconditions;

import com.google.firebase.components.ComponentRuntime;

public final class MlKitContext {
    public static final Object lock = new Object();

    public ComponentRuntime components;

    public static MlKitContext getInstance() {
        synchronized (lock) {
            Preconditions.checkState(
                    instance != null, "MlKitContext has not been initialized");
            MlKitContext instance = MlKitContext.instance;
            Preconditions.checkNotNull(instance);
            return instance;
        }
    }

    public final Object get(Class clazz) {
        // An object no longer held in the static field rejects lookups, even if its runtime is
        // still set.
        Preconditions.checkState(
                this == instance, "MlKitContext has been deleted");
        Preconditions.checkNotNull(components);
        return components.get(clazz);
    }

    public static MlKitContext instance;
}
