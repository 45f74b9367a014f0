/*
 * Handles a select-all button in the repeat-portion dialog. It ticks every portion item and, for
 * valid items, fills the amount field with the stored amount times factor. Each item's amount
 * state is then refreshed, after which onDone runs and the keyboard is hidden.
 */
package app.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.dose.DoseSchedule;
import app.healthdata.internal.AppUtils;

public final class SelectAllListener implements View.OnClickListener {
    public final List items;
    public final double factor;
    public final Runnable onDone;

    public SelectAllListener(ArrayList arrayList, double d, androidx.emoji2.text.ScreenTask runnable) {
        this.items = arrayList;
        this.factor = d;
        this.onDone = runnable;
    }

    @Override
    public final void onClick(View view) {
        for (PortionItem portionItem : (List<PortionItem>) items) {
            portionItem.userSelected = true;
            portionItem.selected.setChecked(true);
            if (portionItem.valid) {
                // For example, amount 150 with factor 2 writes the formatted value of 300. Items
                // that are not valid keep their field as is.
                portionItem.amountInput.setText(AppUtils.formatDecimal(portionItem.amount * factor));
            }
            PortionItem.refreshAmountState(portionItem);
        }
        // Runs once after all items are updated, not once per item.
        onDone.run();
        DoseSchedule.hideKeyboard(view);
    }
}
