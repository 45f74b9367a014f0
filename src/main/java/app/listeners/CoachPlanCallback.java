/*
 * Receives the results of coach-screen requests, with caseId picking one of three handlers: one
 * that fills stats and muscle balance, one for the plan, and one for the day view. Each result is
 * applied only when the activity is not stale and the two counters captured when the request was
 * made still equal the activity's current ones. Which activity fields they are compared against
 * differs by case. A newer request moves a counter forward, so an older callback returns without
 * touching the UI.
 */
package app.listeners;

import android.view.View;

import api.ApiCallback;
import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;

import org.json.JSONObject;

/**
 * Handles responses for the coach screen; responses whose request counters
 * no longer match the activity's are dropped as stale.
 */
public final class CoachPlanCallback implements ApiCallback {

    public final int caseId;
    public final CoachActivity activity;
    /**
     * Compared with insightsCase, planCase or insightsRequest, depending on caseId.
     */
    public final int requestId;
    /**
     * Compared with insightsRequest, planRequest or loadRequestId, depending on caseId.
     */
    public final int sequence;

    public CoachPlanCallback(CoachActivity activity, int requestId, int sequence, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
        this.requestId = requestId;
        this.sequence = sequence;
    }

    @Override
    public final void onError(String error) {
        int value = this.caseId;
        int stepId = this.sequence;
        int stateId = this.requestId;
        CoachActivity view = this.activity;
        switch (value) {
            case 0:
                if (view.isStale() || stateId != view.insightsCase
                        || stepId != view.insightsRequest) {
                    return; // stale
                }
                CoachActivity.showError(view, error);
                return;
            case 1:
                if (view.isStale() || stateId != view.planCase) {
                    return;
                }
                // Once planCase matches, the loading flag and buttons are restored even if a newer
                // planRequest exists; in that case only the spinner is hidden and no error is
                // shown.
                view.planLoading = false;
                view.binding.planButton.setEnabled(view.canPlan());
                view.setPlanButtonsEnabled(true);
                if (stepId != view.planRequest) {
                    view.binding.loading.setVisibility(View.GONE);
                    return;
                }
                CoachActivity.showError(view, error);
                return;
            default:
                if (view.isStale() || stateId != view.insightsRequest
                        || stepId != view.loadRequestId) {
                    return; // stale
                }
                view.currentDay = null;
                // Late plan responses become stale.
                view.planRequest++;
                view.planCase++;
                view.planLoading = false;
                view.saveButton.setEnabled(false);
                view.binding.dayBox.removeAllViews();
                view.binding.dayBox.addView(view.mutedText(view.getString(R.string.day_unavailable)));
                view.binding.planButton.setEnabled(false);
                view.binding.planBox.removeAllViews();
                view.binding.adoptButton.setVisibility(View.GONE);
                view.binding.adoptHint.setVisibility(View.GONE);
                return;
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        int value = this.caseId;
        int stepId = this.sequence;
        int stateId = this.requestId;
        CoachActivity view = this.activity;
        switch (value) {
            case 0:
                if (view.isStale() || stateId != view.insightsCase
                        || stepId != view.insightsRequest) {
                    return; // stale
                }
                CoachActivity.showStats(view, response);
                CoachActivity.showMuscleBalance(view, response);
                return;
            case 1:
                if (view.isStale()) {
                    return;
                }
                // The spinner is hidden for any live activity, before the planCase check.
                view.binding.loading.setVisibility(View.GONE);
                if (stateId != view.planCase) {
                    return;
                }
                view.planLoading = false;
                view.binding.planButton.setEnabled(view.canPlan());
                view.setPlanButtonsEnabled(true);
                // The plan is shown only if this is still the latest plan request and canPlan()
                // still holds when the response arrives.
                if (stepId != view.planRequest
                        || !view.canPlan()) {
                    return; // stale
                }
                view.showPlan(response, true);
                return;
            default:
                if (view.isStale() || stateId != view.insightsRequest
                        || stepId != view.loadRequestId) {
                    return; // stale
                }
                view.showDay(response);
                return;
        }
    }
}
