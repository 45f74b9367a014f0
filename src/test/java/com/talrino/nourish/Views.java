package com.talrino.nourish;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Finds views of a screen by type and shown text; reads back what the stand-in backend stored. */
public final class Views {
    private Views() {
    }

    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** The first TextView (or button) whose text equals the given text, or null. */
    public static TextView withText(View root, String text) {
        for (TextView t : all(root, TextView.class)) if (text.contentEquals(t.getText())) return t;
        return null;
    }

    /** Every shown text, one a line. */
    public static String text(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : all(root, TextView.class)) sb.append(t.getText()).append('\n');
        return sb.toString();
    }

    /** A GET on the stand-in backend as the user of the token, its reply as JSON (an array as {"items":[...]}). */
    public static org.json.JSONObject backendGet(String token, String path) throws Exception {
        return backend(token, "GET", path, null);
    }

    /** A request on the stand-in backend as the user of the token (body null: none). */
    public static org.json.JSONObject backend(String token, String method, String path, org.json.JSONObject body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestBackend.get().url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
            return reply.startsWith("[") ? new org.json.JSONObject().put("items", new org.json.JSONArray(reply)) : new org.json.JSONObject(reply);
        }
    }
}
