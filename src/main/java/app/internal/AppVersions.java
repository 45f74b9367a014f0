/*
 * Returns the app's own version code as a decimal string, read from PackageManager for the
 * context's package name; a failed lookup is logged and yields an empty string instead of
 * throwing.
 */
package app.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.internal.GmsLogger;

public abstract class AppVersions {
    public static final GmsLogger LOG = new GmsLogger("CommonUtils");

    public static String getVersionCode(Context context) {
        // Stays empty when the lookup throws, so callers get an empty string rather than null.
        String versionCode = "";
        try {
            int version = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionCode;
            versionCode = String.valueOf(version);
        } catch (PackageManager.NameNotFoundException e) {
            String mssg = "Exception thrown when trying to get app version " + e;
            GmsLogger logger = LOG;
            logger.e("CommonUtils", mssg);
        }

        return versionCode;
    }
}
