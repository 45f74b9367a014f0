/*
 * Handles the reply to the coach screen's user request. On success, unless the screen is stale, it
 * stores the AI flag and saves the entitlements. When sameOwner is false it also copies the
 * profile's training place and equipment into the screen. Either way it then refreshes the plan
 * button and applies any plan that was waiting. Errors go to CoachActivity.showError.
 */
package tasks;

import com.talrino.nourish.CoachActivity;

import org.json.JSONObject;

import java.util.Arrays;

import api.ApiCallback;
import api.NourishApi;

/**
 * The coach screen's GET /api/users/me: the AI entitlement, and (for a fresh screen) the profile's
 * training place and equipment as the plan context.
 */
public final class TaskDispatcher implements ApiCallback {
    public final CoachActivity activity;
    public final boolean sameOwner;

    public TaskDispatcher(CoachActivity activity, boolean sameOwner) {
        this.activity = activity;
        this.sameOwner = sameOwner;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        CoachActivity a = activity;
        if (a.isStale()) {
            return;
        }
        a.aiEnabled = response.optBoolean("aiEnabled");
        NourishApi.getInstance(a).saveEntitlements(response);
        if (!sameOwner) {
            String place = response.optString("trainingPlace");
            // An unknown or empty place leaves a.place unchanged; a known one also moves the
            // spinner to its index, so the spinner and the field agree.
            if (Arrays.asList(CoachActivity.PLACES).contains(place)) {
                a.place = place;
                a.placeSpinner.setSelection(Arrays.asList(CoachActivity.PLACES).indexOf(place));
            }
            // The profile keeps the equipment as a comma list ("NONE" when there is none).
            String[] available = response.optString("availableEquipment", "NONE").split(",");
            // Only codes found in CoachActivity.EQUIPMENT are kept, trimmed and joined with
            // commas; if only A and B are known, " A, X,B" gives "A,B", and when no code is known
            // the result falls back to "NONE".
            StringBuilder csv = new StringBuilder();
            for (String item : available) {
                String code = item.trim();
                if (Arrays.asList(CoachActivity.EQUIPMENT).contains(code)) {
                    if (csv.length() > 0) {
                        csv.append(',');
                    }
                    csv.append(code);
                }
            }
            a.equipment = csv.length() == 0 ? "NONE" : csv.toString();
        }
        a.binding.planButton.setEnabled(a.canPlan() && !a.planLoading && !a.planningBusy);
        a.applyPendingPlan();
    }

    @Override
    public final void onError(String message) {
        CoachActivity.showError(activity, message);
    }
}
