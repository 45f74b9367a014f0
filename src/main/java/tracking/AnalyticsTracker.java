package tracking;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.ViewGroup;

import api.ApiCallback;
import api.NourishApi;
import app.math.ReminderHelper;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two small helpers: track animates the layout changes of a section, logDoseTaken records a
 * reminder dose as taken and keeps it for a later retry when the request fails.
 */
public final class AnalyticsTracker {
    public static void track(ViewGroup group) {
        group.setLayoutTransition(new LayoutTransition());
    }

    /** Calls done (may be null) exactly once, after the request has succeeded or been queued. */
    public static void logDoseTaken(long id, Context context, Consumer<Object> done, String date, String time) {
        Context app = context.getApplicationContext();
        try {
            JSONObject body = new JSONObject().put("date", date).put("time", time).put("status", "TAKEN");
            NourishApi.getInstance(app).postRequest("/api/reminders/" + id + "/doses", body, new ApiCallback() {
                @Override public void onSuccess(JSONObject response) {
                    if (done != null) done.accept(response);
                }

                @Override public void onError(String message) {
                    synchronized (ReminderHelper.class) {
                        try {
                            JSONArray pending = new JSONArray(app.getSharedPreferences("donekind.reminders", 0).getString("pending", "[]"));
                            pending.put(new JSONObject().put("id", id).put("date", date).put("time", time));
                            app.getSharedPreferences("donekind.reminders", 0).edit().putString("pending", pending.toString()).apply();
                        } catch (Exception ignored) {
                        }
                    }
                    if (done != null) done.accept(message);
                }
            });
        } catch (Exception e) {
            if (done != null) done.accept(null);
        }
    }
}
