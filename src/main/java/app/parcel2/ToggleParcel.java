package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import app.nourish.aiconnect.ToneColors;
import safeparcel.ParcelBase;

public final class ToggleParcel extends ParcelBase {
    public static final Parcelable.Creator<ToggleParcel> CREATOR = new TypedParcelCreator(3);

    public final boolean enabled;
    public final int code;

    public ToggleParcel(int code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Same layout as FlagParcel: code in field 1 and enabled in field 2 as 1 or 0, each after
        // a 4-byte header.
        int header = ToneColors.beginObjectHeader(dest, 20293);
        ToneColors.writeHeader(dest, 1, 4);
        dest.writeInt(this.code);
        ToneColors.writeHeader(dest, 2, 4);
        dest.writeInt(this.enabled ? 1 : 0);
        ToneColors.finishObjectHeader(dest, header);
    }
}
