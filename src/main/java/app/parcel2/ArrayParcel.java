/*
 * Carries an int code, a boolean flag and an Endpoint array across a Parcel as fields 2, 3 and 4
 * of one object block, which ToneColors helpers open first and close last.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import app.nourish.aiconnect.ToneColors;
import safeparcel.ParcelBase;

public final class ArrayParcel extends ParcelBase {
    public static final Parcelable.Creator<ArrayParcel> CREATOR = new TypedParcelCreator(4);

    public final Endpoint[] entries;
    public final boolean enabled;
    public final int code;

    public ArrayParcel(int code, boolean enabled, Endpoint[] entries) {
        this.code = code;
        this.enabled = enabled;
        this.entries = entries;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = ToneColors.beginObjectHeader(dest, 20293);
        ToneColors.writeHeader(dest, 2, 4);
        dest.writeInt(this.code);
        ToneColors.writeHeader(dest, 3, 4);
        // The flag goes out as a plain int, 1 for true and 0 for false, under the header written
        // just above it.
        dest.writeInt(this.enabled ? 1 : 0);
        ToneColors.writeTypedArray(dest, 4, this.entries, flags);
        ToneColors.finishObjectHeader(dest, header);
    }
}
