package app.parcel2;

import android.os.IBinder;

import com.google.android.gms.internal.wearable.zza;

/**
 * Adds nothing to zza; both constructor arguments pass straight through.
 */
public final class ListenerProxy extends zza {

    public ListenerProxy(IBinder binder, String interfaceDescriptor) {
        super(binder, interfaceDescriptor);
    }
}
