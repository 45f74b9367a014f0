package app.parcel;

import android.content.Context;

import org.json.JSONObject;

import api.ApiCallback;

/**
 * Reply of a push-device request made while signing out (kind 2). Nothing waits for it, so both
 * the reply and an error are dropped.
 */
public final class DeviceRegisterCallback implements ApiCallback {
    public final int kind;
    public final Context context;

    public DeviceRegisterCallback(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject response) {
    }

    @Override
    public void onError(String message) {
    }
}
