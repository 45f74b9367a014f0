package app.healthdata.internal;

import schema.SchemaBuilder;

/**
 * All use goes through INSTANCE, and the class keeps no state of its own.
 */
public final class EventSchemaFifteen implements encoders.TypeHandler {

    public static final EventSchemaFifteen INSTANCE;

    static {
        INSTANCE = new EventSchemaFifteen();
        Encoding encoding = Encoding.DEFAULT;
        // Ten nested fields, all with the default encoding. Tag 1 is innermost, and tags 2 through
        // 10 wrap in ascending order, so the closing tags read 2 to 10 from the inside out.
        SchemaBuilder.build(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, SchemaBuilder.withTag(
                SchemaBuilder.field(AnimatorRunnable.class, new ColorAppearance(1, encoding)),
                2, encoding)),
                3, encoding)),
                4, encoding)),
                5, encoding)),
                6, encoding)),
                7, encoding)),
                8, encoding)),
                9, encoding)),
                10, encoding)));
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
