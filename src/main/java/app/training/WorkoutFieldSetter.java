/*
 * Writes a number typed into a builder row back into that row's exercise JSON, with field choosing
 * the key: 0 for the total reps goal, 1 for sets, 2 for rest seconds, and anything else for
 * duration seconds. The goal is also written to every other row in the activity with the same
 * non-empty repGoalGroup, so grouped exercises keep one shared target.
 */
package app.training;

import java.util.ArrayList;
import java.util.function.IntConsumer;

import org.json.JSONObject;

public final class WorkoutFieldSetter implements IntConsumer {
    public final int field;
    public final BuilderExerciseViewHolder builder;
    public final JSONObject exercise;

    public WorkoutFieldSetter(BuilderExerciseViewHolder builder, JSONObject exercise, int field) {
        this.field = field;
        this.builder = builder;
        this.exercise = exercise;
    }

    @Override
    public final void accept(int value) {
        int field = this.field;
        JSONObject exercise = this.exercise;
        BuilderExerciseViewHolder builder = this.builder;
        switch (field) {
            case 0:
                String group = exercise.optString("repGoalGroup", "");
                for (JSONObject row : (ArrayList<JSONObject>) builder.activity.rows) {
                    // The edited row is always updated; an empty group matches no other row.
                    if (row == exercise || !group.isEmpty() && group.equals(row.optString("repGoalGroup", ""))) {
                        try {
                            row.put("targetTotalReps", value);
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Only a goal within 1..10000 posts a follow-up action to the row's view. Values
                // outside that range are still stored but trigger nothing more.
                if (value > 0 && value <= 10000) {
                    builder.binding.getRoot().post(new androidx.activity.PostedAction(builder.activity, 19));
                }
                break;
            case 1:
                try {
                    exercise.put("sets", value);
                } catch (Exception ignored) {
                }
                break;
            case 2:
                try {
                    exercise.put("restSeconds", value);
                } catch (Exception ignored) {
                }
                break;
            default:
                try {
                    exercise.put("durationSeconds", value);
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
