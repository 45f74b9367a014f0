/*
 * Lets the keyboard's search action pick the first visible history result, as if it were tapped.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.talrino.nourish.AddFoodActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final AddFoodActivity addFoodActivity;

    public SearchEditorActionListener(AddFoodActivity addFoodActivity) {
        this.addFoodActivity = addFoodActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        AddFoodActivity addFoodActivity = this.addFoodActivity;
        // 3 is EditorInfo.IME_ACTION_SEARCH and visibility 0 is View.VISIBLE; other actions return
        // false for default handling, while search returns true even when no result is clicked.
        if (actionId != 3) {
            return false;
        }
        if (addFoodActivity.binding.historyResults.getVisibility() == 0 && addFoodActivity.binding.historyResults.getChildCount() > 0) {
            addFoodActivity.binding.historyResults.getChildAt(0).performClick();
        }
        return true;
    }
}
