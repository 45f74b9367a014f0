/*
 * Reads the whole image behind uri into memory, then opens the analyze-photo connection and writes
 * three text fields followed by the photo part, each introduced by a boundary that is new on every
 * run. Once the body stream is closed, the reply is handed to api.handleResponse. Any exception
 * goes to api.postError instead, and the connection, if it was opened, is disconnected afterwards.
 */
package api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.talrino.nourish.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Sends a meal photo (or a product label) with the typed text for analysis, as one multipart POST
 * on the api's worker pool; the reply goes through handleResponse like any other request.
 */
public final class PhotoUploadTask implements Runnable {
    public final NourishApi api;
    public final Uri uri;
    public final String token;
    public final String text;
    public final String kind;
    public final String idempotencyKey;
    public final ApiCallback callback;

    public PhotoUploadTask(NourishApi api, Uri uri, String token, String text, String kind, String idempotencyKey, ApiCallback callback) {
        this.api = api;
        this.uri = uri;
        this.token = token;
        this.text = text;
        this.kind = kind;
        this.idempotencyKey = idempotencyKey;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The nanoTime suffix keeps the boundary from repeating between uploads; it marks where
        // each part ends, so it must not occur inside the text fields or the photo bytes.
        String boundary = "DoneKindBoundary" + System.nanoTime();
        HttpURLConnection connection = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The photo is buffered completely before connecting, so a failure to read it throws
            // before any request is sent.
            try (InputStream in = ((ContentResolver) api.contentResolver).openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            connection = NourishApi.openConnection("/api/food/analyze-photo", token);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                NourishApi.writeFormField(out, boundary, "text", text);
                NourishApi.writeFormField(out, boundary, "kind", kind);
                NourishApi.writeFormField(out, boundary, "idempotencyKey", idempotencyKey);
                // The photo part is always labelled image/jpeg with the file name meal.jpg,
                // whatever format the picked image has.
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; "
                        + "filename=\"meal.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
                out.write(bytes.toByteArray());
                // The closing delimiter carries two trailing dashes; without it the multipart body
                // has no end marker.
                out.writeBytes("\r\n--" + boundary + "--\r\n");
            }
            api.handleResponse(connection, callback, token);
        } catch (Exception e) {
            // When the exception has no message, the localized upload-failure text is reported
            // instead.
            api.postError(callback, e.getMessage() == null
                    ? ((Context) api.context).getString(R.string.image_upload_failed) : e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
