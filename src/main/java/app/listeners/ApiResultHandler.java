package app.listeners;

import org.json.JSONArray;
import org.json.JSONObject;

import app.background.BackgroundTask;
import api.ApiCallback;

/**
 * Stores the response's items array in the slot for this mode, then runs the callback. On an error only
 * the callback runs.
 */
public final class ApiResultHandler implements ApiCallback {
    public final int mode;

    public final JSONArray[] results;

    public final Runnable callback;

    /**
     * results needs at least two slots: mode 0 writes slot 0 and every other mode writes slot 1.
     */
    public ApiResultHandler(JSONArray[] results, BackgroundTask callback, int mode) {
        this.mode = mode;
        this.results = results;
        this.callback = callback;
    }


    @Override
    public void onError(String error) {
        switch (mode) {
        case 0:
            callback.run();
            break;
        default:
            callback.run();
        }
    }


    @Override
    public void onSuccess(JSONObject data) {
        switch (mode) {
        case 0:
            // optJSONArray stores null when items is missing or not an array; the callback still
            // runs.
            results[0] = data.optJSONArray("items");
            callback.run();
            break;
        default:
            results[1] = data.optJSONArray("items");
            callback.run();
        }
    }
}
