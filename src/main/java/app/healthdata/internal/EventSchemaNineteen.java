/*
 * Supplies one shared ObjectEncoder for a three-field record; class loading creates the instance
 * and builds descriptors field1 to field3 with tags 1 to 3 and the default int encoding.
 */
package app.healthdata.internal;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.Protobuf;

import java.util.Objects;

public final class EventSchemaNineteen implements ObjectEncoder {

    public static final EventSchemaNineteen INSTANCE;

    static {
        INSTANCE = new EventSchemaNineteen();
        // One encoding value is shared by all three descriptors.
        Protobuf.IntEncoding encoding = Protobuf.IntEncoding.DEFAULT;
        FieldDescriptor.builder("field1").withProperty(AtProtobuf.builder().tag(1).intEncoding(encoding).build()).build();
        FieldDescriptor.builder("field2").withProperty(AtProtobuf.builder().tag(2).intEncoding(encoding).build()).build();
        FieldDescriptor.builder("field3").withProperty(AtProtobuf.builder().tag(3).intEncoding(encoding).build()).build();
    }

    @Override
    public void encode(Object value, Object target) {
        // A null value throws NullPointerException here, before the cast.
        Objects.requireNonNull(value);
        // A target that is not an ObjectEncoderContext fails here with ClassCastException.
        ObjectEncoderContext writer = (ObjectEncoderContext) target;
        // Always fails with a NullPointerException.
        throw null;
    }
}
