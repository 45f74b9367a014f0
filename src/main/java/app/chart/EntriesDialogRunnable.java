/*
 * When run, builds and shows an alert dialog whose scrollable body has one text row for each chart
 * point that has a value. Each row is written as the label, a dot, the formatted value and the
 * unit, in list order.
 */
package app.chart;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talrino.nourish.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import app.views.ViewFactory;

/**
 * Shows a dialog listing the entries that have a value.
 */
public final class EntriesDialogRunnable implements Runnable {

    public final Context context;
    public final int padding;
    /**
     * Raw list that run casts to ChartPoint while iterating, so an element of any other type fails
     * there with ClassCastException.
     */
    public final List entries;
    public final NumberFormat numberFormat;
    public final String unit;
    public final String title;

    public EntriesDialogRunnable(Context context, int padding, ArrayList entries, NumberFormat numberFormat, String unit,
            String title) {
        this.context = context;
        this.padding = padding;
        this.entries = entries;
        this.numberFormat = numberFormat;
        this.unit = unit;
        this.title = title;
    }

    @Override
    public final void run() {
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, padding);
        for (ChartPoint point : (List<ChartPoint>) entries) {
            // Points with a null value get no row. A list with none valued still shows the dialog,
            // with only the padded empty body.
            if (point.value != null) {
                body.addView(ViewFactory.createText(
                        context,
                        point.label + " \u00b7 " + numberFormat.format(point.value) + " " + unit,
                        14,
                        R.color.text_primary,
                        false));
            }
        }
        // Wrapping the body in a ScrollView lets a long list scroll inside the dialog instead of
        // stretching it.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(body);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(scroll);
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
