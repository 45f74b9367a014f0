package app.healthdata.internal;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.Protobuf;

import java.util.Objects;

/**
 * All use goes through INSTANCE, and the class keeps no state of its own.
 */
public final class EventSchemaSix implements ObjectEncoder {

    public static final EventSchemaSix INSTANCE;

    static {
        INSTANCE = new EventSchemaSix();
        Protobuf.IntEncoding encoding = Protobuf.IntEncoding.DEFAULT;
        // Two fields with the default encoding, tags 1 and 2.
        FieldDescriptor.builder("field1").withProperty(AtProtobuf.builder().tag(1).intEncoding(encoding).build()).build();
        FieldDescriptor.builder("field2").withProperty(AtProtobuf.builder().tag(2).intEncoding(encoding).build()).build();
    }

    @Override
    public void encode(Object value, Object target) {
        Objects.requireNonNull(value);
        // A target that is not an ObjectEncoderContext fails here with ClassCastException.
        ObjectEncoderContext writer = (ObjectEncoderContext) target;
        // Always fails with a NullPointerException.
        throw null;
    }
}
