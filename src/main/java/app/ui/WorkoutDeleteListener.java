/*
 * A long press asks for confirmation before deleting the workout and closes the dialog passed in.
 * The holder's state must be a TrainingFragment, or the cast throws ClassCastException. The
 * confirmed delete goes to WorkoutDialogClickListener with action 1.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.listeners.ApiResponseHandler;

import com.talrino.nourish.R;

import org.json.JSONObject;

public final class WorkoutDeleteListener implements View.OnLongClickListener {
    public final ApiResponseHandler holder;
    public final JSONObject workout;
    public final AlertDialog dialog;

    public WorkoutDeleteListener(ApiResponseHandler holder, JSONObject workout, AlertDialog dialog) {
        this.holder = holder;
        this.workout = workout;
        this.dialog = dialog;
    }

    @Override
    public final boolean onLongClick(View v) {
        TrainingFragment f = (TrainingFragment) this.holder.state;
        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(f.requireContext());
        b.setMessage(R.string.confirm_delete_workout);
        b.setNegativeButton(R.string.cancel, null);
        b.setPositiveButton(R.string.delete, new WorkoutDialogClickListener(f, this.workout, 1));
        b.show();
        // The passed-in dialog is dismissed right after the confirmation is shown, leaving only
        // the confirmation on screen.
        this.dialog.dismiss();
        // Returning true consumes the long press, so it is not also delivered as a click.
        return true;
    }
}
