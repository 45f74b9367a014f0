/*
 * Carries an int code, a long timestamp and a typed list as safe-parcel fields 2, 3 and 4. CREATOR
 * rebuilds the list elements with zzhi.CREATOR, using the same field numbering as writeToParcel.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.wearable.internal.zzhi;

import java.util.ArrayList;
import java.util.List;

public final class TimedListParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<TimedListParcel> CREATOR = new Parcelable.Creator<TimedListParcel>() {
        // Reads the fields writeToParcel writes, by number; an unknown field is skipped.
        @Override
        public TimedListParcel createFromParcel(Parcel parcel) {
            // End position of this object's data; the loop reads headers until it gets there.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int code = 0;
            // Stays 0 when field 3 is missing, which cannot be told apart from a timestamp of 0.
            long timestamp = 0;
            // Stays null, not empty, when field 4 is missing.
            ArrayList items = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        code = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 3:
                        // readLong reads a 64-bit value, so the field must have been written with
                        // writeLong, as it is below.
                        timestamp = SafeParcelReader.readLong(parcel, header);
                        break;
                    case 4:
                        items = SafeParcelReader.createTypedList(parcel, header, zzhi.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Throws a parse exception unless reading ended exactly at end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new TimedListParcel(code, timestamp, items);
        }

        @Override
        public TimedListParcel[] newArray(int size) {
            return new TimedListParcel[size];
        }
    };

    /**
     * Typed as List, but always set from the ArrayList the constructor takes.
     */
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
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 2, this.code);
        SafeParcelWriter.writeLong(dest, 3, this.timestamp);
        // With false, a null list writes no field 4 and reads back as null.
        SafeParcelWriter.writeTypedList(dest, 4, this.items, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
