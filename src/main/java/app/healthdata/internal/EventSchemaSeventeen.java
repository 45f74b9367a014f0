package app.healthdata.internal;

import schema.SchemaBuilder;

/**
 * All use goes through INSTANCE, and the class keeps no state of its own.
 */
public final class EventSchemaSeventeen implements encoders.TypeHandler {

    public static final EventSchemaSeventeen INSTANCE;

    static {
        INSTANCE = new EventSchemaSeventeen();
        Encoding encoding = Encoding.DEFAULT;
        // A single field with tag 1 and no wrapping.
        SchemaBuilder.build(SchemaBuilder.field(AnimatorRunnable.class, new ColorAppearance(1, encoding)));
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
