/*
 * Runs one periodic refresh per instance, with kind choosing how host is cast, so a mismatched
 * host and kind throws ClassCastException on the first run. Each branch does its work and then
 * reposts this same instance with a delay of 60, 1 or 5 seconds. Because the instance is the
 * token, a host ends its loop by removing this Runnable from its handler. Kinds 14 and 15 also end
 * their own loop by returning without a repost.
 */
package androidx.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import api.NourishApi;

import app.callbacks.EdgeToEdgeHelper;
import app.healthdata.internal.AppUtils;
import app.listeners.CoachPlanCallback;
import app.ui.TodayFragment;
import app.views.ViewFactory;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.running.RunningActivity;
import com.talrino.nourish.running.RunningService;
import com.talrino.nourish.training.LiveWorkoutActivity;

import java.time.Instant;

import org.json.JSONObject;

/**
 * The app's repeating refresh tasks, one class with a kind: 12 reloads the coach day, 13 redraws
 * the running screen, 14 refreshes the running notification, 15 ticks the live workout clocks and
 * 16 reloads Today. Each reposts itself on its host's main-looper handler.
 */
public final class RepeatingRefresh implements Runnable {
    public final int kind;
    public final Object host;

    public RepeatingRefresh(Object host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 12: {
                CoachActivity activity = (CoachActivity) host;
                // The id is incremented before the callback is built, so each reload carries a new
                // id.
                NourishApi.getInstance(activity).getRequest(
                        new CoachPlanCallback(activity, activity.insightsRequest, ++activity.loadRequestId, 2), "/api/coach/day");
                activity.mainHandler.postDelayed(this, 60_000L);
                return;
            }
            case 13: {
                RunningActivity activity = (RunningActivity) host;
                activity.refreshUi();
                activity.handler.postDelayed(this, 1_000L);
                return;
            }
            case 14: {
                RunningService service = (RunningService) host;
                // With no current run, or one that has finished, nothing is reposted, so
                // notification updates stop for good until a new instance is posted.
                if (RunningService.currentRun != null && !"FINISHED".equals(RunningService.currentRun.state)) {
                    ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                            .notify(724, service.buildNotification());
                    service.handler.postDelayed(this, 5_000L);
                }
                return;
            }
            case 15: {
                LiveWorkoutActivity activity = (LiveWorkoutActivity) host;
                // Returning here skips the repost at the end, which ends the tick loop.
                if (activity.isFinishing() || activity.draft == null)
                    return;
                long now = System.currentTimeMillis();
                try {
                    // Elapsed seconds are whole seconds since startedAt; a start 90,500 ms ago
                    // shows 90 seconds.
                    activity.b.liveElapsed.setText(AppUtils.formatDuration(
                            (now - Instant.parse(activity.draft.json.optString("startedAt")).toEpochMilli()) / 1000));
                } catch (RuntimeException e) {
                    // A draft without a start time shows no elapsed time
                }
                if (activity.resting) {
                    long left = ViewFactory.secondsUntil(activity.restEnd, now);
                    activity.b.restTimer.setText(AppUtils.formatDuration(left));
                    // The rest state is cleared before saving, so the stored state no longer shows
                    // a rest, and refreshUi then redraws it without the rest timer.
                    if (left == 0) {
                        activity.resting = false;
                        activity.restEnd = 0;
                        activity.saveRuntimeState();
                        activity.refreshUi();
                    }
                }
                // A setEnd of 0 or less leaves the set timer text as it was.
                if (activity.setEnd > 0)
                    activity.b.timerValue.setText(AppUtils.formatDuration(ViewFactory.secondsUntil(activity.setEnd, now)));
                JSONObject stage = activity.draft.json.optJSONObject("stageFlow");
                // Zeroing endAt below makes later ticks skip this block, so the save and redraw
                // run once per stage end.
                if (stage != null && stage.optLong("endAt") > 0) {
                    long left = EdgeToEdgeHelper.stageRemainingSeconds(stage, now);
                    TextView timer = activity.findViewById(R.id.optionalStageTimer);
                    // The stage timer view is optional in the layout; without it the countdown
                    // still runs and still ends the stage.
                    if (timer != null)
                        timer.setText(AppUtils.formatDuration(left));
                    if (left == 0) {
                        try {
                            stage.put("endAt", 0).put("remaining", 0);
                        } catch (Exception e) {
                            // Keys and values are valid, so put does not throw
                        }
                        activity.saveRuntimeState();
                        activity.refreshUi();
                    }
                }
                // Reached on every tick that did not return early, even when nothing changed.
                activity.h.postDelayed(this, 1_000L);
                return;
            }
            default: {
                TodayFragment fragment = (TodayFragment) host;
                fragment.loadTodayData();
                fragment.handler.postDelayed(this, 60_000L);
            }
        }
    }
}
