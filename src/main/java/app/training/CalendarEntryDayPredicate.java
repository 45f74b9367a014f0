package app.training;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;

/**
 * Used by the grid to count workouts per day. entries is the whole range's list; ResultDateFilter
 * limits the check to the same day.
 */
public final class CalendarEntryDayPredicate implements Predicate {
  public final CalendarView calendar;
  public final LocalDate day;
  public final List entries;

  public CalendarEntryDayPredicate(CalendarView calendarView, LocalDate date, List list) {
    calendar = calendarView;
    day = date;
    entries = list;
  }

  // A workout counts for the day unless an entry on that day already links it as its result.
  @Override
  public final boolean test(Object o) {
    JSONObject entry = (JSONObject) o;
    CalendarView calendar = this.calendar;
    LocalDate day = this.day;
    // The ISO day text is compared as a string, so a null completed date never matches.
    boolean sameDay = day.toString().equals(calendar.getCompletedDate(entry));
    // A workout linked by an entry on a different day still counts on its own completion day.
    return sameDay && entries.stream().noneMatch(new ResultDateFilter(day, entry));
  }
}
