/*
 * Carries an int code and a typed list of Term as safe-parcel fields 1 and 2. writeToParcel writes
 * them, and CREATOR rebuilds them using Term.CREATOR for each element.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.wearable.Term;

import java.util.ArrayList;
import java.util.List;

public final class ListParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ListParcel> CREATOR = new Parcelable.Creator<ListParcel>() {
        // Reads the fields writeToParcel writes, by number; an unknown field is skipped.
        @Override
        public ListParcel createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int code = 0;
            // Stays null, not an empty list, when field 2 is missing.
            ArrayList items = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        code = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        // Each element is read with Term.CREATOR, so the list must hold objects
                        // written as Term.
                        items = SafeParcelReader.createTypedList(parcel, header, Term.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Throws a parse exception unless reading ended exactly at end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ListParcel(code, items);
        }

        @Override
        public ListParcel[] newArray(int size) {
            return new ListParcel[size];
        }
    };

    /**
     * Typed as List, but filled only from the constructor's ArrayList argument.
     */
    public final List items;
    public final int code;

    public ListParcel(int code, ArrayList items) {
        this.code = code;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.code);
        // With false, a null list produces no field 2 at all, and the reader then keeps its null
        // default.
        SafeParcelWriter.writeTypedList(dest, 2, this.items, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
