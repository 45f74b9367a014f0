/*
 * Moves or deletes rows in the builder's list. Action 0 moves the row at position up one place, 1
 * moves it down one place, and any other action removes it. Each successful change calls
 * updateState; a move past either end changes nothing. The position is captured when the listener
 * is created, so it must still be the row's index when the click arrives.
 */
package app.training;

import android.view.View;

import com.talrino.nourish.training.WorkoutBuilderActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class WorkoutItemActionListener implements View.OnClickListener {
    public final int action;
    public final BuilderExerciseViewHolder builder;
    public final int position;

    public WorkoutItemActionListener(BuilderExerciseViewHolder builder, int position, int action) {
        this.action = action;
        this.builder = builder;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        int position = this.position;
        BuilderExerciseViewHolder builder = this.builder;
        switch (action) {
            case 0:
                int target = position - 1;
                WorkoutBuilderActivity context = builder.activity;
                // Moving the first row up fails this check and leaves the list unchanged.
                if (target >= 0) {
                    ArrayList list = context.rows;
                    if (target < list.size()) {
                        // Removing the row and inserting it at the neighbour's index swaps the
                        // two: position 2 with target 1 turns [A,B,C] into [A,C,B].
                        list.add(target, (JSONObject) list.remove(position));
                        context.updateState();
                        return;
                    }
                }
                int i = WorkoutBuilderActivity.DEFAULT_VALUE;
                break;
            case 1:
                target = position + 1;
                context = builder.activity;
                if (target >= 0) {
                    ArrayList list = context.rows;
                    if (target < list.size()) {
                        // The size is checked before removal, so the last row cannot move down.
                        // Position 0 turns [A,B,C] into [B,A,C].
                        list.add(target, (JSONObject) list.remove(position));
                        context.updateState();
                        return;
                    }
                }
                i = WorkoutBuilderActivity.DEFAULT_VALUE;
                break;
            default:
                WorkoutBuilderActivity context2 = builder.activity;
                // The position must be a current index, or remove throws
                // IndexOutOfBoundsException.
                context2.rows.remove(position);
                context2.updateState();
                break;
        }
    }
}
