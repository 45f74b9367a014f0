/*
 * Drives the live workout timer held in a shared JSON timer object for the given draft. Mode 0
 * pauses or resumes it. Any other mode advances to the next stage and finishes the workout once
 * the phase is "done". Both paths save runtime state and refresh the screen after changing the
 * timer. Any exception is swallowed, so a failed step leaves the screen unchanged.
 */
package app.training;

import com.talrino.nourish.training.LiveWorkoutActivity;

import app.callbacks.EdgeToEdgeHelper;

import org.json.JSONObject;

public final class WorkoutTimerTask implements Runnable {
  public final int action;
  public final LiveWorkoutActivity activity;
  public final JSONObject timer;
  public final JSONObject draft;

  public WorkoutTimerTask(LiveWorkoutActivity activity, JSONObject timer, JSONObject draft, int action) {
    this.action = action;
    this.activity = activity;
    this.timer = timer;
    this.draft = draft;
  }

  @Override
  public final void run() {
    int action = this.action;
    LiveWorkoutActivity activity = this.activity;
    JSONObject draft = this.draft;
    JSONObject timer = this.timer;
    switch (action) {
      case 0:
        try {
          // A running timer is paused; a paused one is started again.
          if (timer.optLong("endAt") > 0) {
            // Pausing stores the time left at this moment and zeroes endAt, so a positive endAt
            // means the timer is running.
            timer.put("remaining", EdgeToEdgeHelper.remainingAt(timer, System.currentTimeMillis())).put("endAt", 0);
          } else {
            EdgeToEdgeHelper.startTimer(timer, draft, System.currentTimeMillis());
          }
          activity.saveRuntimeState();
          activity.refreshUi();
        } catch (Exception ignored) {}
        return;
      default:
        try {
          EdgeToEdgeHelper.advanceStage(timer, draft);
          activity.saveRuntimeState();
          activity.refreshUi();
          // After a stage change the screen returns to the top so the new stage is in view.
          activity.b.liveScroll.scrollTo(0, 0);
          // This check runs after the state has been saved, so the final stage is stored before
          // the workout is finished.
          if ("done".equals(timer.optString("phase"))) activity.finishWorkout();
        } catch (Exception ignored) {}
        return;
    }
  }
}
