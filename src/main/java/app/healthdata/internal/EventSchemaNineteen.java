package app.healthdata.internal;

import schema.SchemaBuilder;

public final class EventSchemaNineteen implements encoders.TypeHandler {

    public static final EventSchemaNineteen INSTANCE;

    static {
        INSTANCE = new EventSchemaNineteen();
        Encoding encoding = Encoding.DEFAULT;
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
        encoders.ValueWriter writer = (encoders.ValueWriter) target;
        // Always fails with a NullPointerException.
        throw null;
    }
}
