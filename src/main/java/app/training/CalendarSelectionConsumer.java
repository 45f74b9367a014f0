/*
 * Receives an index picked from a selector on the calendar workout form and writes it into the
 * activity's draft JSON. The mode chosen at construction decides which field is written. Mode 1
 * (source) and mode 2 (template) also reset dependent fields and call renderEditor. Mode 0 and the
 * default mode only store the value.
 */
package app.training;

import com.talrino.nourish.training.CalendarWorkoutActivity;

import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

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
                // Index 1 maps to true and any other index maps to false.
                CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity.draft, "future", i == 1 ? true : z);
                return;
            case 1:
                // Incrementing revision and clearing loading match what OptionSelectConsumer does
                // when the program choice is cleared.
                calendarWorkoutActivity.revision++;
                calendarWorkoutActivity.loading = false;
                // Index 0 means "mine" and any other index means "programs". Switching source
                // drops the chosen program, the template, the exercises and the loaded template
                // list.
                CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity.draft, "source", i == 0 ? "mine" : "programs");
                CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity.draft, "programId", (Object) null);
                CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity.draft, "templateId", (Object) null);
                CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity.draft, "exercises", new JSONArray());
                calendarWorkoutActivity.workoutTemplates.clear();
                calendarWorkoutActivity.renderEditor();
                return;
            case 2:
                // Index 0 is the entry before the templates, so index i maps to workoutTemplates[i
                // - 1]. Example: index 3 loads workoutTemplates.get(2).
                if (i > 0) {
                    calendarWorkoutActivity.loadFromPlan((JSONObject) calendarWorkoutActivity.workoutTemplates.get(i - 1), true);
                } else {
                    CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity.draft, "templateId", (Object) null);
                    CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity.draft, "exercises", new JSONArray());
                }
                calendarWorkoutActivity.renderEditor();
                return;
            default:
                // The raw index is stored unchanged as ownType.
                CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity.draft, "ownType", i);
                return;
        }
    }
}
