/*
 * Carries an int code and a boolean flag as safe-parcel fields 1 and 2, the same field layout
 * FlagParcel uses. CREATOR and writeToParcel must keep those numbers in step.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ToggleParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ToggleParcel> CREATOR = new Parcelable.Creator<ToggleParcel>() {
        // Reads the fields writeToParcel writes, by number; an unknown field is skipped.
        @Override
        public ToggleParcel createFromParcel(Parcel parcel) {
            // Returns where this object's data ends; the loop stops at that offset.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Defaults that survive when the sender omitted a field: code 0 and false.
            int code = 0;
            boolean enabled = false;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        code = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        enabled = SafeParcelReader.readBoolean(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Fails with a parse exception unless the read position is exactly end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ToggleParcel(code, enabled);
        }

        @Override
        public ToggleParcel[] newArray(int size) {
            return new ToggleParcel[size];
        }
    };

    public final boolean enabled;
    public final int code;

    public ToggleParcel(int code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // Field ids 1 and 2 must match the cases in CREATOR. A renumbered field would be skipped
        // on read and come back as its default.
        SafeParcelWriter.writeInt(dest, 1, this.code);
        SafeParcelWriter.writeBoolean(dest, 2, this.enabled);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
