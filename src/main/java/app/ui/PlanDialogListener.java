/*
 * Opens a training screen for the workout and plan fixed at construction when a dialog button is
 * pressed. The button index is ignored: the stored action alone picks the screen, and
 * handler.state must be a TrainingFragment to supply the context.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrino.nourish.training.LiveWorkoutActivity;
import com.talrino.nourish.training.WorkoutBuilderActivity;

import app.listeners.ApiResponseHandler;

import app.training.WorkoutDraft;

import org.json.JSONObject;

public final class PlanDialogListener implements DialogInterface.OnClickListener {
    public final int actionType;
    public final ApiResponseHandler handler;
    public final JSONObject workout;
    public final JSONObject plan;

    public PlanDialogListener(ApiResponseHandler handler, JSONObject workout, JSONObject plan, int action) {
        this.actionType = action;
        this.handler = handler;
        this.workout = workout;
        this.plan = plan;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.actionType;
        JSONObject plan = this.plan;
        JSONObject workout = this.workout;
        ApiResponseHandler handler = this.handler;

        switch (action) {
            // Action 0 starts a live session from a draft of the workout, titled with the plan's
            // title, or an empty title when the plan has none.
            case 0:
                LiveWorkoutActivity.launch(((TrainingFragment) handler.state).requireContext(), WorkoutDraft.fromWorkout(workout, plan.optString("title")));
                return;
            // Any other action opens the builder; programId is the workout's id (0 if absent) and
            // the plan travels as its JSON text.
            default:
                Context context = ((TrainingFragment) handler.state).requireContext();
                long programId = workout.optLong("id");
                context.startActivity(new Intent(context, WorkoutBuilderActivity.class).putExtra("programId", programId).putExtra("plan", plan.toString()));
                return;
        }
    }
}
