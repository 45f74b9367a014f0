package app.json;

import org.json.JSONObject;

/** Small readers for the server's JSON. */
public final class JsonHelper {
    private JsonHelper() {
    }

    /** The first key's text when it is not blank, else the second key's ("" when both are missing). */
    public static String optFirst(JSONObject object, String preferred, String fallback) {
        String value = object == null ? "" : object.optString(preferred, "");
        return value.trim().isEmpty() && object != null ? object.optString(fallback, "") : value;
    }
}
