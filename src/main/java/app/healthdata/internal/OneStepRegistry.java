package app.healthdata.internal;

import androidx.activity.h_2;
import descriptors.JsonProviderMapper;
import encoders.EncoderContext;
import encoders.TypeHandler;

public final class OneStepRegistry implements TypeHandler {

 @Override
 public final void apply(Object composition, Object transaction) {

  h_2.s(composition);

            // A transaction other than an EncoderContext throws ClassCastException here.
            EncoderContext context = (EncoderContext) transaction;

 throw null;
}

 public static final OneStepRegistry INSTANCE = new OneStepRegistry();

 static {
 // Runs once at class load: a single AnimatorRunnable entry with tag 1 and NumberEncoding.DEFAULT.
 JsonProviderMapper.build(
  JsonProviderMapper.annotate(AnimatorRunnable.class,
  new ColorAppearance(1, NumberEncoding.DEFAULT)));
 }
}
