/*
 * Wires the repeat dialog's positive button once the dialog is shown. It attaches a
 * CopyMealListener that receives the dialog, the button, the message view, the meal id, the
 * portion items and the confirm runnable.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Context context;
    public final TextView messageView;
    public final long mealId;
    public final List items;
    public final Runnable onConfirm;

    public DialogShowListener(AlertDialog alertDialog2, Context context, TextView textView, long j, ArrayList arrayList, Runnable runnable) {
        this.dialog = alertDialog2;
        this.context = context;
        this.messageView = textView;
        this.mealId = j;
        this.items = arrayList;
        this.onConfirm = runnable;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // -1 is DialogInterface.BUTTON_POSITIVE. The button only exists after show. Replacing its
        // click listener means a tap no longer dismisses the dialog automatically, so validation
        // errors can stay on screen.
        Button button = this.dialog.getButton(-1);
        Context context = this.context;
        button.setOnClickListener(new CopyMealListener(context, this.dialog, button, this.messageView, this.mealId, items, onConfirm));
    }
}
