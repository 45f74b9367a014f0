/*
 * Receives the date chosen in a DatePickerDialog and passes it to whichever screen is stored in
 * target, cast according to the mode. Each mode builds a LocalDate from year, month + 1 and day.
 * Coach stores it as an ISO string and reloads the diary. CalendarWorkout writes it into its draft
 * and re-renders the editor, CalendarView hands it to a Consumer, and History stores it, refreshes
 * its label and reloads meals.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.training.CalendarWorkoutActivity;

import app.training.CalendarView;
import app.ui.HistoryFragment;

import java.time.LocalDate;
import java.util.function.Consumer;

import org.json.JSONArray;

/**
 * Handles dates picked in DatePickerDialogs. The picker's month is 0-based: +1 gives the ISO month.
 * mode 0 Coach, 1 CalendarWorkout, 2 CalendarView, others History.
 */
public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    public final Object target;

    public final int mode;

    public DatePickedListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        switch (mode) {
        case 0:
            CoachActivity activity = (CoachActivity) target;
            String[] placeChoices = CoachActivity.PLACES;
            // LocalDate.toString gives the ISO yyyy-MM-dd text that loadDiary then reads from
            // selectedDate.
            activity.selectedDate = LocalDate.of(year, month + 1, day).toString();
            activity.loadDiary();
            break;
        case 1:
            CalendarWorkoutActivity activity1 = (CalendarWorkoutActivity) target;
            LocalDate date = LocalDate.of(year, month + 1, day);
            CalendarWorkoutActivity.putOrNull(activity1.draft, "date", date.toString());
            // For a draft that does not repeat, weekdays is replaced by a one-element array
            // holding the picked day's ISO number, where Monday is 1 and Sunday is 7. A Wednesday,
            // for example, gives [3].
            if (!activity1.draft.optBoolean("repeat")) {
                CalendarWorkoutActivity.putOrNull(activity1.draft, "weekdays", new JSONArray().put(date.getDayOfWeek().getValue()));
            }

            activity1.renderEditor();
            break;
        case 2: {
            // This is an unchecked cast, so target must be a Consumer of LocalDate.
            Consumer<LocalDate> consumer = (Consumer<LocalDate>) target;
            consumer.accept(LocalDate.of(year, month + 1, day));
            break;
        }
        default:
            HistoryFragment historyFragment = (HistoryFragment) target;
            historyFragment.getClass();
            // The date is set before updateDateLabel and loadMeals because both read it.
            historyFragment.selectedDate = LocalDate.of(year, month + 1, day);
            historyFragment.updateDateLabel();
            historyFragment.loadMeals();
        }
    }
}
