/*
 * Records or undoes a reminder dose for one date and time when its button is tapped. The button is
 * disabled and tap feedback is shown first. Then a dose that is already taken is deleted through
 * the API; otherwise a TAKEN dose is posted. In both cases the MultiCallback built from the done
 * action, the button and the context receives the response.
 */
package app.math;

import android.content.Context;
import android.view.View;

import app.callbacks.MultiCallback;
import app.ui.ViewFeedback;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

import api.NourishApi;

public final class DoseTakenListener implements View.OnClickListener {
    public final MaterialButton button;
    public final Runnable onDone;
    public final Context context;
    public final boolean alreadyTaken;
    public final long reminderId;
    public final String date;
    public final String time;

    public DoseTakenListener(MaterialButton materialButton, Runnable runnable, Context context, boolean alreadyTaken, long reminderId, String date, String time) {
        this.button = materialButton;
        this.onDone = runnable;
        this.context = context;
        this.alreadyTaken = alreadyTaken;
        this.reminderId = reminderId;
        this.date = date;
        this.time = time;
    }

    @Override
    public final void onClick(View view) {
        Runnable runnable = this.onDone;
        Context context = this.context;
        MaterialButton button = this.button;
        // Disabled before the request so repeated taps cannot send duplicates while it is pending;
        // nothing here enables it again.
        button.setEnabled(false);
        ViewFeedback.onTap(view);
        MultiCallback callback = new MultiCallback(runnable, button, context, 14, 0);
        boolean alreadyTaken = this.alreadyTaken;
        long reminderId = this.reminderId;
        String date = this.date;
        String time = this.time;
        // A dose that is already taken gets undone, otherwise it is recorded as taken
        if (alreadyTaken) {
            NourishApi.getInstance(context).delete("/api/reminders/" + reminderId + "/doses?date=" + date + "&time=" + time, null, callback);
            return;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            // The body holds the date, time and status; the same date and time identify the dose
            // when it is deleted.
            jSONObject.put("date", date).put("time", time).put("status", "TAKEN");
        } catch (Exception e) {
        }
        NourishApi.getInstance(context).postRequest("/api/reminders/" + reminderId + "/doses", jSONObject, callback);
    }
}
