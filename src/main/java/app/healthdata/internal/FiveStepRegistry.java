package app.healthdata.internal;

import androidx.activity.h_2;
import descriptors.JsonProviderMapper;
import encoders.EncoderContext;
import encoders.TypeHandler;

/**
 * Singleton reached through INSTANCE.
 */
public final class FiveStepRegistry implements TypeHandler {
 @Override
 public final void apply(Object composition, Object transaction) {
  h_2.s(composition);

            // A transaction other than an EncoderContext throws ClassCastException here.
            EncoderContext context = (EncoderContext) transaction;
            
  throw null;
 }

 
 public static final FiveStepRegistry INSTANCE = new FiveStepRegistry();

 static {
  // Runs once at class load: five nested AnimatorRunnable entries, tags 1 to 5, all
  // NumberEncoding.DEFAULT, with tag 1 innermost.
  JsonProviderMapper.build(
   JsonProviderMapper.annotate(AnimatorRunnable.class,
   JsonProviderMapper.nextTag(
    JsonProviderMapper.annotate(AnimatorRunnable.class,
    JsonProviderMapper.nextTag(
     JsonProviderMapper.annotate(AnimatorRunnable.class,
     JsonProviderMapper.nextTag(
      JsonProviderMapper.annotate(AnimatorRunnable.class,
      JsonProviderMapper.nextTag(
       JsonProviderMapper.annotate(AnimatorRunnable.class,
       new ColorAppearance(1, NumberEncoding.DEFAULT)),
       2, NumberEncoding.DEFAULT)),
      3, NumberEncoding.DEFAULT)),
     4, NumberEncoding.DEFAULT)),
    5, NumberEncoding.DEFAULT)));
 }
}
