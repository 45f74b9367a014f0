/*
 * Opens a connection to path with the token and sets the HTTP method. It writes body only when
 * body is non-null, so a null body sends neither a payload nor a Content-Type header. The reply
 * then goes to api.handleResponse, any exception goes to api.postError, and the connection is
 * disconnected afterwards.
 */
package api;

import android.content.Context;

import com.talrino.nourish.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/** One request of NourishApi, run on its worker pool; the reply goes through handleResponse. */
public final class RequestTask implements Runnable {
    public final NourishApi api;
    public final String path;
    public final String token;
    public final String method;
    /** A JSONObject, a JSONArray (a batch) or null. */
    public final Object body;
    public final ApiCallback callback;

    public RequestTask(NourishApi api, String path, String token, String method, Object body, ApiCallback callback) {
        this.api = api;
        this.path = path;
        this.token = token;
        this.method = method;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = NourishApi.openConnection(path, token);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    // toString() of a JSONObject or JSONArray yields its JSON text, which is
                    // encoded as UTF-8 to match the declared charset.
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            api.handleResponse(connection, callback, token);
        } catch (Exception e) {
            String message = e.getMessage();
            // A null exception message falls back to the localized network-error text, so the
            // callback still receives a readable message.
            api.postError(callback, message != null ? message : ((Context) api.context).getString(R.string.network_error));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
