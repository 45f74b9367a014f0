/*
 * Handles the leave-workout dialog. Mode 0 discards the workout by flagging the activity as
 * leaving, removing the stored draft and closing. Any other mode saves the runtime state first and
 * closes without clearing the draft.
 */
package app.training;

import android.content.DialogInterface;

import com.talrino.nourish.training.LiveWorkoutActivity;

public final class WorkoutExitListener implements DialogInterface.OnClickListener {
  public final int action;
  public final LiveWorkoutActivity activity;

  public WorkoutExitListener(LiveWorkoutActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    int action = this.action;
    LiveWorkoutActivity activity = this.activity;
    switch (action) {
      case 0:
        activity.leaving = true;
        WorkoutDraft.clearDraft(activity);
        activity.finish();
        return;
      default:
        activity.saveRuntimeState();
        activity.finish();
        return;
    }
  }
}
