/*
 * Binder callback interface with one method per reply type. CallbackAdapter overrides onAppTheme,
 * onDataItem and onNodes, and each one is handled only in its own mode.
 */
package app.parcel2;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface WearableCallbacks extends IInterface {
    void onAppTheme(ChannelParcel theme);
    void onChannel(IntDescriptorData channel);
    void onStatus(Status status);
    void onMessage(IntDescriptorBoolData data);
    void onNodes(IntPairParcel nodes);
    void onDataItem(StatusParcel item);
}
