/*
 * Routes replies from the wearable service to one ResultConsumer, and mode decides which callback
 * it converts: mode 1 handles onAppTheme, mode 0 onDataItem and mode 2 onNodes. Each handled reply
 * is wrapped in a result object and passed to deliver from CallbackHolder, while any other mode
 * falls through to the superclass method.
 */
package app.parcel2;

import com.google.android.gms.common.api.Status;

import app.wear.pairing.ButtonFactory;
import results.ResultConsumer;

public final class CallbackAdapter extends CallbackHolder {
    public final int mode;

    public CallbackAdapter(ResultConsumer consumer, int mode) {
        super(consumer);
        this.mode = mode;
    }

    @Override
    public final void onAppTheme(ChannelParcel parcel) {
        switch (this.mode) {
            case 1:
                // A null channel gives a null second argument rather than a CapabilityWrapper
                // around nothing.
                deliver(new CapabilityResult(ButtonFactory.statusOf(parcel.code),
                        parcel.channel != null ? new CapabilityWrapper(parcel.channel) : null));
                return;
            default:
                super.onAppTheme(parcel);
                throw null;
        }
    }

    @Override
    public final void onDataItem(StatusParcel parcel) {
        switch (this.mode) {
            case 0:
                deliver(new Status(parcel.code, null, null, null));
                return;
            default:
                super.onDataItem(parcel);
                throw null;
        }
    }

    @Override
    public final void onNodes(IntPairParcel pair) {
        switch (this.mode) {
            case 2:
                // first becomes a Status through ButtonFactory.statusOf, and second is passed on
                // unchanged as the int value.
                deliver(new IntResult(ButtonFactory.statusOf(pair.first), pair.second));
                return;
            default:
                super.onNodes(pair);
                throw null;
        }
    }
}
