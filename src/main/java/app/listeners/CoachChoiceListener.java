/*
 * Copies each tick in a multi-choice dialog into the shared checked array, at the item position
 * the dialog reports.
 */
package app.listeners;

import android.content.DialogInterface;

import com.talrino.nourish.CoachActivity;

public final class CoachChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public CoachChoiceListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }
}
