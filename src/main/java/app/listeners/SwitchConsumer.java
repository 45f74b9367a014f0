/*
 * Acts as a Consumer for several screens, choosing by kind what to do with each item it is given.
 * The items may be achievements added to a list, notes written into a JSON object, a date that
 * moves the calendar, or titles collected into a list. Target and item types must match the kind.
 */
package app.listeners;

import app.json.JsonHelper;

import com.talrino.nourish.AchievementsActivity;
import com.talrino.nourish.training.CalendarWorkoutActivity;

import app.training.CalendarView;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class SwitchConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public SwitchConsumer(Object handler, int kind) {
        this.kind = kind;
        this.target = handler;
    }

    @Override
    public final void accept(Object item) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                AchievementsActivity activity = (AchievementsActivity) target;
                JSONObject object = (JSONObject) item;
                // Wraps each achievement JSON in a new list item, passing false and two nulls, and
                // appends it to the activity's list.
                activity.items.add(new AchievementListItem(false, null, null, object));
                break;
            }
            case 1:
                // Here the target is a JSONObject, and putOrNull writes the string under "notes".
                CalendarWorkoutActivity.putOrNull((JSONObject) target, "notes", (String) item);
                break;
            case 2: {
                CalendarView cal = (CalendarView) target;
                LocalDate localDate = (LocalDate) item;
                // Both the anchor and the selection move to the chosen date before the calendar
                // reloads.
                cal.anchorDate = cal.selectedDate = localDate;
                cal.loadCalendar();
                break;
            }
            default:
                ((List) target).add(JsonHelper.optFirst((JSONObject) item, "displayTitle", "title"));
                break;
        }
    }
}
