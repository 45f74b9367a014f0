package app.chart;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import app.background.ThemeHelper;
import app.healthdata.internal.DisplayPreferences;

/**
 * The app's base activity: applies the stored appearance and the text size chosen in the profile
 * ("md", "lg" or "xl"), so that a recreate() shows a changed size.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        ThemeHelper.applyTheme(base);
        String format = DisplayPreferences.getDisplayFormat(base);
        float scale = "xl".equals(format) ? 1.3f : "lg".equals(format) ? 1.15f : 1.0f;
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.fontScale = configuration.fontScale * scale;
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }
}
