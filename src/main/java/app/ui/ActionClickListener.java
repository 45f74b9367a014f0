/*
 * Handles a click in one of two modes fixed at construction. Mode 0 expects the target to be a
 * MultiCallback that wraps a TodayFragment. When enabled, it requests an AI plan trial; otherwise
 * it opens the AI connect screen. Any other mode expects a TrainingFragment and shows a heart-rate
 * dialog whose message depends on the enabled flag.
 */
package app.ui;

import android.view.View;

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.R;

import org.json.JSONObject;

import api.NourishApi;
import app.callbacks.MultiCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.dispatch.ApiRequest;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick, and each branch casts target to a different type, so mode and
     * target must be passed as a matching pair or the cast throws ClassCastException.
     */
    public final int mode;
    public final Object target;
    public final boolean enabled;

    public ActionClickListener(Object target, boolean enabled, int mode) {
        this.mode = mode;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        boolean enabled = this.enabled;
        Object target = this.target;
        switch (mode) {
            case 0:
                MultiCallback multi = (MultiCallback) target;
                if (enabled) {
                    TodayFragment today = (TodayFragment) multi.target;
                    // TodayFragment.onDestroyView sets binding to null, so nothing is sent once
                    // the fragment's view is gone.
                    if (today.binding != null) {
                        NourishApi api = NourishApi.getInstance(today.requireContext());
                        String token = api.getHashedToken();
                        // Without a hashed token, no request goes out and the button stays
                        // enabled.
                        if (token != null) {
                            // The button is disabled before the POST so that repeated taps do not
                            // send more trial requests. ApiRequest receives the fragment, token
                            // and API with mode 18 to handle the reply.
                            today.binding.aiNoticeButton.setEnabled(false);
                            api.postRequest("/api/users/me/ai/plan/trial", new JSONObject(), new ApiRequest(today, token, api, 18));
                        }
                    }
                } else {
                    AiConnectActivity.open(((TodayFragment) multi.target).requireContext());
                }
                return;
            default:
                TrainingFragment fragment = (TrainingFragment) target;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                builder.setTitle(R.string.heart_rate_connect_title);
                // The enabled flag picks the waiting text; otherwise the dialog shows the connect
                // text.
                builder.setMessage(enabled ? R.string.heart_rate_waiting_text : R.string.heart_rate_connect_text);
                // A null listener makes the OK button simply dismiss the dialog.
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
                return;
        }
    }
}
