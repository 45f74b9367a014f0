/*
 * Runnable tied to a HistoryView: kind 0 opens a dialog for the from and to date filters, and any
 * other kind calls loadPage. The dialog's date-picker click listeners and its show listener share
 * one two-element values array, so dates picked in the dialog reach the save handler. The array is
 * a fresh copy, so writing to its elements does not by itself change owner.from or owner.to.
 */
package app.training;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.listeners.DialogChoiceListener;
import app.listeners.NoopRunnable;
import app.views.ViewFactory;
import app.wear.pairing.ButtonFactory;

public final class FilterDialogOpener implements Runnable {
    /**
     * 0 opens the filter dialog; any other value reloads the owner's page.
     */
    public final int kind;
    public final HistoryView owner;

    public FilterDialogOpener(HistoryView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                Context context = owner.getContext();
                // Index 0 holds the from bound and index 1 the to bound, matching the loop below.
                String[] values = {owner.from, owner.to};
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                int padding = ViewFactory.dp(context, 16);
                layout.setPadding(padding, 0, padding, padding);
                for (int index = 0; index < 2; index++) {
                    int label = index == 0 ? R.string.calendar_from : R.string.calendar_to;
                    // An empty bound shows a dash; setOnClickListener on the next line replaces
                    // any click listener the factory attached.
                    MaterialButton button = ButtonFactory.createButton(context, owner.getLabel(label) + ": " + (values[index].isEmpty() ? "—" : values[index]), new NoopRunnable(1));
                    button.setOnClickListener(new DatePickerClickListener(owner, values, index, context, button, label));
                    layout.addView(button);
                }
                // Empty text view passed to the show listener for validation messages.
                TextView error = ViewFactory.createText(context, "", 13, R.color.danger, false);
                layout.addView(error);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle(R.string.comfort_filters);
                builder.setView(layout);
                builder.setNegativeButton(R.string.calendar_cancel, null);
                builder.setNeutralButton(R.string.calendar_all, new DialogChoiceListener(owner, 2));
                builder.setPositiveButton(R.string.save, null);
                AlertDialog dialog = builder.create();
                // The save button's handler is attached once the dialog is shown, so it can validate before closing.
                dialog.setOnShowListener(new FilterDialogShowListener(owner, dialog, values, error));
                dialog.show();
                break;
            default:
                owner.loadPage();
                break;
        }
    }
}
