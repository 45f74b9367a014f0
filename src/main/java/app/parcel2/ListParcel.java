package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.nourish.aiconnect.ToneColors;
import safeparcel.ParcelBase;

public final class ListParcel extends ParcelBase {
    public static final Parcelable.Creator<ListParcel> CREATOR = new TypedParcelCreator(27);

    public final List items;
    public final int code;

    public ListParcel(int code, ArrayList items) {
        this.code = code;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // code goes in field 1 and items in field 2, one lower than IntListParcel, so the two
        // layouts are not interchangeable.
        int header = ToneColors.beginObjectHeader(dest, 20293);
        ToneColors.writeHeader(dest, 1, 4);
        dest.writeInt(this.code);
        ToneColors.writeList(dest, 2, this.items);
        ToneColors.finishObjectHeader(dest, header);
    }
}
