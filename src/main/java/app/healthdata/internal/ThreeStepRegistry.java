/*
 * Implements an ObjectEncoder reached through the static INSTANCE field. Its encode method rejects
 * a null object and then casts the second argument to ObjectEncoderContext. A static initializer
 * builds three Protobuf field descriptors.
 */
package app.healthdata.internal;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.Protobuf;

import java.util.Objects;

public final class ThreeStepRegistry implements ObjectEncoder {
 @Override
 public final void encode(Object composition, Object transaction) {
  // A null composition makes Objects.requireNonNull throw NullPointerException before the cast is
  // attempted.
  Objects.requireNonNull(composition);

            // A transaction other than an ObjectEncoderContext throws ClassCastException here.
            ObjectEncoderContext context = (ObjectEncoderContext) transaction;

  throw null;
 }

 /**
  * Reading this field initializes the class, so the static block below has run by then.
  */
 public static final ThreeStepRegistry INSTANCE  = new ThreeStepRegistry();

 static {
  // Runs once at class load: three @Protobuf fields, tags 1 to 3, all IntEncoding.DEFAULT.
  FieldDescriptor.builder("field1").withProperty(AtProtobuf.builder().tag(1).intEncoding(Protobuf.IntEncoding.DEFAULT).build()).build();
  // Tags match the field numbers, with field2 getting tag 2 and field3 getting tag 3.
  FieldDescriptor.builder("field2").withProperty(AtProtobuf.builder().tag(2).intEncoding(Protobuf.IntEncoding.DEFAULT).build()).build();
  FieldDescriptor.builder("field3").withProperty(AtProtobuf.builder().tag(3).intEncoding(Protobuf.IntEncoding.DEFAULT).build()).build();
 }
}
