package app.training;

import com.talrino.nourish.training.CalendarWorkoutActivity;

import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies a picked index to the workout JSON. mode decides which selector this instance serves,
 * and any mode above 2 stores the index as "ownType".
 */
public final class CalendarSelectionConsumer implements IntConsumer {
    public final CalendarWorkoutActivity activity;
    public final int mode;

    public CalendarSelectionConsumer(CalendarWorkoutActivity calendarWorkoutActivity, int i) {
        this.mode = i;
        this.activity = calendarWorkoutActivity;
    }

    @Override
    public final void accept(int i) {
        CalendarWorkoutActivity calendarWorkoutActivity = this.activity;
        boolean z = false;
        switch (this.mode) {
            case 0:
                // Only index 1 stores true; every other index stores false.
                CalendarWorkoutActivity.putField(calendarWorkoutActivity.workout, "future", i == 1 ? true : z);
                return;
            case 1:
                // Bumped so an earlier request tagged with the old generation no longer matches.
                calendarWorkoutActivity.requestGeneration++;
                calendarWorkoutActivity.fromProgram = false;
                // Index 0 means "mine" and any other index means "programs". Switching source also
                // drops the program, template, exercises and loaded templates.
                CalendarWorkoutActivity.putField(calendarWorkoutActivity.workout, "source", i == 0 ? "mine" : "programs");
                CalendarWorkoutActivity.putField(calendarWorkoutActivity.workout, "programId", (Object) null);
                CalendarWorkoutActivity.putField(calendarWorkoutActivity.workout, "templateId", (Object) null);
                CalendarWorkoutActivity.putField(calendarWorkoutActivity.workout, "exercises", new JSONArray());
                calendarWorkoutActivity.templates.clear();
                calendarWorkoutActivity.refreshForm();
                return;
            case 2:
                // Index 0 is the "no template" entry, so template i sits at templates[i - 1].
                if (i > 0) {
                    calendarWorkoutActivity.applyTemplate((JSONObject) calendarWorkoutActivity.templates.get(i - 1), true);
                } else {
                    CalendarWorkoutActivity.putField(calendarWorkoutActivity.workout, "templateId", (Object) null);
                    CalendarWorkoutActivity.putField(calendarWorkoutActivity.workout, "exercises", new JSONArray());
                }
                calendarWorkoutActivity.refreshForm();
                return;
            default:
                CalendarWorkoutActivity.putField(calendarWorkoutActivity.workout, "ownType", i);
                return;
        }
    }
}
