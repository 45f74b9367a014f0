/*
 * Acts as several callbacks for the wearable client. kind picks the path, and each path casts
 * state to the type it needs, so kind and state must be chosen together. onBinderConnected
 * re-sends every listener in the state map to a newly bound service; execute sends a ClientKey
 * request for kind 0 and removes a registered listener otherwise; handle hands state to a
 * listener; onComplete returns a finished task's bytes through a ResponseProxy.
 */
package app.parcel2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.nourish.aiconnect.ToneColors;
import app.wear.pairing.PairResultListener;
import channels.ChannelListener;
import channels.MixedListener;
import parcelio.BinderWriter;
import results.ResultHandler;
import results.ResultListener;
import tasks.ResultSource;
import tasks.ResultTask;
import tasks.TaskListener;

public final class MultiCallback implements ResultHandler, ResultListener, TaskListener {

    public final int kind;
    public final Object state;

    public MultiCallback(Object state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    /**
     * The no-argument form builds the listener registry: kind 1 with an empty HashMap, which
     * onBinderConnected iterates under its lock.
     */
    public MultiCallback() {
        this.kind = 1;
        this.state = new HashMap();
    }

    public final void onBinderConnected(IBinder binder) {
        Map listeners = (Map) this.state;
        // Holding the map's lock for the whole loop stops code that synchronizes on the same map
        // from changing it during iteration, as the removal path in execute does with its registry
        // map.
        synchronized (listeners) {
            WearableServiceProxy service;
            if (binder == null) {
                service = null;
            } else {
                // queryLocalInterface returns the local object when the binder lives in this
                // process. Only a WearableServiceProxy is reused; anything else gets a new proxy
                // around the binder.
                IInterface local = binder.queryLocalInterface(
                        "com.google.android.gms.wearable.internal.IWearableService");
                if (local instanceof WearableServiceProxy) {
                    service = (WearableServiceProxy) local;
                } else {
                    service = new WearableServiceProxy(binder);
                }
            }
            // One callback binder is shared by every listener re-sent in this pass.
            ServiceBinderCallback callback = new ServiceBinderCallback();
            Iterator entries = listeners.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                ListenerRecord record = (ListenerRecord) entry.getValue();
                try {
                    // keeps the RemoteException handler valid for the compiler
                    if (false) {
                        throw (RemoteException) null;
                    }
                    BinderFiltersData filters = new BinderFiltersData(record);
                    Parcel parcel = service.obtainParcel();
                    BinderWriter.writeBinder(parcel, callback);
                    // The parcel carries the callback binder, the int 1 and the serialized filters
                    // in that order before it goes out under code 16.
                    parcel.writeInt(1);
                    filters.writeToParcel(parcel, 0);
                    service.send(parcel, 16);
                    // Level 3 is Log.DEBUG, so the message is built only when debug logging is on
                    // for this tag.
                    if (Log.isLoggable("WearableClient", 3)) {
                        String key = String.valueOf(entry.getKey());
                        String rec = String.valueOf(record);
                        // 27 is the combined length of the fixed strings appended below. For a key
                        // "a" and a record "b", the builder gets exactly 29 characters.
                        StringBuilder sb = new StringBuilder(
                                key.length() + 27 + rec.length());
                        sb.append("onPostInitHandler: added: ");
                        sb.append(key);
                        sb.append("/");
                        sb.append(rec);
                        Log.d("WearableClient", sb.toString());
                    }
                } catch (RemoteException e) {
                    // A failed re-send is only logged as a warning, and the loop goes on to the
                    // next listener. The entry stays in the map.
                    String key = String.valueOf(entry.getKey());
                    String rec = String.valueOf(record);
                    StringBuilder sb = new StringBuilder(
                            key.length() + 32 + rec.length());
                    sb.append("onPostInitHandler: Didn't add: ");
                    sb.append(key);
                    sb.append("/");
                    sb.append(rec);
                    Log.w("WearableClient", sb.toString());
                }
            }
        }
    }

    @Override
    public final void handle(Object input) {
        // Kind 5 passes state as MixedData to a MixedListener; every other kind treats state as an
        // ExtraRecord and lets it notify a ChannelListener.
        switch (this.kind) {
            case 5:
                ((MixedListener) input).accept((MixedData) this.state);
                return;
            default:
                ((ExtraRecord) this.state).notifyListener((ChannelListener) input);
                return;
        }
    }

