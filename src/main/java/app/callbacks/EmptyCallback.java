package app.callbacks;

import org.json.JSONObject;

import api.ApiCallback;

/**
 * Ignores the reply of a request whose outcome nobody waits for.
 */
public final class EmptyCallback implements ApiCallback {
    @Override
    public void onSuccess(JSONObject response) {
    }

    @Override
    public void onError(String message) {
    }
}
