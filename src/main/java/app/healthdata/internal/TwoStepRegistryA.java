package app.healthdata.internal;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.Protobuf;

import java.util.Objects;

public final class TwoStepRegistryA implements ObjectEncoder {
  @Override
  public final void encode(Object composition, Object transaction) {

  Objects.requireNonNull(composition);

            // A transaction other than an ObjectEncoderContext throws ClassCastException here.
            ObjectEncoderContext context = (ObjectEncoderContext) transaction;

 throw null;
}

 public static final TwoStepRegistryA INSTANCE = new TwoStepRegistryA();

 static {
  // Runs once at class load: two @Protobuf fields, tags 1 and 2, both IntEncoding.DEFAULT.
  FieldDescriptor.builder("field1").withProperty(AtProtobuf.builder().tag(1).intEncoding(Protobuf.IntEncoding.DEFAULT).build()).build();
  FieldDescriptor.builder("field2").withProperty(AtProtobuf.builder().tag(2).intEncoding(Protobuf.IntEncoding.DEFAULT).build()).build();
 }
}
