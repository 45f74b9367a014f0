/*
 * Carries two ints as safe-parcel fields 2 and 3. CallbackAdapter in mode 2 reads first as a
 * status code through ButtonFactory.statusOf and second as the result value.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class IntPairParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntPairParcel> CREATOR = new Parcelable.Creator<IntPairParcel>() {
        // Reads the fields writeToParcel writes, by number; an unknown field is skipped.
        @Override
        public IntPairParcel createFromParcel(Parcel parcel) {
            // Returns the position where this object's data ends; reading stops there even if the
            // parcel holds more.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Both ints default to 0 when the sender omitted their field, which cannot be told
            // apart from an explicit 0.
            int first = 0;
            int second = 0;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        first = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 3:
                        second = SafeParcelReader.readInt(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Fails with a parse exception unless the loop ended exactly on the end offset.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new IntPairParcel(first, second);
        }

        @Override
        public IntPairParcel[] newArray(int size) {
            return new IntPairParcel[size];
        }
    };

    public final int first;
    public final int second;

    public IntPairParcel(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // Field numbers start at 2 and must stay matched with the cases in CREATOR.
        SafeParcelWriter.writeInt(dest, 2, this.first);
        SafeParcelWriter.writeInt(dest, 3, this.second);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
