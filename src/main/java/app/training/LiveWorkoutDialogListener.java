/*
 * Handles a dialog button on the live workout screen, reaching the activity through the holder's
 * value. Mode 0 finishes the workout. Any other mode flags the activity as leaving, removes the
 * stored draft and closes the screen.
 */
package app.training;

import android.content.DialogInterface;

import com.talrino.nourish.training.LiveWorkoutActivity;

import app.library.TaggedHolder;

public final class LiveWorkoutDialogListener implements DialogInterface.OnClickListener {
  public final int action;
  public final TaggedHolder owner;

  public LiveWorkoutDialogListener(TaggedHolder owner, int action) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    int action = this.action;
    TaggedHolder owner = this.owner;
    switch (action) {
    case 0:
    	((LiveWorkoutActivity) owner.value).finishWorkout();
    	return;
    default:
    	((LiveWorkoutActivity) owner.value).leaving = true;
    	WorkoutDraft.clearDraft((LiveWorkoutActivity) owner.value);
    	((LiveWorkoutActivity) owner.value).finish();
    	return;
    }
  }
}
