// Stands for the system's per-app language (Android 13 and later) under Robolectric: when the app
// sets its locales through LocaleManager (AppCompatDelegate.setApplicationLocales), the system applies
// them to the app's configuration and to the process's default locales, so the screens opened afterwards
// show that language; Robolectric's own LocaleManager only stores them. An empty list goes back to the
// device's en-US.
// Enabled for every test in robolectric.properties, as the system does it for every app.
package stubs.device;

import android.app.LocaleManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocaleManager;

@Implements(value = LocaleManager.class, minSdk = 33)
public class ShadowAppLocales extends ShadowLocaleManager {
    @Implementation
    @Override
    protected void setApplicationLocales(String packageName, LocaleList locales, boolean fromDelegate) {
        super.setApplicationLocales(packageName, locales, fromDelegate);
        Configuration config = new Configuration(Resources.getSystem().getConfiguration());
        LocaleList applied = locales.isEmpty() ? new LocaleList(Locale.US) : locales;
        config.setLocales(applied);
        LocaleList.setDefault(applied);
        Resources.getSystem().updateConfiguration(config, null);
        RuntimeEnvironment.getApplication().getResources().updateConfiguration(config, null);
    }
}
