/*
 * Runs when one exercise of the coach plan is to be swapped. It first checks that the screen may
 * still act on this exact plan and reads the exercise id at index. It then closes any open dialog
 * and sends a GET for alternatives, filtered by the screen's place and equipment. The reply goes
 * to CoachResponseHandler together with the dialog generation and load request id captured now,
 * the plan, the exercise list and the index.
 */
package swap;

import android.net.Uri;

import com.talrino.nourish.CoachActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import api.NourishApi;
import app.listeners.CoachResponseHandler;

/**
 * Kind 2: the "swap" button of one exercise of the coach plan. Asks for alternatives to the
 * exercise at index and lets CoachResponseHandler offer them.
 */
public final class SwapClickListener implements Runnable {
    public final CoachActivity activity;
    public final JSONObject plan;
    public final int index;
    public final int kind;

    public SwapClickListener(CoachActivity activity, JSONObject plan, int index, int kind) {
        this.activity = activity;
        this.plan = plan;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                CoachActivity a = activity;
                // Comparing plan with a.plan by reference drops a tap that belongs to a plan since
                // replaced; a load or planning run in progress also blocks the swap.
                if (a.isStale() || !a.canPlan() || a.planLoading || a.planningBusy || plan != a.plan) {
                    return;
                }
                JSONArray exercises = plan.optJSONArray("exercises");
                JSONObject item = exercises == null ? null : exercises.optJSONObject(index);
                JSONObject exercise = item == null ? null : item.optJSONObject("exercise");
                if (exercise == null) {
                    return;
                }
                a.dismissDialog();
                String url = Uri.parse("/api/coach/plan/alternatives").buildUpon()
                        .appendQueryParameter("exerciseId", String.valueOf(exercise.optLong("id")))
                        .appendQueryParameter("place", a.place)
                        .appendQueryParameter("equipment", a.equipment)
                        .build().toString();
                NourishApi.getInstance(a).getRequest(
                        new CoachResponseHandler(a, a.dialogGen, a.loadRequestId, plan, exercises, index), url);
            }
        }
    }
}
