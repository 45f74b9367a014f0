/*
 * Acts on a choice in a dialog about one workout, chosen by the constructor index. Index 0
 * rebuilds the workout as a request and posts it to the my-workouts endpoint. Any other index
 * sends a DELETE for the workout's id, and the reply goes to WishDialogCallback with index 1.
 */
package app.ui;

import android.content.DialogInterface;

import api.NourishApi;

import app.result.CallbackDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WorkoutDialogClickListener implements DialogInterface.OnClickListener {
    public final JSONObject workout;
    public final TrainingFragment fragment;
    public final int actionIndex;

    public WorkoutDialogClickListener(TrainingFragment fragment, JSONObject workout, int actionIndex) {
        this.actionIndex = actionIndex;
        this.fragment = fragment;
        this.workout = workout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int actionIndex = this.actionIndex;
        JSONObject workout = this.workout;
        TrainingFragment fragment = this.fragment;
        switch (actionIndex) {
            case 0: {
                try {
                    var items = new JSONArray();
                    var source = workout.optJSONArray("exercises");
                    // A missing exercises array gives an empty list. Each entry takes the id of
                    // its nested exercise, and uses 3 sets and 60 s rest when those are absent.
                    for (int i2 = 0; source != null && i2 < source.length(); i2++) {
                        var exercise = source.optJSONObject(i2);
                        var entry = new JSONObject()
                                .put("exerciseId", exercise.optJSONObject("exercise").optLong("id"))
                                .put("sets", exercise.optInt("targetSets", 3))
                                .put("restSeconds", exercise.optInt("restSeconds", 60));
                        // isNull is true for both absent keys and JSON null values, so duration
                        // and notes are copied only when they hold a value.
                        if (!exercise.isNull("durationSeconds")) {
                            entry.put("durationSeconds", exercise.optInt("durationSeconds"));
                        }
                        if (!exercise.isNull("notes")) {
                            entry.put("notes", exercise.optString("notes"));
                        }
                        items.put(entry);
                    }
                    // Minutes are clamped to the range 5 to 300, with 45 when missing; 2 becomes 5
                    // and 400 becomes 300.
                    var request = new JSONObject()
                            .put("title", workout.optString("title"))
                            .put("description", workout.optString("summary"))
                            .put("minutesPerWorkout", Math.max(5, Math.min(300, workout.optInt("minutes", 45))))
                            .put("exercises", items);
                    // Any exception while building, such as an entry that is not an object, skips
                    // the save without notice.
                    NourishApi.getInstance(fragment.requireContext()).postRequest("/api/training/my-workouts", request, new CallbackDispatcher(fragment, 17));
                } catch (Exception e) {
                }
                break;
            }
            default: {
                NourishApi.getInstance(fragment.requireContext()).postRequest("DELETE", "/api/training/my-workouts/" + workout.optLong("id"), null, new WishDialogCallback(fragment, 1));
                break;
            }
        }
    }
}
