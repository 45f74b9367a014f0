package app.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import logging.TaggedLogger;

public abstract class AppVersions {
    public static final TaggedLogger LOG = new TaggedLogger("CommonUtils");

    /**
     * Returns an empty string when the package lookup fails, never null.
     */
    public static String getVersionCode(Context context) {
        String versionCode = "";
        try {
            int version = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionCode;
            versionCode = String.valueOf(version);
        } catch (PackageManager.NameNotFoundException e) {
            String mssg = "Exception thrown when trying to get app version " + e;
            TaggedLogger logger = LOG;
            // Logs only when the logger's tag is loggable at ERROR level. The prefix is prepended
            // when set.
            if (Log.isLoggable((String) logger.tag, Log.ERROR)) {
                String prefix = (String) logger.prefix;
                Log.e("CommonUtils", prefix != null ? prefix.concat(mssg) : mssg);
            }
        }

        return versionCode;
    }
}
