/*
 * On a long press, clears the shared one-element end date array to null and runs the refresh
 * action.
 */
package app.math;

import android.view.View;

import androidx.emoji2.text.ScreenTask;

import com.talrino.nourish.reminders.RemindersActivity;

public final class ClearEndDateListener implements View.OnLongClickListener {
    public final String[] endDate;
    public final Runnable refresh;

    public ClearEndDateListener(String[] strArr, ScreenTask runnable) {
        this.endDate = strArr;
        this.refresh = runnable;
    }

    @Override
    public final boolean onLongClick(View view) {
        String[] strArr = RemindersActivity.KIND_VALUES;
        this.endDate[0] = null;
        this.refresh.run();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
