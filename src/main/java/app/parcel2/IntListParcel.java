/*
 * Carries an int code and a typed list of CapabilityInfo as safe-parcel fields 2 and 3. CREATOR
 * decodes each element with CapabilityInfo.CREATOR, using the same numbering as writeToParcel.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

public final class IntListParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntListParcel> CREATOR = new Parcelable.Creator<IntListParcel>() {
        // Reads the fields writeToParcel writes, by number; an unknown field is skipped.
        @Override
        public IntListParcel createFromParcel(Parcel parcel) {
            // End offset of this object's data; the loop stops there.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int code = 0;
            // Stays null when field 3 is absent, so readers of items must handle a null list, not
            // only an empty one.
            ArrayList items = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        code = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 3:
                        // createTypedList rebuilds each element with CapabilityInfo.CREATOR, so
                        // the elements must be of the type the sender wrote with writeTypedList.
                        items = SafeParcelReader.createTypedList(parcel, header, CapabilityInfo.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new IntListParcel(code, items);
        }

        @Override
        public IntListParcel[] newArray(int size) {
            return new IntListParcel[size];
        }
    };

    /**
     * Declared as List, but always set from the ArrayList the constructor takes.
     */
    public final List items;
    public final int code;

    public IntListParcel(int code, ArrayList items) {
        this.code = code;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 2, this.code);
        // With false, a null list writes no field 3, which the reader turns back into null.
        SafeParcelWriter.writeTypedList(dest, 3, this.items, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
