/*
 * Reacts to a toggle in one of two ways, chosen by kind. Kind 0 switches a builder exercise's rep
 * goal on or off and refreshes the builder; any other kind marks a portion item as selected by the
 * user and then runs a callback.
 */
package app.training;

import android.widget.CompoundButton;


import app.ui.PortionItem;

import org.json.JSONObject;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    /**
     * For kind 0, target is a BuilderExerciseViewHolder and data the exercise JSONObject; for any
     * other kind, target is a PortionItem and data a Runnable.
     */
    public final Object target;
    public final Object data;

    public CheckedChangeListener(int kind, Object target, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        int kind = this.kind;
        Object data = this.data;
        Object target = this.target;
        switch (kind) {
            case 0:
                BuilderExerciseViewHolder holder = (BuilderExerciseViewHolder) target;
                JSONObject exercise = (JSONObject) data;
                try {
                    // Turning the goal on sets a default of 50 total reps, and turning it off
                    // stores JSON null instead of removing the key.
                    exercise.put("repGoalEnabled", checked)
                            .put("targetTotalReps", checked ? Integer.valueOf(50) : JSONObject.NULL);
                    // A group id is only created when none exists, so exerciseId 12 gets
                    // "exercise-12", while an existing group is kept so linked exercises stay
                    // linked.
                    if (checked && exercise.isNull("repGoalGroup")) {
                        exercise.put("repGoalGroup", "exercise-" + exercise.optLong("exerciseId"));
                    }
                } catch (Exception ignored) {
                }
                // Called even if a JSON write threw, because that exception is swallowed above.
                holder.activity.updateState();
                break;
            default:
                PortionItem portionItem = (PortionItem) target;
                Runnable onChange = (Runnable) data;
                portionItem.userSelected = checked;
                // The flag is set before the refresh so the refresh sees the new selection; the
                // callback runs last.
                PortionItem.refreshAmountState(portionItem);
                onChange.run();
                break;
        }
    }
}
