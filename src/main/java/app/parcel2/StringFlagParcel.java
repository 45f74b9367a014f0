/*
 * Carries an optional string and a boolean flag as safe-parcel fields 1 and 2, with equality over
 * both. CREATOR and writeToParcel share the field numbers, and a missing field reads back as null
 * or false.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;
import java.util.Objects;

public final class StringFlagParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StringFlagParcel> CREATOR = new Parcelable.Creator<StringFlagParcel>() {
        // Reads the fields writeToParcel writes, by number; an unknown field is skipped.
        @Override
        public StringFlagParcel createFromParcel(Parcel parcel) {
            // Gives the end of this object's data; the loop below reads fields until it reaches
            // that position.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String text = null;
            // Stays false when field 2 is absent, the same as an explicit false.
            boolean enabled = false;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        text = SafeParcelReader.createString(parcel, header);
                        break;
                    case 2:
                        enabled = SafeParcelReader.readBoolean(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Throws a parse exception unless reading stopped exactly at end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new StringFlagParcel(text, enabled);
        }

        @Override
        public StringFlagParcel[] newArray(int size) {
            return new StringFlagParcel[size];
        }
    };

    public final String text;
    public final boolean enabled;

    public StringFlagParcel(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof already rejects null, so no separate null check is needed before the cast.
        if (!(other instanceof StringFlagParcel)) {
            return false;
        }
        StringFlagParcel that = (StringFlagParcel) other;
        // A null text equals only another null text; hashCode tolerates null through Arrays.hashCode.
        return Objects.equals(this.text, that.text) && this.enabled == that.enabled;
    }

    @Override
    public final int hashCode() {
        // Example: text "a" with flag true gives 31 * (31 * 1 + 97) + 1231 = 5199, since
        // Boolean.TRUE hashes to 1231.
        return Arrays.hashCode(new Object[] {this.text, Boolean.valueOf(this.enabled)});
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // With false, a null text writes no field 1, which CREATOR leaves as null.
        SafeParcelWriter.writeString(dest, 1, this.text, false);
        SafeParcelWriter.writeBoolean(dest, 2, this.enabled);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
