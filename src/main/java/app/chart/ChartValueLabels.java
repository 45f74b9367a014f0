/*
 * Writes one chart point into two text views: the value view gets the number and unit, and the
 * label view gets the point's label, with a no-entries note added when the point has no value.
 */
package app.chart;

import android.content.Context;
import android.widget.TextView;

import com.talrino.nourish.R;

import java.text.NumberFormat;

/**
 * Updates the value and subtitle labels for a chart entry.
 */
public final class ChartValueLabels implements ChartEntryBinder {

    public final Context context;
    public final NumberFormat numberFormat;
    public final String unit;
    public final TextView valueView;
    public final TextView labelView;

    public ChartValueLabels(TextView valueView, NumberFormat numberFormat, String unit, TextView labelView, Context context) {
        this.valueView = valueView;
        this.numberFormat = numberFormat;
        this.unit = unit;
        this.labelView = labelView;
        this.context = context;
    }

    @Override
    public final void updateChartReadout(int index, ChartPoint point) {
        // A null value shows a dash. Otherwise the unit follows after one space, but only when it
        // is non-empty, so an empty unit leaves just the formatted number.
        valueView.setText(point.value == null
                ? "\u2014"
                : numberFormat.format(point.value) + (unit.isEmpty() ? "" : " " + unit));
        // The separator and note are appended under the same null test as above, so the label and
        // the value always agree on whether an entry exists.
        labelView.setText(point.label + (point.value == null ? " \u00b7 " + context.getString(R.string.chart_no_entries) : ""));
    }
}
