/*
 * Takes the text of a numeric field on the calendar workout screen and parses it into the exercise
 * JSON under the given key. For targetTotalReps, it also copies the value to every exercise and
 * input that shares the same rep goal group. The activity's submitted flag guards against
 * re-entry, so updates fired during that copying do not start another round of copying.
 */
package app.training;

import android.widget.EditText;

import com.talrino.nourish.training.CalendarWorkoutActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class RepGoalTextSync implements Consumer {
    public final CalendarWorkoutActivity activity;
    public final boolean decimal;
    public final JSONObject exercise;
    public final String key;

    public RepGoalTextSync(CalendarWorkoutActivity activity, JSONObject exercise, String key, boolean decimal) {
        this.activity = activity;
        this.exercise = exercise;
        this.key = key;
        this.decimal = decimal;
    }

    @Override
    public final void accept(Object value) {
        CalendarWorkoutActivity activity = this.activity;
        JSONObject exercise = this.exercise;
        String key = this.key;
        String text = (String) value;
        Number parsed = null;
        try {
            // Blank and unparseable text both store null. With decimal false, "12" stores 12 and
            // "12.5" fails integer parsing and stores null; with decimal true, "12.5" stores 12.5.
            if (!text.trim().isEmpty()) {
                parsed = decimal ? (Number) Double.valueOf(text.trim()) : Integer.valueOf(text.trim());
            }
            CalendarWorkoutActivity.putOrNull(exercise, key, parsed);
        } catch (NumberFormatException ignored) {
            CalendarWorkoutActivity.putOrNull(exercise, key, null);
        }
        String group = exercise.optString("repGoalGroup", "");
        // Copying applies only to targetTotalReps and only when the group is not blank; an empty
        // or whitespace-only group means the exercise is unlinked.
        if (key.equals("targetTotalReps") && !group.codePoints().allMatch(Character::isWhitespace)) {
            if (!activity.submitted) {
                activity.submitted = true;
                for (JSONObject item : (ArrayList<JSONObject>) CalendarWorkoutActivity.toObjectList(activity.getExercises())) {
                    if (group.equals(item.optString("repGoalGroup"))) {
                        // Copies the value already stored here, so linked exercises get the same
                        // number, or null.
                        CalendarWorkoutActivity.putOrNull(item, key, exercise.opt(key));
                    }
                }
                for (EditText input : (List<EditText>) activity.repGoalGroups.getOrDefault(group, Collections.emptyList())) {
                    // Skips inputs that already show this text, which includes the input being
                    // edited.
                    if (!input.getText().toString().equals(text)) {
                        input.setText(text);
                    }
                }
                // Cleared afterwards so that the next user edit is copied to the group again.
                activity.submitted = false;
            }
        }
    }
}
