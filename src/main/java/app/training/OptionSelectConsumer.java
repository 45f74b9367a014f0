/*
 * Applies a choice index from a picker; the mode picked at construction decides how target and
 * data are cast and used. Mode 0 sets the rep-goal fields of one exercise JSON. Mode 1 changes the
 * program in the calendar draft and, when a real program is picked, starts a request for it. The
 * default mode checks the chip in a ChipGroup whose value is nearest the given number. If the
 * objects passed in do not match the mode, the casts throw ClassCastException.
 */
package app.training;

import com.talrino.nourish.training.CalendarWorkoutActivity;
import com.google.android.material.chip.ChipGroup;

import app.dispatch.RequestCallback;

import api.NourishApi;

import java.util.List;
import java.util.UUID;
import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OptionSelectConsumer implements IntConsumer {
    public final Object target;
    public final Object data;
    public final int mode;

    public OptionSelectConsumer(int i, Object obj, Object obj2) {
        this.mode = i;
        this.target = obj;
        this.data = obj2;
    }

    @Override
    public final void accept(int i) {
        String str;
        Object obj = this.target;
        Object obj2 = this.data;
        int i2 = 0;
        switch (this.mode) {
            case 0:
                CalendarWorkoutActivity calendarWorkoutActivity = (CalendarWorkoutActivity) obj;
                JSONObject jSONObject = (JSONObject) obj2;
                boolean z = true;
                // Index 1 selects a total-reps goal shared by a group, and index 0 selects a
                // minimum-reps goal. Any other index clears both.
                if (i != 1) {
                    z = false;
                }
                Integer minReps = null;
                // The total goal starts at 50 reps.
                CalendarWorkoutActivity.putOrNull(jSONObject, "targetTotalReps", z ? Integer.valueOf(50) : null);
                if (i == 1) {
                    // Each total-goal selection gets a fresh random group id prefixed with
                    // "calendar-", so picking it again replaces the previous id.
                    str = "calendar-" + UUID.randomUUID();
                } else {
                    str = null;
                }
                CalendarWorkoutActivity.putOrNull(jSONObject, "repGoalGroup", str);
                if (i == 0) {
                    // Index 0 seeds a minimum of 10 reps. targetRepsMax is cleared in every case.
                    minReps = 10;
                }
                CalendarWorkoutActivity.putOrNull(jSONObject, "targetRepsMin", minReps);
                CalendarWorkoutActivity.putOrNull(jSONObject, "targetRepsMax", (Object) null);
                calendarWorkoutActivity.renderExercises();
                return;
            case 1:
                CalendarWorkoutActivity calendarWorkoutActivity2 = (CalendarWorkoutActivity) obj;
                List list = (List) obj2;
                // Index 0 is the no-program entry, so program n is list[n - 1].
                if (i == 0) {
                    calendarWorkoutActivity2.revision++;
                    calendarWorkoutActivity2.loading = false;
                    CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity2.draft, "programId", (Object) null);
                    CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity2.draft, "templateId", (Object) null);
                    CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity2.draft, "exercises", new JSONArray());
                    calendarWorkoutActivity2.workoutTemplates.clear();
                    calendarWorkoutActivity2.renderEditor();
                    return;
                }
                JSONObject jSONObject2 = (JSONObject) list.get(i - 1);
                // The revision is captured after incrementing and handed to the request callback,
                // and loading is set while the request is pending.
                int i5 = ++calendarWorkoutActivity2.revision;
                calendarWorkoutActivity2.loading = true;
                CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity2.draft, "programId", jSONObject2.optLong("id"));
                // The template and the exercises are cleared, so nothing from the previous program
                // stays in the draft.
                CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity2.draft, "templateId", (Object) null);
                CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity2.draft, "exercises", new JSONArray());
                calendarWorkoutActivity2.workoutTemplates.clear();
                calendarWorkoutActivity2.renderEditor();
                NourishApi.getInstance(calendarWorkoutActivity2).getRequest(new RequestCallback(calendarWorkoutActivity2, i5, 6), "/api/training/programs/" + jSONObject2.optLong("id"));
                return;
            default:
                int[] iArr = (int[]) obj;
                ChipGroup chipGroup = (ChipGroup) obj2;
                // Pick the chip whose value is closest to the requested one.
                for (int i7 = 1; i7 < iArr.length; i7++) {
                    if (Math.abs(iArr[i7] - i) < Math.abs(iArr[i2] - i)) {
                        i2 = i7;
                    }
                }
                int id = chipGroup.getChildAt(i2).getId();
                chipGroup.check(id);
                return;
        }
    }
}
