package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import app.nourish.aiconnect.ToneColors;
import safeparcel.ParcelBase;

public final class FlagParcel extends ParcelBase {
    public static final Parcelable.Creator<FlagParcel> CREATOR = new TypedParcelCreator(26);

    public final boolean enabled;
    public final int code;

    public FlagParcel(int code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field 1 carries code and field 2 carries enabled as an int, 1 for true and 0 for false,
        // each after a 4-byte header.
        int header = ToneColors.beginObjectHeader(dest, 20293);
        ToneColors.writeHeader(dest, 1, 4);
        dest.writeInt(this.code);
        ToneColors.writeHeader(dest, 2, 4);
        dest.writeInt(this.enabled ? 1 : 0);
        ToneColors.finishObjectHeader(dest, header);
    }
}
