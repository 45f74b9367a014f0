package app.nourish.aiconnect;

import android.view.View;
import android.widget.Toast;

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.LoginActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.reminders.RemindersActivity;

import java.time.LocalDate;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiCallback;
import api.NourishApi;
import app.dispatch3.CallbackDispatcher;
import app.math.ReminderHelper;
import app.ui.ProgressFragment;

/**
 * One reply handler per kind; value is the screen (or service) that sent the request and data
 * what the kind needs besides it:
 * 4 AI plan request (AiConnectActivity, the busy button),
 * 5 diary interpretation (CoachActivity, the draft key when sent),
 * 6 e-mail code request (LoginActivity, the e-mail),
 * 7 the reminders page (RemindersActivity, NourishApi),
 * 8 the week of Health Connect activity on the Progress tab (ProgressFragment, today),
 * 9 a run from the watch (WearPhoneListener, the future that gets the reply).
 */
public final class PlanRequestCallback implements ApiCallback {
    public final Object value;
    public final Object data;
    public final int kind;

    public PlanRequestCallback(Object value, Object data, int kind) {
        this.value = value;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void onSuccess(JSONObject response) {
        switch (kind) {
            case 4: {
                AiConnectActivity activity = (AiConnectActivity) value;
                ((View) data).setEnabled(true);
                if (activity.isFinishing()) return;
                // A trial or a request changes the entitlement and the page's status.
                activity.clearConnection();
                activity.refreshStatus();
                return;
            }
            case 5: {
                CoachActivity activity = (CoachActivity) value;
                activity.submitting = false;
                activity.setDiaryEnabled(true);
                // A reply for a draft that changed meanwhile is dropped.
                if (activity.isStale() || !activity.draftKey().equals(data)) return;
                String text = response.optString("text");
                if (!text.trim().isEmpty()) {
                    activity.diaryOriginal = activity.diaryInput.getText().toString();
                    activity.diaryInput.setText(text);
                }
                // The read check-in values go into the form; a value the text did not show stays.
                if (!response.isNull("energy")) activity.energySpinner.setSelection(CoachActivity.indexOfChoice(response.optString("energy"), new String[]{"", "LOW", "OK", "HIGH"}));
                if (!response.isNull("soreness")) activity.sorenessSpinner.setSelection(CoachActivity.indexOfChoice(response.optString("soreness"), new String[]{"", "NONE", "SOME", "STRONG"}));
                if (response.has("phase")) activity.phaseSpinner.setSelection(CoachActivity.indexOfChoice(response.optString("phase"), new String[]{"DAY", "BEFORE_TRAINING", "AFTER_TRAINING"}));
                activity.checkInDirty = true;
                return;
            }
            case 6: {
                LoginActivity activity = (LoginActivity) value;
                if (activity.isFinishing()) return;
                activity.setBusy(false);
                activity.pendingProvider = response.optString("challengeId");
                activity.resendAvailableAt = System.currentTimeMillis() + response.optLong("resendAfterSeconds", 60L) * 1000L;
                activity.binding.emailInput.setEnabled(false);
                activity.binding.emailCodeInput.setVisibility(View.VISIBLE);
                activity.binding.resendCodeButton.setVisibility(View.VISIBLE);
                activity.binding.emailCodeHint.setVisibility(View.VISIBLE);
                activity.binding.emailCodeHint.setText(R.string.signin_verify_email);
                activity.binding.emailCodeInput.requestFocus();
                activity.startResendCountdown();
                return;
            }
            case 7: {
                RemindersActivity activity = (RemindersActivity) value;
                // The local copy drives the dose alarms, so it follows every load of the page.
                JSONArray reminders = response.optJSONArray("reminders");
                if (reminders != null) ReminderHelper.saveReminders(activity, reminders);
                if (activity.isFinishing()) return;
                // The weekly summary comes second; the page renders with or without it.
                ((NourishApi) data).getRequest(new CallbackDispatcher(6, this, response), "/api/reminders/week");
                return;
            }
            case 8: {
                ProgressFragment fragment = (ProgressFragment) value;
                if (fragment.binding == null || !fragment.isAdded()) return;
                // Today's entry, else the latest day of the week that has one.
                JSONArray items = response.optJSONArray("items");
                JSONObject day = null;
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null && (day == null || item.optString("date").compareTo(day.optString("date")) >= 0)
                            && item.optString("date").compareTo(String.valueOf(data)) <= 0) {
                        day = item;
                    }
                }
                StringBuilder sb = new StringBuilder();
                if (day != null) {
                    fragment.appendMetricLine(sb, R.string.health_steps, day, "steps", 0, "");
                    fragment.appendMetricLine(sb, R.string.health_active_calories, day, "activeCalories", 0, "kcal");
                    fragment.appendMetricLine(sb, R.string.health_sleep, day, "sleepMinutes", 1, "h");
                    fragment.appendMetricLine(sb, R.string.health_resting_hr, day, "restingHeartRate", 0, "bpm");
                }
                fragment.binding.healthSummary.setText(sb.length() > 0 ? sb.toString() : fragment.getString(R.string.health_never_synced));
                return;
            }
            default:
                ((CompletableFuture) data).complete(response);
        }
    }

    @Override
    public void onError(String message) {
        switch (kind) {
            case 4: {
                AiConnectActivity activity = (AiConnectActivity) value;
                ((View) data).setEnabled(true);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                return;
            }
            case 5: {
                CoachActivity activity = (CoachActivity) value;
                activity.submitting = false;
                activity.setDiaryEnabled(true);
                if (!activity.isStale()) activity.voiceStatus.setText(message);
                return;
            }
            case 6: {
                LoginActivity activity = (LoginActivity) value;
                if (activity.isFinishing()) return;
                activity.setBusy(false);
                activity.binding.errorText.setText(message);
                return;
            }
            case 7: {
                RemindersActivity activity = (RemindersActivity) value;
                if (!activity.isFinishing()) Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                return;
            }
            case 8: {
                ProgressFragment fragment = (ProgressFragment) value;
                if (fragment.binding != null) fragment.binding.healthSummary.setText(R.string.progress_section_unavailable);
                return;
            }
            default:
                ((CompletableFuture) data).completeExceptionally(new IllegalStateException(message));
        }
    }
}
