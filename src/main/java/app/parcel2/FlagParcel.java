/*
 * Carries an int code and a boolean flag as safe-parcel fields 1 and 2. CREATOR decodes the same
 * numbers that writeToParcel writes, so a change to one side needs the same change on the other.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class FlagParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FlagParcel> CREATOR = new Parcelable.Creator<FlagParcel>() {
        // Reads the fields writeToParcel writes, by number; an unknown field is skipped.
        @Override
        public FlagParcel createFromParcel(Parcel parcel) {
            // Reads the object header and returns the end offset of this object's data. The loop
            // stops there, so the bytes of an enclosing parcel after this object are left alone.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Defaults for fields the sender left out: code 0 and flag false.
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
            // Throws a parse exception if reading did not stop exactly at end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new FlagParcel(code, enabled);
        }

        @Override
        public FlagParcel[] newArray(int size) {
            return new FlagParcel[size];
        }
    };

    public final boolean enabled;
    public final int code;

    public FlagParcel(int code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.code);
        // The flag is its own field 2, which readBoolean in CREATOR picks up by that id.
        SafeParcelWriter.writeBoolean(dest, 2, this.enabled);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
