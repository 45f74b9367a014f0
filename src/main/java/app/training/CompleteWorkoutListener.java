/*
 * Handles a click on the positive button of the complete-entry dialog. If the view's request state
 * still matches, it builds a body with the entry's version, the typed result notes and the chosen
 * workout's id, disables the button and posts the body to the entry's /complete endpoint. On
 * success the callback dismisses the view's dialog, and on error showErrorDialog re-enables the
 * positive button of the view's dialog.
 */
package app.training;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;

public final class CompleteWorkoutListener implements View.OnClickListener {
    public final CalendarView calendarView;
    public final int requestSeq;
    public final String userId;
    public final JSONObject entry;
    public final EditText notesField;
    public final Spinner workoutSpinner;
    public final List workouts;
    public final AlertDialog dialog;

    public CompleteWorkoutListener(CalendarView calendarView, int requestSeq, String userId, JSONObject entry, EditText notesField, Spinner workoutSpinner, ArrayList<JSONObject> workouts, AlertDialog dialog) {
        this.calendarView = calendarView;
        this.requestSeq = requestSeq;
        this.userId = userId;
        this.entry = entry;
        this.notesField = notesField;
        this.workoutSpinner = workoutSpinner;
        this.workouts = workouts;
        this.dialog = dialog;
    }

    @Override public final void onClick(View v) {
        if (!calendarView.isCurrentRequest(requestSeq, userId)) return;
        // The version is sent with the request; optLong gives 0 when the entry has none.
        Long version = entry.optLong("version");
        JSONObject body = new JSONObject();
        try { body.put("version", version); } catch (Exception ignored) { }
        try {
            body.put("resultNotes", notesField.getText().toString());
            // Position 0 of the spinner means "no workout"; the rest map onto the list.
            int index = workoutSpinner.getSelectedItemPosition();
            // Position 2 selects workouts.get(1); positions past the list's end send no workoutId.
            if (index > 0 && index <= workouts.size()) body.put("workoutId", ((JSONObject) workouts.get(index - 1)).optLong("id"));
        } catch (Exception ignored) { }
        // Disabling the button stops repeated posts while the request runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        calendarView.postToWorkout(entry, "/complete", "POST", body);
    }
}
