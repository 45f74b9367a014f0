/*
 * Deletes a workout in two steps. Kind 0 only opens a confirmation dialog, whose delete button
 * gets a new listener for the same workout with kind 1. Any other kind sends a DELETE for the
 * workout's id with an empty body. The reply goes to a ComplexColor built from the fragment, the
 * generation read just before the request, the hashed token and code 2.
 */
package app.training;

import android.content.DialogInterface;

import com.talrino.nourish.R;

import api.NourishApi;

import app.color.ComplexColor;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

public final class WorkoutDeleteClickListener implements DialogInterface.OnClickListener {
    public final HistoryView fragment;
    public final JSONObject workout;

    public WorkoutDeleteClickListener(HistoryView fragment, JSONObject workout, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.workout = workout;
    }

    /**
     * 0 asks for confirmation, and any other value deletes at once.
     */
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: // ask for confirmation first

                final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(fragment.getContext());
                dialogBuilder.setMessage(R.string.confirm_delete_workout);
                // Cancel has no listener, so the dialog just closes and nothing is sent.
                dialogBuilder.setNegativeButton(R.string.calendar_cancel, null);
                dialogBuilder.setPositiveButton(R.string.delete_workout, new WorkoutDeleteClickListener(fragment, workout, 1));
                dialogBuilder.show();

                break;
            default: // delete the workout
                final String hashedToken = NourishApi.getInstance(fragment.getContext()).getHashedToken();
                // Reads the fragment's generation at send time and hands it, with the token, to
                // the callback.
                final int currentGen = fragment.generation;
                NourishApi.getInstance(fragment.getContext())
                        .delete("/api/training/workouts/" + workout.optLong("id"), new JSONObject(), new ComplexColor(fragment, currentGen, hashedToken, 2));
        }
    }
}
