/*
 * Turns a tap on a plan button into an action on AiConnectActivity. Mode 0 buys TOPUP, modes 1 and
 * 4 buy YEAR, and mode 2 and any unlisted mode buy MONTH. Mode 3 instead posts an empty body to
 * the plan portal endpoint.
 */
package app.listeners;

import android.view.View;

import com.talrino.nourish.AiConnectActivity;

import api.NourishApi;

import org.json.JSONObject;

public final class AiPlanClickListener implements View.OnClickListener {
    public final int mode;

    public final AiConnectActivity activity;

    public AiPlanClickListener(AiConnectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
        case 0:
            activity.purchase("TOPUP");
            break;
        case 1:
            activity.purchase("YEAR");
            break;
        case 2:
            activity.purchase("MONTH");
            break;
        case 3: {
            // The response goes to an ApiResultDispatcher built with the activity and code 9.
            NourishApi.getInstance(activity).postRequest("/api/users/me/ai/plan/portal", new JSONObject(), new androidx.activity.result.ApiResultDispatcher(activity, 9));
            break;
        }
        case 4:
            activity.purchase("YEAR");
            break;
        default:
            activity.purchase("MONTH");
        }
    }
}
