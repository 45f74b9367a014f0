/*
 * Writes a date chosen in a date picker into one slot of a String array and sets the button text
 * to show it. The array is held by reference, so the new value is visible to any other code that
 * reads dates[index] later.
 */
package app.training;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.google.android.material.button.MaterialButton;

import java.time.LocalDate;

public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    public final HistoryView historyView;
    public final String[] dates;
    public final int index;
    public final MaterialButton button;
    public final int labelRes;

    public DatePickedListener(HistoryView hv, String[] strArr, int i, MaterialButton materialButton, int i2) {
        this.historyView = hv;
        this.dates = strArr;
        this.index = i;
        this.button = materialButton;
        this.labelRes = i2;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        HistoryView hv = this.historyView;
        // DatePicker months are zero-based.
        String localDate = LocalDate.of(i, i2 + 1, i3).toString();
        String[] strArr = this.dates;
        int i4 = this.index;
        // LocalDate.toString gives the zero-padded ISO yyyy-MM-dd form, so single-digit months and
        // days get a leading zero.
        strArr[i4] = localDate;
        String label = hv.getLabel(this.labelRes);
        MaterialButton materialButton = this.button;
        // The button reads "<label>: <date>", with the label taken from the string resource
        // labelRes.
        materialButton.setText(label + ": " + strArr[i4]);
    }
}
