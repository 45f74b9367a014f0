/*
 * Handles the workout builder's buttons. Action 0 closes the screen, and 1 opens the exercise
 * library in pick mode through the activity's result launcher. Any other action validates the
 * rows, builds a plan JSON and sends it to the training API, creating a workout with POST when
 * programId is null and replacing it with PUT otherwise. The save button is disabled before
 * sending and re-enabled here only when building the request throws.
 */
package app.training;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talrino.nourish.R;
import com.talrino.nourish.training.ExerciseLibraryActivity;
import com.talrino.nourish.training.WorkoutBuilderActivity;

import api.NourishApi;

import app.internal.CallbackDispatcher;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WorkoutBuilderClickListener implements View.OnClickListener {
    public final int action;
    public final WorkoutBuilderActivity activity;

    public WorkoutBuilderClickListener(WorkoutBuilderActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        WorkoutBuilderActivity context = this.activity;
        switch (action) {
            case 0:
                context.finish();
                break;
            case 1:
                context.exercisePicker.launch(new Intent(context, ExerciseLibraryActivity.class).putExtra("pick", true));
                break;
            default:
                // A blank name falls back to the default workout title string.
                String title = String.valueOf(context.binding.nameInput.getText()).trim();
                if (title.isEmpty()) {
                    title = context.getString(R.string.my_workout_default);
                }
                // With no rows, nothing is sent and no message is shown.
                if (!context.rows.isEmpty()) {
                    try {
                        JSONArray exercises = new JSONArray();
                        boolean defaultGoal = false;
                        int minutes = 0;
                        Iterator it = context.rows.iterator();
                        while (true) {
                            if (!it.hasNext()) break;
                            JSONObject row = (JSONObject) it.next();
                            // A row without an explicit repGoalEnabled flag counts as enabled when
                            // its targetTotalReps is positive.
                            defaultGoal = row.optInt("targetTotalReps", 0) > 0;
                            // An enabled goal outside 1..10000, such as 0 or 10001, stops the
                            // whole save with a toast before anything is sent.
                            if (row.optBoolean("repGoalEnabled", defaultGoal) && (row.optInt("targetTotalReps", 0) < 1 || row.optInt("targetTotalReps") > 10000)) {
                                Toast.makeText(context, R.string.rep_goal_valid, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Sets are raised to at least 1 and rest to at least 0; the defaults
                            // are 3 and 60 when a value is absent.
                            JSONObject exercise = new JSONObject().put("exerciseId", row.optLong("exerciseId"))
                                    .put("sets", Math.max(1, row.optInt("sets", 3)))
                                    .put("restSeconds", Math.max(0, row.optInt("restSeconds", 60)));
                            if (!row.isNull("targetRepsMin")) {
                                // A missing maximum reuses the minimum, which gives a fixed rep
                                // target.
                                exercise.put("targetRepsMin", row.optInt("targetRepsMin"))
                                        .put("targetRepsMax", row.optInt("targetRepsMax", row.optInt("targetRepsMin")));
                            }
                            // The goal and group are only sent for a positive goal. A row with no
                            // group passes null to put, which leaves the key out.
                            if (row.optInt("targetTotalReps", 0) > 0) {
                                exercise.put("targetTotalReps", row.optInt("targetTotalReps"))
                                        .put("repGoalGroup", row.opt("repGoalGroup"));
                            }
                            if (!row.isNull("durationSeconds")) {
                                // Durations under 5 seconds are raised to 5.
                                exercise.put("durationSeconds", Math.max(5, row.optInt("durationSeconds")));
                            }
                            exercises.put(exercise);
                            // Each row adds sets times (rest + 45) seconds, in whole minutes,
                            // using the unclamped values. For example, 3 sets with 60 s rest give
                            // 3*105/60 = 5, and the division truncates per row.
                            minutes += row.optInt("sets", 3) * (row.optInt("restSeconds", 60) + 45) / 60;
                        }
                        JSONObject plan = new JSONObject().put("title", title)
                                .put("minutesPerWorkout", Math.max(5, Math.min(300, minutes))).put("exercises", exercises);
                        context.binding.saveWorkoutButton.setEnabled(false);
                        CallbackDispatcher callback = new CallbackDispatcher(context, 15);
                        if (context.programId == null) {
                            NourishApi.getInstance(context).postRequest("/api/training/my-workouts", plan, callback);
                        } else {
                            NourishApi.getInstance(context).putRequest("/api/training/my-workouts/" + context.programId, plan, callback);
                        }
                    } catch (Exception unused) {
                        // Re-enabled so the user can try saving again.
                        context.binding.saveWorkoutButton.setEnabled(true);
                    }
                }
                break;
        }
    }
}
