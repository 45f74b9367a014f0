/*
 * Implements an ObjectEncoder reached through the static INSTANCE field. Its encode method rejects
 * a null object and treats the second argument as an ObjectEncoderContext. A static initializer
 * builds five Protobuf field descriptors.
 */
package app.healthdata.internal;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.Protobuf;

import java.util.Objects;

public final class FiveStepRegistry implements ObjectEncoder {
 @Override
 public final void encode(Object composition, Object transaction) {
  // A null composition makes Objects.requireNonNull throw NullPointerException before the cast
  // below runs.
  Objects.requireNonNull(composition);

            // A transaction other than an ObjectEncoderContext throws ClassCastException here.
            ObjectEncoderContext context = (ObjectEncoderContext) transaction;
            
  throw null;
 }

 
 /**
  * Reading this field triggers class initialization, which also runs the static block below before
  * the value is returned.
  */
 public static final FiveStepRegistry INSTANCE = new FiveStepRegistry();

 static {
  // Runs once at class load: five @Protobuf fields, tags 1 to 5, all IntEncoding.DEFAULT.
  FieldDescriptor.builder("field1").withProperty(AtProtobuf.builder().tag(1).intEncoding(Protobuf.IntEncoding.DEFAULT).build()).build();
  // Each descriptor pairs a field name with an AtProtobuf property whose tag matches the number in
  // that name.
  FieldDescriptor.builder("field2").withProperty(AtProtobuf.builder().tag(2).intEncoding(Protobuf.IntEncoding.DEFAULT).build()).build();
  FieldDescriptor.builder("field3").withProperty(AtProtobuf.builder().tag(3).intEncoding(Protobuf.IntEncoding.DEFAULT).build()).build();
  FieldDescriptor.builder("field4").withProperty(AtProtobuf.builder().tag(4).intEncoding(Protobuf.IntEncoding.DEFAULT).build()).build();
  FieldDescriptor.builder("field5").withProperty(AtProtobuf.builder().tag(5).intEncoding(Protobuf.IntEncoding.DEFAULT).build()).build();
 }
}
