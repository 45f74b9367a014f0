/*
 * Handles a click on a row that was built with a position and a mode. In mode 0 it rewrites the
 * calendar draft's weekday list; in any other mode it switches the live workout to another
 * exercise. Each branch casts the stored activity to the subclass its mode expects, so a listener
 * built with the wrong activity type throws ClassCastException on click. Each branch that changes
 * state ends by calling back into the activity (renderEditor, or saveRuntimeState and refreshUi).
 */
package app.training;

import android.view.View;

import com.talrino.nourish.training.CalendarWorkoutActivity;
import com.talrino.nourish.training.LiveWorkoutActivity;

import app.chart.BaseActivity;
import app.dose.DoseSchedule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mode 0 toggles weekday position (1 to 7) on the calendar form. Any other mode makes the exercise
 * at position the current one in the live workout.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final int position;
    public final int mode;

    public ActionClickListener(BaseActivity baseActivity, int i, int i2) {
        this.mode = i2;
        this.activity = baseActivity;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        JSONObject jSONObject;
        int i = this.mode;
        int i2 = this.position;
        BaseActivity baseActivity = this.activity;
        switch (i) {
            case 0:
                CalendarWorkoutActivity calendarWorkoutActivity = (CalendarWorkoutActivity) baseActivity;
                // Toggle the clicked weekday, keep the others as they are.
                JSONArray jSONArray = new JSONArray();
                // The array is rebuilt in ascending order 1 to 7, so the stored list stays sorted
                // and has no duplicates. Example: with 2 and 5 selected, clicking 5 stores [2],
                // and clicking 3 stores [2, 3, 5].
                for (int i4 = 1; i4 <= 7; i4++) {
                    boolean isWeekdaySelected = calendarWorkoutActivity.isWeekdaySelected(i4);
                    if (i4 == i2 ? !isWeekdaySelected : isWeekdaySelected) {
                        jSONArray.put(i4);
                    }
                }
                CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity.draft, "weekdays", jSONArray);
                calendarWorkoutActivity.renderEditor();
                return;
            default:
                LiveWorkoutActivity liveWorkoutActivity = (LiveWorkoutActivity) baseActivity;
                JSONArray sets = liveWorkoutActivity.draft.getExercises();
                // Out-of-range positions and exercises already done are ignored.
                if (i2 < 0 || i2 >= sets.length()) {
                    jSONObject = null;
                } else {
                    // optJSONObject gives null when the entry is not an object, and the null check
                    // below then drops the click.
                    jSONObject = sets.optJSONObject(i2);
                }
                if (jSONObject != null && !liveWorkoutActivity.draft.isExerciseDone(jSONObject)) {
                    DoseSchedule.hideKeyboard(liveWorkoutActivity.b.getRoot());
                    // Rest and set timer state is reset before the exercise is switched.
                    liveWorkoutActivity.restEnd = 0L;
                    liveWorkoutActivity.resting = false;
                    liveWorkoutActivity.setEnd = 0L;
                    // The index is changed only after the timers are cleared, so no rest or set
                    // countdown carries over to the new exercise.
                    liveWorkoutActivity.draft.setCurrentExercise(i2);
                    liveWorkoutActivity.b.repsInput.setText("");
                    liveWorkoutActivity.b.weightInput.setText("");
                    liveWorkoutActivity.b.repsField.setError((CharSequence) null);
                    // Runtime state is saved after setCurrentExercise and the timer reset, so the
                    // stored state already holds the new index and the cleared timers.
                    liveWorkoutActivity.saveRuntimeState();
                    liveWorkoutActivity.refreshUi();
                    // Posting defers the focus task until after this click handler and the
                    // refreshUi call have returned.
                    liveWorkoutActivity.b.liveScroll.post(new LiveWorkoutFocusTask(liveWorkoutActivity, 2));
                    return;
                }
                return;
        }
    }
}
