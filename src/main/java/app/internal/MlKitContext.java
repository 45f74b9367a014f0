package app.internal;

import app.callbacks.EdgeToEdgeHelper;

import components.ComponentRegistry;

public final class MlKitContext {
    public static final Object lock = new Object();

    public ComponentRegistry components;

    /**
     * Fails with the given message unless an instance has already been assigned.
     */
    public static MlKitContext getInstance() {
        synchronized (lock) {
            EdgeToEdgeHelper.checkState(
                    "MlKitContext has not been initialized", instance != null);
            MlKitContext instance = MlKitContext.instance;
            EdgeToEdgeHelper.checkNotNull(instance);
            return instance;
        }
    }

    /**
     * Fails once this object is no longer the current instance.
     */
    public final Object get(Class clazz) {
        EdgeToEdgeHelper.checkState(
                "MlKitContext has been deleted", this == instance);
        EdgeToEdgeHelper.checkNotNull(components);
        return components.get(clazz);
    }

    public static MlKitContext instance;
}
