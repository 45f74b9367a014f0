/*
 * Builds and shows a dialog for one JSON entry on the coach screen. Mode 0 titles the dialog with
 * the name and puts the instructions and the safety notes in the message, separated by a blank
 * line. Any other mode puts the entry's text in a selectable TextView inside a ScrollView, so long
 * text scrolls and can be copied.
 */
package app.listeners;

import android.widget.ScrollView;
import android.widget.TextView;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

/**
 * Shows an entry's name, instructions and safety notes (mode 0) or its selectable text in a scrolling
 * dialog (other modes).
 */
public final class DetailsRunnable implements Runnable {
    public final CoachActivity activity;

    public final JSONObject json;

    public final int mode;

    public DetailsRunnable(CoachActivity activity, JSONObject json, int mode) {
        this.activity = activity;
        this.json = json;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
        case 0:
            activity.getClass();
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            builder.setTitle(json.optString("name"));
            // optString returns an empty string for a missing key, so a missing part leaves a
            // blank section instead of failing.
            builder.setMessage(json.optString("instructions") + "\n\n" + json.optString("safety"));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
            break;
        default:
            // The activity's bodyText builds the view. Wrapping it in a ScrollView lets long diary
            // text scroll inside the dialog.
            TextView textView = activity.bodyText(json.optString("text"));
            textView.setTextIsSelectable(true);
            ScrollView scrollView = new ScrollView(activity);
            scrollView.addView(textView);
            MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(activity);
            builder1.setTitle(R.string.diary_text);
            builder1.setView(scrollView);
            builder1.setPositiveButton(android.R.string.ok, null);
            builder1.show();
        }
    }
}
