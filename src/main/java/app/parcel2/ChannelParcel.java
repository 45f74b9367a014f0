package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import app.nourish.aiconnect.ToneColors;
import safeparcel.ParcelBase;

public final class ChannelParcel extends ParcelBase {
    public static final Parcelable.Creator<ChannelParcel> CREATOR = new TypedParcelCreator(5);

    public final CapabilityInfo channel;
    public final int code;

    public ChannelParcel(int code, CapabilityInfo channel) {
        this.code = code;
        this.channel = channel;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // code sits in field 2 as a 4-byte int. channel goes in field 3 and is written with the
        // caller's flags.
        int header = ToneColors.beginObjectHeader(dest, 20293);
        ToneColors.writeHeader(dest, 2, 4);
        dest.writeInt(this.code);
        ToneColors.writeParcelable(dest, 3, this.channel, flags);
        ToneColors.finishObjectHeader(dest, header);
    }
}
