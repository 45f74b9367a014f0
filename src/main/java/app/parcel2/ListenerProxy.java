package app.parcel2;

import android.os.IBinder;

import ipc.ProxyBase;

/**
 * Adds nothing to ProxyBase; all three constructor arguments pass straight through.
 */
public final class ListenerProxy extends ProxyBase {

    public ListenerProxy(IBinder binder, String interfaceDescriptor, int transactionCode) {
        super(binder, interfaceDescriptor, transactionCode);
    }
}
