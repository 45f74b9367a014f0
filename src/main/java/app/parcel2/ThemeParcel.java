package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.AppTheme;

import app.nourish.aiconnect.ToneColors;
import safeparcel.ParcelBase;

public final class ThemeParcel extends ParcelBase {
    public static final Parcelable.Creator<ThemeParcel> CREATOR = new TypedParcelCreator(2);

    public final int code;
    public final AppTheme theme;

    public ThemeParcel(int code, AppTheme theme) {
        this.code = code;
        this.theme = theme;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // code is field 2 as a 4-byte int. theme is field 3 and receives the caller's flags, so
        // nested writing sees them too.
        int header = ToneColors.beginObjectHeader(dest, 20293);
        ToneColors.writeHeader(dest, 2, 4);
        dest.writeInt(this.code);
        ToneColors.writeParcelable(dest, 3, this.theme, flags);
        ToneColors.finishObjectHeader(dest, header);
    }
}
