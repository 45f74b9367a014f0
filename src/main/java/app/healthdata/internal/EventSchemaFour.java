package app.healthdata.internal;

import schema.SchemaBuilder;

/**
 * All use goes through INSTANCE, and the class keeps no state of its own.
 */
public final class EventSchemaFour implements encoders.TypeHandler {

    public static final EventSchemaFour INSTANCE;

    static {
        INSTANCE = new EventSchemaFour();
        Encoding encoding = Encoding.DEFAULT;
        // Two nested fields with the default encoding, tag 1 inside tag 2.
        SchemaBuilder.build(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, new ColorAppearance(1, encoding)),
                2, encoding)));
    }

    @Override
    public void encode(Object value, Object target) {
        androidx.activity.h_2.s(value);
        // A target that is not a ValueWriter fails here with ClassCastException.
        encoders.ValueWriter writer = (encoders.ValueWriter) target;
        // Always fails with a NullPointerException.
        throw null;
    }
}
