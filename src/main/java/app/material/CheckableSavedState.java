package app.material;

import android.os.Parcel;
import android.os.Parcelable;

import i.k3_2;

public final class CheckableSavedState extends s0.b_2 {
    public static final Parcelable.Creator<CheckableSavedState> CREATOR = new k3_2(7);
    public boolean checked;

    public CheckableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        if (classLoader == null) {
            CheckableSavedState.class.getClassLoader();
        }
        // Any value other than 1 reads as false.
        this.checked = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order (the parcelable, then the flag as 1 or 0) must match the read order in
        // the parcel constructor.
        parcel.writeParcelable(this.c, flags);
        parcel.writeInt(this.checked ? 1 : 0);
    }

    /**
     * Leaves checked at false.
     */
    public CheckableSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
