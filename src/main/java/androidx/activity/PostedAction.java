package androidx.activity;

import app.library.TaggedHolder;
import app.training.CalendarCallback;
import app.ui.HistoryFragment;
import app.ui.ProfileFragment;
import app.ui.ProfileLoadCallback;
import app.ui.TodayFragment;

import com.talrino.nourish.reminders.RemindersActivity;
import com.talrino.nourish.training.WorkoutBuilderActivity;
import com.talrino.nourish.wear.WearConnectActivity;

/**
 * The app's small posted or deferred actions, one per kind: 14 reloads the reminders screen, 15
 * reloads the calendar, 18 scrolls the workout builder to its last row, 19 redraws the builder's
 * rows, 20 reloads the meal history, 21 reloads the profile's pictures, 22 ends the profile
 * form's restore, 24 reloads today's doses, 25 looks for watches again.
 */
public final class PostedAction implements Runnable {
    public final Object target;
    public final int kind;

    public PostedAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 14:
                ((RemindersActivity) target).loadReminders();
                return;
            case 15:
                ((CalendarCallback) target).calendarView.loadCalendar();
                return;
            case 18: {
                WorkoutBuilderActivity builder = (WorkoutBuilderActivity) target;
                if (!builder.rows.isEmpty()) builder.binding.builderList.smoothScrollToPosition(builder.rows.size() - 1);
                return;
            }
            case 19:
                ((WorkoutBuilderActivity) target).adapter.notifyDataSetChanged();
                return;
            case 20:
                ((HistoryFragment) target).loadMeals();
                return;
            case 21:
                ((ProfileFragment) target).loadScenes();
                return;
            case 22:
                ((ProfileLoadCallback) target).fragment.loggingOut = false;
                return;
            case 24:
                ((TodayFragment) ((TaggedHolder) target).value).loadReminders();
                return;
            default:
                ((WearConnectActivity) target).findNodes();
        }
    }
}
