/*
 * Maps the stored theme to a night mode: "light" forces day, "dark" forces night, and any other
 * value follows the system.
 */
package app.background;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import app.theme.ThemeController;

/** Applies the appearance chosen in the profile to the whole app. */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static void applyTheme(Context context) {
        String theme = ThemeController.getTheme(context);
        int mode = "light".equals(theme) ? AppCompatDelegate.MODE_NIGHT_NO
                : "dark".equals(theme) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        // setDefaultNightMode can recreate started activities, so it is called only when the mode
        // actually differs.
        if (AppCompatDelegate.getDefaultNightMode() != mode) {
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }
}
