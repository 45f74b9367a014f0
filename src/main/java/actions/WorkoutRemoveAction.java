package actions;

import com.talrino.nourish.training.CalendarWorkoutActivity;

import org.json.JSONArray;

import java.util.ArrayList;

/** Kind 3: removes the exercise at index from the calendar entry editor's plan and redraws the list. */
public final class WorkoutRemoveAction implements Runnable {
    public final CalendarWorkoutActivity activity;
    public final ArrayList list;
    public final int index;
    public final int kind;

    public WorkoutRemoveAction(CalendarWorkoutActivity activity, ArrayList list, int index, int kind) {
        this.activity = activity;
        this.list = list;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public final void run() {
        list.remove(index);
        CalendarWorkoutActivity.putOrNull(activity.draft, "exercises", new JSONArray(list));
        activity.renderExercises();
    }
}
