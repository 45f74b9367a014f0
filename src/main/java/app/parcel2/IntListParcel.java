package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.nourish.aiconnect.ToneColors;
import safeparcel.ParcelBase;

public final class IntListParcel extends ParcelBase {
    public static final Parcelable.Creator<IntListParcel> CREATOR = new TypedParcelCreator(1);

    public final List items;
    public final int code;

    public IntListParcel(int code, ArrayList items) {
        this.code = code;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // code goes in field 2 as a 4-byte int and items in field 3. ListParcel holds the same
        // pair under fields 1 and 2.
        int header = ToneColors.beginObjectHeader(dest, 20293);
        ToneColors.writeHeader(dest, 2, 4);
        dest.writeInt(this.code);
        ToneColors.writeList(dest, 3, this.items);
        ToneColors.finishObjectHeader(dest, header);
    }
}
