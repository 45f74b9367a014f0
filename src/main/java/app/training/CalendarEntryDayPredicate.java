package app.training;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;

/**
 * Matches entries completed on the given day unless an exclusion matches them through
 * ResultDateFilter.
 */
public final class CalendarEntryDayPredicate implements Predicate {
  public final CalendarView calendar;
  public final LocalDate day;
  public final List exclusions;

  public CalendarEntryDayPredicate(CalendarView calendarView, LocalDate date, ArrayList list) {
    calendar = calendarView;
    day = date;
    exclusions = list;
  }

  @Override
  public final boolean test(Object o) {
    JSONObject entry = (JSONObject) o;
    CalendarView calendar = this.calendar;
    LocalDate day = this.day;
    // The ISO day text is compared as a string, so a null completed date never matches.
    boolean sameDay = day.toString().equals(calendar.getCompletedDate(entry));
    return sameDay && !exclusions.stream().anyMatch(new ResultDateFilter(day, entry));
  }
}
