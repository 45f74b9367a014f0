/*
 * Passes each payload through as the same byte array, with one shared instance; a payload that is
 * not a byte[] fails with ClassCastException.
 */
package app.healthdata.internal;

public final class BytesTransformer implements com.google.android.datatransport.Transformer {

    public static final BytesTransformer INSTANCE;

    static {
        INSTANCE = new BytesTransformer();
    }

    @Override
    public Object apply(Object payload) {
        return (byte[]) payload;
    }
}
