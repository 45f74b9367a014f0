package app.theme;

import android.content.Context;

/** Reads the appearance chosen in the profile. */
public final class ThemeController {
    private ThemeController() {
    }

    /** "light", "dark" or "system" (the default). */
    public static String getTheme(Context context) {
        return context.getApplicationContext().getSharedPreferences("donekind.appearance", 0).getString("theme", "system");
    }
}
