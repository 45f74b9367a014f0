/*
 * Reads one string setting from a private SharedPreferences file; nothing in this class writes it.
 */
package app.healthdata.internal;

import android.content.Context;

public abstract class DisplayPreferences {

    private static final String PREF = "donekind.display";
    private static final String KEY_TEXT = "text";

    /** Returns the stored display format, "md" by default. */
    public static String getDisplayFormat(Context context) {
        // Going through the application context makes the lookup independent of whichever context
        // the caller passes.
        return context.getApplicationContext()
                .getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString(KEY_TEXT, "md");
    }

}
