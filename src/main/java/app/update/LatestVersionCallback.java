package app.update;

import org.json.JSONObject;

import api.ApiCallback;
import app.healthdata.internal.IntListener;

/**
 * Reads the reply of /api/app/android/latest and tells the listener whether that release is newer
 * than the installed version.
 */
public final class LatestVersionCallback implements ApiCallback {
    /** The installed version, as the app shows it everywhere. */
    public static final String INSTALLED_VERSION = "1.29.0";

    public final PushRegistrar registrar;
    public final IntListener listener;

    public LatestVersionCallback(PushRegistrar registrar, IntListener listener) {
        this.registrar = registrar;
        this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject response) {
        UpdateInfo info = new UpdateInfo(response);
        if (!info.path.isEmpty() && compareVersions(info.versionName, INSTALLED_VERSION) > 0) {
            listener.onUpdateAvailable(info);
        } else {
            listener.onNoUpdate();
        }
    }

    @Override
    public void onError(String message) {
        listener.onMessage(message);
    }

    /** Compares dotted version names number by number ("1.30.0" > "1.29.1"); other text counts as 0. */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].replaceAll("[^0-9].*", "")) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
