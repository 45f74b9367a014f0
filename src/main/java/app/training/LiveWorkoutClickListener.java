/*
 * Routes clicks on the live workout screen to the activity, sharing its rest fields and its saved
 * runtime state. Action 0 asks to confirm leaving, 1 completes a set, 2 ends rest early, 3 extends
 * rest, and any other value finishes the workout.
 */
package app.training;

import android.view.View;

import com.talrino.nourish.training.LiveWorkoutActivity;

/**
 * Handles clicks on the live-workout controls; the action selects which control was pressed.
 */
public final class LiveWorkoutClickListener implements View.OnClickListener {
    public final int action;
    public final LiveWorkoutActivity activity;

    public LiveWorkoutClickListener(LiveWorkoutActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        LiveWorkoutActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.confirmLeave();
                break;
            case 1:
                int i = LiveWorkoutActivity.NONE;
                activity.completeSet();
                break;
            case 2:
                i = LiveWorkoutActivity.NONE;
                // Ending rest clears both the flag and the deadline and empties the reps field. It
                // then persists this state before redrawing, so the screen shows what was saved.
                activity.resting = false;
                activity.restEnd = 0L;
                activity.b.repsInput.setText("");
                activity.saveRuntimeState();
                activity.refreshUi();
                break;
            case 3:
                // Pushes the rest deadline back by 30 seconds, in milliseconds. Unlike ending
                // rest, it saves the state but does not call refreshUi.
                activity.restEnd += 30000L;
                activity.saveRuntimeState();
                break;
            // Any action outside 0 to 3 finishes the workout.
            default:
                i = LiveWorkoutActivity.NONE;
                activity.finishWorkout();
                break;
        }
    }
}
