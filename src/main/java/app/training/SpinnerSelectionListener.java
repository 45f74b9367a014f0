/*
 * Forwards a spinner selection to an IntConsumer only when the position differs from the one held
 * in a shared one-element array. A selection event for the position already handled therefore does
 * no work.
 */
package app.training;

import android.view.View;
import android.widget.AdapterView;

import java.util.function.IntConsumer;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * One-element array shared with the creator, so either side can read or reset the last handled
     * position.
     */
    public final int[] selection;
    public final IntConsumer callback;

    public SpinnerSelectionListener(int[] selection, IntConsumer callback) {
        this.selection = selection;
        this.callback = callback;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (position != this.selection[0]) {
            this.selection[0] = position;
            this.callback.accept(position);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
