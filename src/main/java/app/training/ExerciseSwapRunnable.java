/*
 * Moves one exercise in the calendar workout's list by swapping it with the entry offset places
 * away. It then stores the list back into the draft and calls renderExercises. Example: index 2
 * with offset -1 swaps entries 2 and 1, which moves the item up one place.
 */
package app.training;

import com.talrino.nourish.training.CalendarWorkoutActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public final class ExerciseSwapRunnable implements Runnable {
    public final CalendarWorkoutActivity activity;
    public final List exercises;
    public final int index;
    public final int offset;

    public ExerciseSwapRunnable(CalendarWorkoutActivity calendarWorkoutActivity, ArrayList arrayList, int i, int i2) {
        this.activity = calendarWorkoutActivity;
        this.exercises = arrayList;
        this.index = i;
        this.offset = i2;
    }

    @Override
    public final void run() {
        CalendarWorkoutActivity calendarWorkoutActivity = this.activity;
        int i = this.index;
        List list = this.exercises;
        // Both index and index + offset must lie inside the list, otherwise Collections.swap
        // throws IndexOutOfBoundsException. The list is changed in place.
        Collections.swap(list, i, this.offset + i);
        CalendarWorkoutActivity.putOrNull(calendarWorkoutActivity.draft, "exercises", new JSONArray(list));
        calendarWorkoutActivity.renderExercises();
    }
}
