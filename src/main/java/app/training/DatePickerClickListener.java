/*
 * Opens a DatePickerDialog for one entry in a shared dates array. It starts on that entry's ISO
 * date, or on today's date when the entry is empty. The chosen date goes to a DatePickedListener
 * built from the same fragment, array, index, button and mode.
 */
package app.training;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import java.time.LocalDate;

public final class DatePickerClickListener implements View.OnClickListener {
    public final MaterialButton button;
    public final String[] dates;
    public final HistoryView fragment;
    public final Context context;
    public final int index;
    public final int mode;

    public DatePickerClickListener(final HistoryView fragment, final String[] dates, final int index, final Context context, final MaterialButton button, final int mode) {
        this.fragment = fragment;
        this.dates = dates;
        this.index = index;
        this.context = context;
        this.button = button;
        this.mode = mode;
    }

    public final void onClick(final View view) {


        LocalDate now;
        // An empty string means no date is set yet; any other value must parse as yyyy-MM-dd, or
        // LocalDate.parse throws.
        if (this.dates[this.index].isEmpty()) {
            now = LocalDate.now();
        }
        else {
            now = LocalDate.parse(this.dates[this.index]);
        }

        // The month is reduced by 1 because the dialog counts months from 0 while LocalDate counts
        // from 1, so March (3) is passed as 2.
        new DatePickerDialog(this.context, new DatePickedListener(fragment, dates, index, button, mode), now.getYear(), now.getMonthValue() - 1, now.getDayOfMonth()).show();
    }
}
