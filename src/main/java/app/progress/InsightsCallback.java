package app.progress;

import android.view.View;

import com.talrino.nourish.CoachActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiCallback;
import app.chart.MotionAnimations;

/**
 * GET /api/coach/insights: the insight list of the coach screen. A reply for an older load is
 * dropped.
 */
public final class InsightsCallback implements ApiCallback {
    public CoachActivity activity;
    public int insightsCase;
    public int insightsRequest;
    public int sequence;

    public final boolean isCurrent() {
        return !activity.isStale() && insightsCase == activity.insightsCase
                && insightsRequest == activity.insightsRequest && sequence == activity.insightsSeq;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        if (!isCurrent()) {
            return;
        }
        activity.binding.loading.setVisibility(View.GONE);
        activity.binding.insightBox.removeAllViews();
        JSONArray insights = response.optJSONArray("insights");
        for (int i = 0; insights != null && i < insights.length(); i++) {
            JSONObject insight = insights.optJSONObject(i);
            if (insight == null) {
                continue;
            }
            activity.binding.insightBox.addView(activity.titleText(insight.optString("title")));
            activity.binding.insightBox.addView(activity.bodyText(insight.optString("text")));
        }
        if (insights == null || insights.length() == 0) {
            activity.binding.insightBox.addView(activity.mutedText(activity.getString(com.talrino.nourish.R.string.no_coach_data)));
        }
        MotionAnimations.animateChildrenIn(activity.binding.insightBox);
    }

    @Override
    public final void onError(String message) {
        if (!isCurrent()) {
            return;
        }
        CoachActivity.showError(activity, message);
    }
}
