/*
 * Commits a food row when its field loses focus: the row is rescaled through
 * AddFoodActivity.scaleRow, then the totals are recalculated.
 */
package app.listeners;

import android.view.View;

import com.talrino.nourish.AddFoodActivity;

public final class AddFoodFocusListener implements View.OnFocusChangeListener {
    public final AddFoodActivity addFoodActivity;
    public final FoodItemHolder handler;

    public AddFoodFocusListener(AddFoodActivity addFoodActivity, FoodItemHolder handler) {
        this.addFoodActivity = addFoodActivity;
        this.handler = handler;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        AddFoodActivity addFoodActivity = this.addFoodActivity;
        if (hasFocus) {
            return;
        }
        AddFoodActivity.scaleRow(handler);
        // Any exception from recalculation is discarded, so the focus change itself never fails.
        try {
            addFoodActivity.recalculateTotals();
        } catch (Exception e) {
        }
    }
}
