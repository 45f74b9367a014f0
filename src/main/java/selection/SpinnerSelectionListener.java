/*
 * Maps the selected spinner position to an entry of CoachActivity.PLACES and stores it on the
 * activity, calling resetPlan only when that entry differs from the current place.
 */
package selection;

import android.view.View;
import android.widget.AdapterView;

import com.talrino.nourish.CoachActivity;

/**
 * Kind 2: the coach place spinner. A new place drops the shown plan.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final Object target;
    public final int kind;

    public SpinnerSelectionListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            default: {
                CoachActivity activity = (CoachActivity) target;
                // Positions outside PLACES, such as AdapterView.INVALID_POSITION (-1), are ignored
                // rather than used as an index.
                if (position < 0 || position >= CoachActivity.PLACES.length) {
                    return;
                }
                String place = CoachActivity.PLACES[position];
                // Selecting the place already held keeps the plan; TaskDispatcher sets
                // activity.place before it moves the spinner, so that move does not reset
                // anything.
                if (!place.equals(activity.place)) {
                    activity.place = place;
                    activity.resetPlan();
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
