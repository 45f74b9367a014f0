package app.training;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;

/**
 * Used by the grid to count workouts per day. entries is the whole range's list; ResultDateFilter
 * limits the check to the same day.
 */
final class CalendarEntryDayPredicate implements Predicate {
    private final CalendarView calendar;
    private final LocalDate day;
    private final List entries;

    CalendarEntryDayPredicate(CalendarView calendar, LocalDate day, List entries) {
        this.calendar = calendar;
        this.day = day;
        this.entries = entries;
    }

    // A workout counts for the day unless an entry on that day already links it as its result.
    @Override public boolean test(Object value) {
        JSONObject workout = (JSONObject) value;
        // A workout linked by an entry on a different day still counts on its own completion day.
        return day.toString().equals(calendar.getCompletedDate(workout)) && entries.stream().noneMatch(new ResultDateFilter(day, workout));
    }
}
