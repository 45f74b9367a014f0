/*
 * On click, disables the first button of the array and posts an empty JSON body to the plan trial
 * path, handing that button and the value 4 to PlanRequestCallback. Both branches do the same
 * thing, so caseId has no effect on the result.
 */
package app.listeners;

import android.view.View;

import app.nourish.aiconnect.PlanRequestCallback;
import api.NourishApi;
import com.talrino.nourish.AiConnectActivity;
import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

/**
 * Requests an AI plan trial; the first button stays disabled while the request runs.
 */
public final class TrialClickListener implements View.OnClickListener {

    public final int caseId;
    public final AiConnectActivity activity;
    public final MaterialButton[] buttons;

    public TrialClickListener(AiConnectActivity activity, MaterialButton[] buttons, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
        this.buttons = buttons;
    }

    @Override
    public final void onClick(View v) {
        int value = this.caseId;
        MaterialButton[] buttonArray = this.buttons;
        AiConnectActivity activity = this.activity;
        switch (value) {
            case 0: {
                View button = buttonArray[0];
                // A disabled button takes no further clicks until something re-enables it, so
                // repeat taps cannot send a second trial request in the meantime.
                button.setEnabled(false);
                NourishApi.getInstance(activity).postRequest("/api/users/me/ai/plan/trial",
                    new JSONObject(), new PlanRequestCallback(activity, button, 4));
                return;
            }
            default: {
                View button1 = buttonArray[0];
                button1.setEnabled(false);
                NourishApi.getInstance(activity).postRequest("/api/users/me/ai/plan/trial",
                    new JSONObject(), new PlanRequestCallback(activity, button1, 4));
                return;
            }
        }
    }
}
