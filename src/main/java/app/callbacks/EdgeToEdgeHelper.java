package app.callbacks;

import android.view.View;

import androidx.core.view.ViewCompat;

import app.chart.TopBottomInsetsListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Keeps a screen's content clear of the system bars when it is drawn edge to edge. */
public final class EdgeToEdgeHelper {
    private EdgeToEdgeHelper() {
    }

    /** Pads the view by the top and bottom system insets, on top of its own padding. */
    public static void applyInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new TopBottomInsetsListener(view.getPaddingTop(), view.getPaddingBottom()));
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * A workout's stage flow: {phase: warmup|main|cooldown|done, step: -1 before the first step,
     * endAt: the running step's deadline in ms or 0 when stopped, remaining: seconds left when stopped}.
     */
    public static JSONObject newStageFlow() throws JSONException {
        return new JSONObject().put("phase", "warmup").put("step", -1).put("endAt", 0).put("remaining", 0);
    }

    /** True while a warm-up or cool-down stage is shown instead of the exercises. */
    public static boolean isStageActive(JSONObject flow) {
        if (flow == null) return false;
        String phase = flow.optString("phase");
        return "warmup".equals(phase) || "cooldown".equals(phase);
    }

    /** Seconds left at now: counted to endAt while running, else the stored remaining seconds. */
    public static int remainingAt(JSONObject flow, long now) {
        long endAt = flow.optLong("endAt");
        if (endAt > 0) return (int) Math.max(0, (endAt - now + 999) / 1000);
        return flow.optInt("remaining");
    }

    public static int stageRemainingSeconds(JSONObject flow, long now) {
        return remainingAt(flow, now);
    }

    /** Seconds of step i of a phase: the step's own seconds, else an even share of the phase's. */
    public static int stepSeconds(JSONObject phase, int step) {
        JSONArray steps = phase == null ? null : phase.optJSONArray("steps");
        JSONObject item = steps == null ? null : steps.optJSONObject(step);
        if (item != null && item.optInt("seconds") > 0) return item.optInt("seconds");
        int count = steps == null || steps.length() == 0 ? 1 : steps.length();
        return phase == null ? 0 : phase.optInt("seconds") / count;
    }

    /** Starts (or resumes) the current step's countdown; before the first step it starts step 0. */
    public static void startTimer(JSONObject flow, JSONObject phase, long now) throws JSONException {
        if (flow.optInt("step", -1) < 0) {
            flow.put("step", 0).put("remaining", stepSeconds(phase, 0));
        }
        if (flow.optInt("remaining") <= 0) flow.put("remaining", stepSeconds(phase, flow.optInt("step")));
        flow.put("endAt", now + flow.optInt("remaining") * 1000L);
    }

    /** Moves to the next step; after the last one the warm-up leads to the main part, the cool-down ends. */
    public static void advanceStage(JSONObject flow, JSONObject phase) throws JSONException {
        JSONArray steps = phase == null ? null : phase.optJSONArray("steps");
        int next = flow.optInt("step", -1) + 1;
        if (steps != null && next < steps.length()) {
            flow.put("step", next).put("endAt", 0).put("remaining", stepSeconds(phase, next));
        } else {
            applyState(flow);
        }
    }

    /** Leaves the current stage: warm-up goes on to the main part, cool-down to done. */
    public static void applyState(JSONObject flow) throws JSONException {
        if ("cooldown".equals(flow.optString("phase"))) {
            completeStage(flow);
            return;
        }
        flow.put("phase", "main").put("step", -1).put("endAt", 0).put("remaining", 0);
    }

    /** Ends the flow: the cool-down counts as finished. */
    public static void completeStage(JSONObject flow) throws JSONException {
        flow.put("phase", "done").put("cooldownFinished", true).put("step", -1).put("endAt", 0).put("remaining", 0);
    }
}
