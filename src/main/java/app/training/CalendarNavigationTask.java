/*
 * Moves or reconfigures the calendar view according to the mode given at construction. Modes 0 and
 * 2 step back or forward one period, mode 1 jumps to the server's today, modes 3 and 4 switch
 * between week and month view, mode 5 opens a date picker, and any other mode opens the editor
 * with no entry. Each date move also sets selectedDate to the new anchor before reloading.
 */
package app.training;

import android.app.DatePickerDialog;

import java.time.LocalDate;

import app.listeners.DatePickedListener;
import app.listeners.SwitchConsumer;

public final class CalendarNavigationTask implements Runnable {
  public final int action;
  public final CalendarView calendar;

  public CalendarNavigationTask(CalendarView calendarView, int mode) {
    action = mode;
    calendar = calendarView;
  }

  @Override
  public final void run() {
    int action = this.action;
    CalendarView calendar = this.calendar;
    switch (action) {
      case 0:
        // In month mode the anchor snaps to the first of the previous month, so the 15th becomes
        // the 1st of the month before. In week mode it moves back seven days.
        calendar.anchorDate = calendar.monthMode
          ? calendar.anchorDate.minusMonths(1).withDayOfMonth(1)
          : calendar.anchorDate.minusWeeks(1);
        calendar.selectedDate = calendar.anchorDate;
        calendar.loadCalendar();
        break;
      case 1:
        // "Today" comes from the loaded calendar data, not the device clock. LocalDate.parse
        // throws if that value is not an ISO date.
        calendar.anchorDate = LocalDate.parse(calendar.calendarData.optString("today"));
        calendar.selectedDate = calendar.anchorDate;
        calendar.loadCalendar();
        break;
      case 2:
        calendar.anchorDate = calendar.monthMode
          ? calendar.anchorDate.plusMonths(1).withDayOfMonth(1)
          : calendar.anchorDate.plusWeeks(1);
        calendar.selectedDate = calendar.anchorDate;
        calendar.loadCalendar();
        break;
      case 3:
        // Switching view keeps the current anchor and selection and only reloads.
        calendar.monthMode = false;
        calendar.loadCalendar();
        break;
      case 4:
        calendar.monthMode = true;
        calendar.loadCalendar();
        break;
      case 5:
        LocalDate selected = calendar.selectedDate;
        SwitchConsumer onPicked = new SwitchConsumer(calendar, 2);
        // DatePickerDialog takes months counted from 0, hence the minus one.
        new DatePickerDialog(calendar.getContext(), new DatePickedListener(onPicked, 2), selected.getYear(), selected.getMonthValue() - 1, selected.getDayOfMonth()).show();
        break;
      default:
        calendar.openEntryEditor(null);
        break;
    }
  }
}
