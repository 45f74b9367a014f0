package app.parcel2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.ProxyBase;
import parcelio.BinderWriter;

public final class ResponseProxy extends ProxyBase {
    public final void sendBytes(byte[] data, boolean success) throws RemoteException {
        Parcel parcel = obtainParcel();
        int version = BinderWriter.version;
        // The success flag precedes the bytes, so the receiver must read them in that order.
        parcel.writeInt(success ? 1 : 0);
        parcel.writeByteArray(data);
        try {
            // Flag 1 makes the call one-way, with no reply parcel.
            this.binder.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    public ResponseProxy(IBinder binder, String interfaceDescriptor, int transactionCode) {
        super(binder, interfaceDescriptor, transactionCode);
    }
}
