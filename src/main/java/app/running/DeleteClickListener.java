/*
 * Two-step dialog handler for deleting a saved workout. Mode 0 opens a confirmation dialog whose
 * positive button is a new instance in mode 1, sharing the same host and workout. Any other mode
 * sends the delete request, and the response returns to the host through a TaggedHolder tagged 14.
 */
package app.running;

import android.content.DialogInterface;

import api.NourishApi;

import app.dispatch3.CallbackDispatcher;
import app.library.TaggedHolder;

import com.talrino.nourish.R;
import com.talrino.nourish.running.RunningActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

public final class DeleteClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final CallbackDispatcher host;
    public final JSONObject workout;

    public DeleteClickListener(CallbackDispatcher tagged, JSONObject jSONObject, int i) {
        this.which = i;
        this.host = tagged;
        this.workout = jSONObject;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.which) {
            case 0:
                RunningActivity activity = (RunningActivity) this.host.source;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setMessage(R.string.confirm_delete_workout);
                builder.setPositiveButton(R.string.delete, new DeleteClickListener(this.host, this.workout, 1));
                builder.create();
                builder.show();
                return;
            default:
                // The id comes from optLong, so a missing workoutId builds a path ending in 0.
                NourishApi.getInstance((RunningActivity) this.host.source)
                    .delete("/api/training/workouts/" + this.workout.optLong("workoutId"), null, new TaggedHolder(this.host, 14));
        }
    }
}
