/*
 * Serializes an int code and an optional CapabilityInfo as safe-parcel fields 2 and 3, and CREATOR
 * reads them back by the same numbers, so both sides must change together. Fields that are absent
 * keep their defaults, 0 and null.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ChannelParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ChannelParcel> CREATOR = new Parcelable.Creator<ChannelParcel>() {
        // Reads the fields writeToParcel writes, by number; an unknown field is skipped.
        @Override
        public ChannelParcel createFromParcel(Parcel parcel) {
            // validateObjectHeader consumes the object header and returns the position where this
            // object's data ends, which bounds the loop below.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int code = 0;
            CapabilityInfo channel = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        code = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 3:
                        channel = SafeParcelReader.createParcelable(parcel, header, CapabilityInfo.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Fails with a parse exception unless the loop stopped exactly at end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ChannelParcel(code, channel);
        }

        @Override
        public ChannelParcel[] newArray(int size) {
            return new ChannelParcel[size];
        }
    };

    public final CapabilityInfo channel;
    public final int code;

    public ChannelParcel(int code, CapabilityInfo channel) {
        this.code = code;
        this.channel = channel;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 2, this.code);
        // With false, a null channel writes no field 3 instead of an explicit null marker, so the
        // reader leaves channel null.
        SafeParcelWriter.writeParcelable(dest, 3, this.channel, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
