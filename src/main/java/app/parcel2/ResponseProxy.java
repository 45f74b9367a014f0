/*
 * Returns a response over a binder. sendBytes writes a 1 or 0 success flag and then the byte
 * array, which may be null, and transacts it as code 1 with IBinder.FLAG_ONEWAY, so no reply
 * parcel is used. The parcel is recycled even if transact throws.
 */
package app.parcel2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.wearable.zza;

public final class ResponseProxy extends zza {
    public final void sendBytes(byte[] data, boolean success) throws RemoteException {
        Parcel parcel = zza();
        parcel.writeInt(success ? 1 : 0);
        parcel.writeByteArray(data);
        try {
            asBinder().transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    public ResponseProxy(IBinder binder, String interfaceDescriptor) {
        super(binder, interfaceDescriptor);
    }
}
