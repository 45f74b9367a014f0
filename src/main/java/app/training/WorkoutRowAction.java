package app.training;

import com.talrino.nourish.training.CalendarWorkoutActivity;

import org.json.JSONObject;

/**
 * Mode 0 toggles the exercise's "expanded" flag and redraws the list. Any other mode removes the
 * exercise from the workout.
 */
public final class WorkoutRowAction implements Runnable {
    public final int mode;
    public final CalendarWorkoutActivity activity;
    public final JSONObject exercise;

    public WorkoutRowAction(CalendarWorkoutActivity calendarWorkoutActivity, JSONObject jSONObject, int i) {
        this.mode = i;
        this.activity = calendarWorkoutActivity;
        this.exercise = jSONObject;
    }

    @Override
    public final void run() {
        int i = this.mode;
        JSONObject jSONObject = this.exercise;
        CalendarWorkoutActivity calendarWorkoutActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = CalendarWorkoutActivity.MODE;
                calendarWorkoutActivity.getClass();
                // A missing flag reads as false, so the first toggle expands the row.
                CalendarWorkoutActivity.putField(jSONObject, "expanded", Boolean.valueOf(!jSONObject.optBoolean("expanded")));
                calendarWorkoutActivity.refreshExercises();
                return;
            default:
                int i3 = CalendarWorkoutActivity.MODE;
                calendarWorkoutActivity.removeExercise(jSONObject);
                return;
        }
    }
}
