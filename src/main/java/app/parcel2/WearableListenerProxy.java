/*
 * Binder proxy that passes the binder, the IWearableListener descriptor string and 2 to ProxyBase.
 */
package app.parcel2;

import android.os.IBinder;

import ipc.ProxyBase;

public final class WearableListenerProxy extends ProxyBase implements WearableListener {
    public WearableListenerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.wearable.internal.IWearableListener", 2);
    }
}
