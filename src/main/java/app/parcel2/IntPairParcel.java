package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import app.nourish.aiconnect.ToneColors;
import safeparcel.ParcelBase;

public final class IntPairParcel extends ParcelBase {
    public static final Parcelable.Creator<IntPairParcel> CREATOR = new ParcelCreator(12);

    public final int first;
    public final int second;

    public IntPairParcel(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field numbering starts at 2 here: first goes in field 2 and second in field 3, each as a
        // 4-byte int.
        int header = ToneColors.beginObjectHeader(dest, 20293);
        ToneColors.writeHeader(dest, 2, 4);
        dest.writeInt(this.first);
        ToneColors.writeHeader(dest, 3, 4);
        dest.writeInt(this.second);
        ToneColors.finishObjectHeader(dest, header);
    }
}
