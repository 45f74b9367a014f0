/*
 * Finds the initializer classes named in a metadata Bundle and creates each one once, dependencies
 * first. Discovery keeps every key whose value matches the androidx_startup string and whose class
 * implements Initializer, then passes each class to doInitialize. doInitialize caches each created
 * value per class and uses an in-progress set, fresh for each discovery, to detect cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import app.wear.pairing.ButtonFactory;

import com.talrino.nourish.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppInitializer {
    /**
     * Lazy singleton built with double-checked locking on LOCK; volatile makes the fully
     * constructed instance visible to other threads.
     */
    public static volatile AppInitializer instance;
    public static final Object LOCK = new Object();
    public final Context context;
    /**
     * Keeps classes across discovery calls, so a later discovery revisits earlier ones, which the
     * value cache then answers directly.
     */
    public final HashSet discoveredInitializers;
    public final HashMap initializedValues;

    public AppInitializer(Context context) {
        this.context = context.getApplicationContext();
        this.discoveredInitializers = new HashSet();
        this.initializedValues = new HashMap();
    }

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public final void discoverInitializers(Bundle bundle) {
        String string = this.context.getString(R.string.androidx_startup);
        // A null bundle initializes nothing. Keys with other values are skipped without loading; a
        // matching key naming a missing class ends discovery with a StartupException.
        if (bundle != null) {
            try {
                HashSet hashSet = new HashSet();
                Iterator<String> it = bundle.keySet().iterator();
                while (true) {
                    boolean z = false;
                    if (!it.hasNext()) {
                        break;
                    }
                    String next = it.next();
                    HashSet hashSet2 = this.discoveredInitializers;
                    if (string.equals(bundle.getString(next, null))) {
                        Class<?> cls = Class.forName(next);
                        Class<Initializer> cls2 = Initializer.class;
                        if (cls2.isAssignableFrom(cls)) {
                            z = true;
                        }
                        if (z) {
                            hashSet2.add(cls);
                        }
                    }
                }
                Iterator it2 = this.discoveredInitializers.iterator();
                while (it2.hasNext()) {
                    doInitialize((Class) it2.next(), hashSet);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    public final Object doInitialize(Class cls, HashSet hashSet) {
        Object obj;
        boolean isTraceEnabled = androidx.tracing.Trace.isEnabled();
        try {
            if (isTraceEnabled) {
                Trace.beginSection(cls.getSimpleName());
            }
            // A class already in progress means a dependency chain led back to it, as when A needs
            // B and B needs A. The IllegalStateException below is then wrapped in a
            // StartupException by each caller up the chain.
            if (!hashSet.contains(cls)) {
                HashMap hashMap = this.initializedValues;
                if (!hashMap.containsKey(cls)) {
                    hashSet.add(cls);
                    try {
                        Initializer initializer = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                        List dependencies = initializer.dependencies();
                        if (!dependencies.isEmpty()) {
                            Iterator it = dependencies.iterator();
                            while (it.hasNext()) {
                                Class cls2 = (Class) it.next();
                                // Dependencies already cached are skipped; the others are created
                                // before this initializer's create runs.
                                if (!hashMap.containsKey(cls2)) {
                                    doInitialize(cls2, hashSet);
                                }
                            }
                        }
                        obj = initializer.create(this.context);
                        // A class leaves the in-progress set only after create succeeds, which
                        // lets a repeat visit reveal a cycle; caching the result makes later
                        // requests return the same object.
                        hashSet.remove(cls);
                        hashMap.put(cls, obj);
                    } catch (Throwable th) {
                        throw new StartupException(th);
                    }
                } else {
                    obj = hashMap.get(cls);
                }
                Trace.endSection();
                return obj;
            }
            throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", cls.getName()));
        } catch (Throwable th2) {
            Trace.endSection();
            throw th2;
        }
    }
}
