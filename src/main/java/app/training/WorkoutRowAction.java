/*
 * Holds one exercise JSON and the calendar workout activity, so a row action can be run later as a
 * plain Runnable.
 */
package app.training;

import com.talrino.nourish.training.CalendarWorkoutActivity;

import org.json.JSONObject;

/**
 * Mode 0 toggles the exercise's "expanded" flag and redraws the list. Any other mode adds the
 * picked exercise to the workout.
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
                // A missing "expanded" key reads as false, so the first run sets it to true. The
                // flag is written into the exercise object itself, so it stays with that object
                // across calls to renderExercises.
                CalendarWorkoutActivity.putOrNull(jSONObject, "expanded", Boolean.valueOf(!jSONObject.optBoolean("expanded")));
                calendarWorkoutActivity.renderExercises();
                return;
            default:
                // The default mode passes the exercise object itself to addExercise.
                calendarWorkoutActivity.addExercise(jSONObject);
                return;
        }
    }
}
