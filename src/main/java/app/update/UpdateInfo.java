package app.update;

import org.json.JSONObject;

/** The latest release as /api/app/android/latest describes it. */
public final class UpdateInfo {
    public final long versionCode;
    public final String versionName;
    public final String notes;
    /** Where the APK is downloaded from, relative to the API's base URL. */
    public final String path;

    public UpdateInfo(JSONObject json) {
        this.versionCode = json.optLong("versionCode");
        this.versionName = json.optString("versionName");
        this.notes = json.optString("notes", "");
        this.path = json.optString("path");
    }
}
