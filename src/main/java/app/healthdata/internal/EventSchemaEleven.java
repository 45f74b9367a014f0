package app.healthdata.internal;

import schema.SchemaBuilder;

/**
 * All use goes through INSTANCE, and the class keeps no state of its own.
 */
public final class EventSchemaEleven implements encoders.TypeHandler {

    public static final EventSchemaEleven INSTANCE;

    static {
        INSTANCE = new EventSchemaEleven();
        Encoding encoding = Encoding.DEFAULT;
        // Four nested fields with the same default encoding. Tag 1 is innermost, and tags 2, 3 and
        // 4 each wrap the previous one.
        SchemaBuilder.build(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, new ColorAppearance(1, encoding)),
                2, encoding)),
                3, encoding)),
                4, encoding)));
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
