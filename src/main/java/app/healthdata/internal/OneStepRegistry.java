package app.healthdata.internal;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.Protobuf;

import java.util.Objects;

public final class OneStepRegistry implements ObjectEncoder {

 @Override
 public final void encode(Object composition, Object transaction) {

  Objects.requireNonNull(composition);

            // A transaction other than an ObjectEncoderContext throws ClassCastException here.
            ObjectEncoderContext context = (ObjectEncoderContext) transaction;

 throw null;
}

 public static final OneStepRegistry INSTANCE = new OneStepRegistry();

 static {
 // Runs once at class load: a single @Protobuf field with tag 1 and IntEncoding.DEFAULT.
 FieldDescriptor.builder("field1").withProperty(AtProtobuf.builder().tag(1).intEncoding(Protobuf.IntEncoding.DEFAULT).build()).build();
 }
}
