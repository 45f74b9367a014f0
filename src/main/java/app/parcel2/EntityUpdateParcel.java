/*
 * Carries an entity id byte, an attribute id byte and a string value as safe-parcel fields 2, 3
 * and 4, and gives the triple value semantics through equals, hashCode and toString. CREATOR and
 * writeToParcel share the field numbering, so both must change together; fields missing on read
 * stay 0, 0 and null.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class EntityUpdateParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EntityUpdateParcel> CREATOR = new Parcelable.Creator<EntityUpdateParcel>() {
        // Reads the fields writeToParcel writes, by number; an unknown field is skipped.
        @Override
        public EntityUpdateParcel createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // These defaults survive when the sender omitted a field.
            byte entityId = 0;
            byte attributeId = 0;
            String value = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        entityId = SafeParcelReader.readByte(parcel, header);
                        break;
                    case 3:
                        attributeId = SafeParcelReader.readByte(parcel, header);
                        break;
                    case 4:
                        value = SafeParcelReader.createString(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new EntityUpdateParcel(entityId, attributeId, value);
        }

        @Override
        public EntityUpdateParcel[] newArray(int size) {
            return new EntityUpdateParcel[size];
        }
    };

    public final byte entityId;
    public final byte attributeId;
    public final String value;

    public EntityUpdateParcel(byte entityId, byte attributeId, String value) {
        this.entityId = entityId;
        this.attributeId = attributeId;
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Compares exact classes rather than using instanceof, so only another EntityUpdateParcel
        // can be equal.
        if (other != null && EntityUpdateParcel.class == other.getClass()) {
            EntityUpdateParcel that = (EntityUpdateParcel) other;
            if (this.entityId != that.entityId) {
                return false;
            }
            if (this.attributeId != that.attributeId) {
                return false;
            }
            // equals and hashCode both call methods on value, so they need a non-null value and
            // throw NullPointerException otherwise; toString, by contrast, prints a null value as
            // null.
            return this.value.equals(that.value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Same shape as Objects.hash over the three fields. For ids 1 and 2 and value "a" (hash
        // 97): ((1 + 31) * 31 + 2) * 31 + 97 = 30911.
        return ((((this.entityId + 31) * 31) + this.attributeId) * 31) + this.value.hashCode();
    }

    @Override
    public final String toString() {
        byte entityId = this.entityId;
        byte attributeId = this.attributeId;
        String value = this.value;
        // Sizes the builder as the text lengths of the three values plus 65, which is exactly the
        // length of the fixed literals appended below, so the builder never has to grow.
        StringBuilder sb = new StringBuilder(String.valueOf(entityId).length() +
                String.valueOf(attributeId).length() + String.valueOf(value).length() + 65);
        sb.append("AmsEntityUpdateParcelable{, mEntityId=");
        sb.append((int) entityId);
        sb.append(", mAttributeId=");
        sb.append((int) attributeId);
        sb.append(", mValue='");
        sb.append(value);
        sb.append("'}");
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeByte(dest, 2, this.entityId);
        SafeParcelWriter.writeByte(dest, 3, this.attributeId);
        // With false, a null value writes no field 4, and the reader then leaves value null.
        SafeParcelWriter.writeString(dest, 4, this.value, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
