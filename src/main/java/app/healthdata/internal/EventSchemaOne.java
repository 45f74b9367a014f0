package app.healthdata.internal;

import schema.SchemaBuilder;

/**
 * All use goes through INSTANCE, and the class keeps no state of its own.
 */
public final class EventSchemaOne implements encoders.TypeHandler {

    public static final EventSchemaOne INSTANCE;

    static {
        INSTANCE = new EventSchemaOne();
        Encoding encoding = Encoding.DEFAULT;
        // Nests three fields with the same default encoding: tag 1 innermost, wrapped by tag 2,
        // then tag 3.
        SchemaBuilder.build(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, new ColorAppearance(1, encoding)),
                2, encoding)),
                3, encoding)));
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
