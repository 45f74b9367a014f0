package api;

import org.json.JSONObject;

/** The reply of one NourishApi request, delivered on the main thread. */
public interface ApiCallback {
    void onSuccess(JSONObject response);

    void onError(String message);
}
