package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.nourish.aiconnect.ToneColors;
import safeparcel.ParcelBase;

public final class TimedListParcel extends ParcelBase {
    public static final Parcelable.Creator<TimedListParcel> CREATOR = new ParcelCreator(13);

    public final long timestamp;
    public final List items;
    public final int code;

    public TimedListParcel(int code, long timestamp, ArrayList items) {
        this.code = code;
        this.timestamp = timestamp;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Fields run 2, 3, 4: code as a 4-byte int, timestamp after an 8-byte header because it is
        // a long, then the items list.
        int header = ToneColors.beginObjectHeader(dest, 20293);
        ToneColors.writeHeader(dest, 2, 4);
        dest.writeInt(this.code);
        ToneColors.writeHeader(dest, 3, 8);
        dest.writeLong(this.timestamp);
        ToneColors.writeList(dest, 4, this.items);
        ToneColors.finishObjectHeader(dest, header);
    }
}
