package app.healthdata.internal;

import androidx.activity.h_2;
import descriptors.JsonProviderMapper;
import encoders.EncoderContext;
import encoders.TypeHandler;

public final class TwoStepRegistryA implements TypeHandler {
  @Override
  public final void apply(Object composition, Object transaction) {

  h_2.s(composition);

            // A transaction other than an EncoderContext throws ClassCastException here.
            EncoderContext context = (EncoderContext) transaction;

 throw null;
}

 public static final TwoStepRegistryA INSTANCE = new TwoStepRegistryA();

 static {
  // Runs once at class load: two nested AnimatorRunnable entries, tags 1 and 2, both
  // NumberEncoding.DEFAULT.
  JsonProviderMapper.build(
   JsonProviderMapper.annotate(AnimatorRunnable.class,
   JsonProviderMapper.nextTag(
    JsonProviderMapper.annotate(AnimatorRunnable.class,
    new ColorAppearance(1, NumberEncoding.DEFAULT)),
    2, NumberEncoding.DEFAULT)));
 }
}