    @Override
    public final void execute(com.google.android.gms.common.internal.a_2 client, Object input) {
        Status status;
        switch (this.kind) {
            // Sends the key's name under code 117 together with a StatusCallback built from the
            // key and the task source. A RemoteException while sending fails the task through
            // setException instead.
            case 0: {
                ResultSource source = (ResultSource) input;
                ClientKey key = (ClientKey) this.state;
                com.google.android.gms.common.internal.a_2 wearable = (WearableClient) client;
                // Throws NullPointerException here when state is null, before any parcel is built.
                key.getClass();
                try {
                    // keeps the RemoteException handler valid for the compiler
                    if (false) {
                        throw (RemoteException) null;
                    }
                    StatusCallback callback = new StatusCallback(key, source);
                    WearableServiceProxy service = (WearableServiceProxy) wearable.n();
                    String name = key.name;
                    Parcel parcel = service.obtainParcel();
                    BinderWriter.writeBinder(parcel, callback);
                    parcel.writeString(name);
                    service.send(parcel, 117);
                } catch (RemoteException e) {
                    source.setException(e);
                }
                return;
            }
            // Removal path: takes the listener out of the registry and reports through a kind-3
            // ResultDispatcher, which turns status 0 into TRUE and 4002 into FALSE.
            default: {
                ResultSource callback = (ResultSource) input;
                WearableClient wearableClient = (WearableClient) client;
                ResultDispatcher dispatcher = new ResultDispatcher(3, callback);
                PairResultListener listener = (PairResultListener) this.state;
                Map registeredListeners = (Map) wearableClient.listeners.state;
                synchronized (registeredListeners) {
                    ListenerRecord record = (ListenerRecord) registeredListeners.remove(
                            listener);
                    // An unknown listener is answered at once with status 4002, and nothing is
                    // sent to the service.
                    if (record == null) {
                        if (Log.isLoggable("WearableClient", 2)) {
                            String key = String.valueOf(listener);
                            StringBuilder sb = new StringBuilder(key.length() + 25);
                            sb.append("remove Listener unknown: ");
                            sb.append(key);
                            Log.v("WearableClient", sb.toString());
                        }
                        status = new Status(4002, null, null, null);
                        dispatcher.onResult(status);
                    } else {
                        // The record is unregistered locally before the service is asked, while
                        // the lock is still held.
                        record.unregister();
                        if (Log.isLoggable("WearableClient", 2)) {
                            String key = String.valueOf(listener);
                            StringBuilder sb = new StringBuilder(key.length() + 24);
                            sb.append("service.removeListener: ");
                            sb.append(key);
                            Log.v("WearableClient", sb.toString());
                        }
                        WearableServiceProxy service = (WearableServiceProxy) wearableClient.n();
                        // ListenerRemoval, built from the map, the listener and the dispatcher, is
                        // written as the reply binder.
                        ListenerRemoval removal = new ListenerRemoval(registeredListeners,
                                listener, dispatcher, 1);
                        Parcel parcel = service.obtainParcel();
                        BinderWriter.writeBinder(parcel, removal);
                        parcel.writeInt(1);
                        IBinder binder = record.asBinder();
                        // The record's binder is wrapped in a nested object block, with field 1
                        // holding the int 1 and field 2 the binder. The request then goes out
                        // under code 17.
                        int header = ToneColors.beginObjectHeader(parcel, 20293);
                        ToneColors.writeHeader(parcel, 1, 4);
                        parcel.writeInt(1);
                        ToneColors.writeIBinder(parcel, 2, binder);
                        ToneColors.finishObjectHeader(parcel, header);
                        service.send(parcel, 17);
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void onComplete(ResultTask task) {
        // On success, sends the task's byte array back with a true flag. On failure, it logs the
        // task's exception and sends null with a false flag. A RemoteException from either send is
        // only logged.
        ResponseProxy proxy = (ResponseProxy) this.state;
        if (task.isSuccessful()) {
            byte[] data = (byte[]) task.getResult();
            int id = ListenerRecord.id;
            try {
                proxy.sendBytes(data, true);
            } catch (RemoteException e) {
                Log.e("WearableListenerStub", "Failed to send a response back", e);
            }
        } else {
            Log.e("WearableListenerStub", "Failed to resolve future, sending null response",
                    task.getException());
            int id = ListenerRecord.id;
            try {
                proxy.sendBytes(null, false);
            } catch (RemoteException e) {
                Log.e("WearableListenerStub", "Failed to send a response back", e);
            }
        }
    }

    /**
     * Cancellation sends nothing back.
     */
    @Override
    public final void onCancel() {
    }
}
