/*
 * Carries an int code and an optional AppTheme as safe-parcel fields 2 and 3. writeToParcel writes
 * them, and CREATOR reads them back with AppTheme.CREATOR, both keyed by the same numbers.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.wearable.AppTheme;

public final class ThemeParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ThemeParcel> CREATOR = new Parcelable.Creator<ThemeParcel>() {
        // Reads the fields writeToParcel writes, by number; an unknown field is skipped.
        @Override
        public ThemeParcel createFromParcel(Parcel parcel) {
            // The returned end offset bounds the loop, so the fields of a following object are
            // never read as this one's.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int code = 0;
            // Stays null when field 3 is absent, which happens whenever the sender's theme was
            // null.
            AppTheme theme = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        code = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 3:
                        // The nested theme is rebuilt by AppTheme.CREATOR within field 3's bounds.
                        theme = SafeParcelReader.createParcelable(parcel, header, AppTheme.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Throws a parse exception unless reading ended at end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ThemeParcel(code, theme);
        }

        @Override
        public ThemeParcel[] newArray(int size) {
            return new ThemeParcel[size];
        }
    };

    public final int code;
    public final AppTheme theme;

    public ThemeParcel(int code, AppTheme theme) {
        this.code = code;
        this.theme = theme;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 2, this.code);
        // The false flag skips field 3 for a null theme instead of writing a null marker.
        SafeParcelWriter.writeParcelable(dest, 3, this.theme, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
