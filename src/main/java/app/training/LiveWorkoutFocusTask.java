/*
 * Adjusts scroll position and keyboard focus on the live workout screen. Mode 0 scrolls to the
 * top, and mode 1 also pulses the exercise name. Any other mode focuses the reps field with the
 * keyboard when the input row is visible, and otherwise hides the keyboard and moves focus to the
 * complete-set button.
 */
package app.training;

import android.graphics.Rect;
import android.view.View;

import com.talrino.nourish.training.LiveWorkoutActivity;

import app.chart.MotionAnimations;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public final class LiveWorkoutFocusTask implements Runnable {
  public final int mode;
  public final LiveWorkoutActivity activity;

  public LiveWorkoutFocusTask(LiveWorkoutActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void run() {
    int mode = this.mode;
    LiveWorkoutActivity activity = this.activity;
    switch (mode) {
      case 0:
        activity.b.liveScroll.scrollTo(0, 0);
        break;
      case 1:
        activity.b.liveScroll.scrollTo(0, 0);
        MotionAnimations.pulseView(activity.b.liveExerciseName);
        break;
      default:
        // The task can run after the activity has started finishing or was destroyed. Its views
        // are then left alone.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // Focus the reps field with the keyboard when input is shown, otherwise hide the keyboard.
        if (activity.b.inputRow.getVisibility() == View.VISIBLE) {
          activity.b.repsInput.requestFocus();
          // Putting the cursor after the existing text lets typing append rather than insert at
          // the start.
          activity.b.repsInput.setSelection(activity.b.repsInput.length());
          // The rectangle covers the whole field, and true asks for an immediate scroll so the
          // field is in view before the keyboard opens.
          activity.b.repsInput.requestRectangleOnScreen(new Rect(0, 0, activity.b.repsInput.getWidth(), activity.b.repsInput.getHeight()), true);
          // The insets controller can be null when the view is not attached to a window, hence the
          // check.
          WindowInsetsControllerCompat holder = ViewCompat.getWindowInsetsController(activity.b.repsInput);
          if (holder != null) holder.show(WindowInsetsCompat.Type.ime());
        } else {
          activity.b.repsInput.clearFocus();
          // The timer view is used only to reach the window's insets controller, because the reps
          // field has just lost focus.
          WindowInsetsControllerCompat holder2 = ViewCompat.getWindowInsetsController(activity.b.timerValue);
          if (holder2 != null) holder2.hide(WindowInsetsCompat.Type.ime());
          activity.b.liveScroll.scrollTo(0, 0);
          activity.b.completeSetButton.requestFocus();
        }
    }
  }
}
