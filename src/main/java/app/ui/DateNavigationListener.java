/*
 * Handles the three date controls of the history screen, chosen by index. Index 0 opens a date
 * picker, 1 steps back one day, and any other value steps forward one day. Every date change
 * updates the fragment's selectedDate, refreshes the label and reloads that day's meals.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.view.View;

import java.time.LocalDate;

import app.listeners.DatePickedListener;

public final class DateNavigationListener implements View.OnClickListener {
    public final int index;
    public final HistoryFragment fragment;

    public DateNavigationListener(HistoryFragment historyFragment, int i) {
        this.index = i;
        this.fragment = historyFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        HistoryFragment historyFragment = this.fragment;
        switch (i) {
            case 0:
                // DatePickerDialog counts months from 0 while LocalDate counts from 1, so one is
                // subtracted. For example, March (3) is passed as 2.
                DatePickerDialog datePickerDialog = new DatePickerDialog(historyFragment.requireContext(), new DatePickedListener(historyFragment, 3), historyFragment.selectedDate.getYear(), historyFragment.selectedDate.getMonthValue() - 1, historyFragment.selectedDate.getDayOfMonth());
                // Days after the current moment cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
                return;
            case 1:
                historyFragment.selectedDate = historyFragment.selectedDate.minusDays(1);
                historyFragment.updateDateLabel();
                historyFragment.loadMeals();
                return;
            default:
                // Forward steps are allowed only while the selected date is before today, which
                // matches the nextDay enabling in updateDateLabel. On today nothing happens.
                if (historyFragment.selectedDate.isBefore(LocalDate.now())) {
                    historyFragment.selectedDate = historyFragment.selectedDate.plusDays(1);
                    historyFragment.updateDateLabel();
                    historyFragment.loadMeals();
                    return;
                }
                return;
        }
    }
}
