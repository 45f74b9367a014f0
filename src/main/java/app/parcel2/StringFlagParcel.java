package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import app.nourish.aiconnect.ToneColors;
import safeparcel.ParcelBase;

public final class StringFlagParcel extends ParcelBase {
    public static final Parcelable.Creator<StringFlagParcel> CREATOR = new app.parcel.ParcelCreator(20);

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
        if (!(other instanceof StringFlagParcel)) {
            return false;
        }
        StringFlagParcel that = (StringFlagParcel) other;
        // text is dereferenced, so a null text makes equals throw NullPointerException; hashCode
        // tolerates null through Arrays.hashCode.
        return this.text.equals(that.text) && this.enabled == that.enabled;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields equals compares, so equal instances share a hash.
        return Arrays.hashCode(new Object[] {this.text, Boolean.valueOf(this.enabled)});
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // text is field 1 and enabled is field 2, written as a 1 or 0 int.
        int header = ToneColors.beginObjectHeader(dest, 20293);
        ToneColors.writeString(dest, 1, this.text);
        ToneColors.writeHeader(dest, 2, 4);
        dest.writeInt(this.enabled ? 1 : 0);
        ToneColors.finishObjectHeader(dest, header);
    }
}
