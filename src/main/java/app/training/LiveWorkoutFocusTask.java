package app.training;

import android.graphics.Rect;
import android.view.View;

import com.talrino.nourish.training.LiveWorkoutActivity;

import app.chart.MotionAnimations;
import app.view.ViewCompatTags;
import app.view.ViewTagHolder;

/**
 * Mode 0 scrolls to the top, and mode 1 also pulses the exercise name. Any other mode moves focus
 * to match the input row.
 */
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
        activity.binding.liveScroll.scrollTo(0, 0);
        break;
      case 1:
        activity.binding.liveScroll.scrollTo(0, 0);
        MotionAnimations.pulseView(activity.binding.liveExerciseName);
        break;
      default:
        int none = LiveWorkoutActivity.NONE;
        // The task can run after the screen started closing, when views must not be touched.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // Focus the reps field with the keyboard when input is shown, otherwise hide the keyboard.
        if (activity.binding.inputRow.getVisibility() == View.VISIBLE) {
          activity.binding.repsInput.requestFocus();
          // Puts the cursor after any text already typed.
          activity.binding.repsInput.setSelection(activity.binding.repsInput.length());
          activity.binding.repsInput.requestRectangleOnScreen(new Rect(0, 0, activity.binding.repsInput.getWidth(), activity.binding.repsInput.getHeight()), true);
          ViewTagHolder holder = ViewCompatTags.forView(activity.binding.repsInput);
          if (holder != null) holder.controller.showKeyboard();
        } else {
          activity.binding.repsInput.clearFocus();
          // The keyboard is hidden through the timer view's holder. No holder means no call.
          ViewTagHolder holder2 = ViewCompatTags.forView(activity.binding.timerValue);
          if (holder2 != null) holder2.controller.hideKeyboard();
          activity.binding.liveScroll.scrollTo(0, 0);
          activity.binding.completeSetButton.requestFocus();
        }
    }
  }
}
