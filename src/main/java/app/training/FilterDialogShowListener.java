/*
 * Runs when an AlertDialog is shown and attaches the history filter's own click handler to the
 * dialog's positive button.
 */
package app.training;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.listeners.ActionClickListener2;

public final class FilterDialogShowListener implements DialogInterface.OnShowListener {
    public final HistoryView historyView;
    public final AlertDialog dialog;
    public final String[] dates;
    public final TextView label;

    public FilterDialogShowListener(HistoryView hv, AlertDialog d, String[] strArr, TextView textView) {
        this.historyView = hv;
        this.dialog = d;
        this.dates = strArr;
        this.label = textView;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        String[] strArr = this.dates;
        TextView textView = this.label;
        HistoryView hv = this.historyView;
        // getButton(-1) is DialogInterface.BUTTON_POSITIVE. An AlertDialog's buttons exist only
        // once it is shown, which is why this is done in onShow.
        AlertDialog d = this.dialog;
        // Replace the default positive-button handler so the dialog stays open until the input is checked.
        d.getButton(-1).setOnClickListener(new ActionClickListener2(hv, strArr, textView, d, 1));
    }
}
