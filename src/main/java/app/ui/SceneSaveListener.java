/*
 * On a dialog button press, posts the first entry of photos as photoId and the provider's id
 * string to the own-scene endpoint, ignoring which button was pressed. A PushStatusCallback for
 * the fragment (mode 0) handles the reply.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import api.NourishApi;

/** Saves the first photo as the own scene, together with the selected provider's id. */
public final class SceneSaveListener implements DialogInterface.OnClickListener {
    public final ProfileFragment fragment;
    public final JSONArray photos;
    public final JSONObject provider;
    public final Context context;

    public SceneSaveListener(ProfileFragment fragment, JSONArray photos, JSONObject provider, Context context) {
        this.fragment = fragment;
        this.photos = photos;
        this.provider = provider;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        JSONArray photos = this.photos;
        JSONObject provider = this.provider;
        Context context = this.context;
        String[] languages = ProfileFragment.LANGUAGES;
        ProfileFragment fragment = this.fragment;
        try {
            // optLong(0) gives 0 when the array is empty or its first item is not numeric, and
            // optString gives an empty string when the provider has no id. The request is still
            // sent in both cases.
            JSONObject body = new JSONObject().put("photoId", photos.optLong(0)).put("provider", provider.optString("id"));
            NourishApi.getInstance(context).postRequest("/api/scenes/own", body,
                    new PushStatusCallback(fragment, 0));
        } catch (Exception ignored) {}
    }
}
