/*
 * Saved view state that adds one checked flag to the superclass state. writeToParcel writes the
 * super state and then the flag as the int 1 or 0. The parcel constructor reads the super state
 * through AbsSavedState and then that int, so the two must keep the same order. CREATOR rebuilds
 * the state with or without a class loader.
 */
package app.material;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public final class CheckableSavedState extends AbsSavedState {
    public static final Parcelable.Creator<CheckableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<CheckableSavedState>() {
        @Override
        public CheckableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new CheckableSavedState(in, loader);
        }

        @Override
        public CheckableSavedState createFromParcel(Parcel in) {
            return new CheckableSavedState(in, null);
        }

        @Override
        public CheckableSavedState[] newArray(int size) {
            return new CheckableSavedState[size];
        }
    };
    public boolean checked;

    public CheckableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        if (classLoader == null) {
            CheckableSavedState.class.getClassLoader();
        }
        // Any value other than 1 reads as unchecked.
        this.checked = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(getSuperState(), flags);
        parcel.writeInt(this.checked ? 1 : 0);
    }

    /**
     * Used when saving: the flag starts false until the caller sets it.
     */
    public CheckableSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
