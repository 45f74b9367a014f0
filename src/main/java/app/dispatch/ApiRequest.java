package app.dispatch;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import api.ApiCallback;
import api.NourishApi;
import app.internal.CallbackDispatcher;
import app.running.DraftStore;
import app.running.RunSession;
import app.training.WorkoutDraft;
import app.ui.TodayFragment;

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.running.RunningActivity;
import com.talrino.nourish.running.RunningService;
import com.talrino.nourish.training.LiveWorkoutActivity;

import org.json.JSONObject;

import java.util.Objects;

/**
 * Replies of single requests, one per kind: 11 an AI key saved (button, key field), 13 a coach
 * diary entry deleted, 15 a run uploaded, 16 the warm-up and cool-down texts of a live workout,
 * 17 a stale workout draft submitted, 18 the AI trial started from the today screen.
 */
public final class ApiRequest implements ApiCallback {
    public final Object fragment;
    public final Object second;
    public final Object api;
    public final int kind;

    public ApiRequest(Object target, Object second, Object third, int kind) {
        this.fragment = target;
        this.second = second;
        this.api = third;
        this.kind = kind;
    }

    public ApiRequest(Object target, Object second, Object third, int kind, int unused) {
        this(target, second, third, kind);
    }

    /** Kind 18: the fragment still shows and the account that asked is still signed in. */
    public final boolean isCurrent() {
        TodayFragment today = (TodayFragment) fragment;
        return today.isAdded() && today.binding != null && Objects.equals(second, ((NourishApi) api).getHashedToken());
    }

    @Override
    public final void onSuccess(JSONObject response) {
        switch (kind) {
            case 11: {
                ((Button) second).setEnabled(true);
                ((EditText) api).setText("");
                AiConnectActivity activity = (AiConnectActivity) fragment;
                if (activity.isFinishing()) return;
                // The key changes the entitlement and the page's status.
                activity.clearConnection();
                activity.refreshStatus();
                return;
            }
            case 13: {
                CoachActivity activity = (CoachActivity) fragment;
                activity.deleting = false;
                ((Button) api).setEnabled(true);
                // The entry being edited is gone, so the form lets it go.
                if (activity.diaryEdit != null && activity.diaryEdit.optLong("id") == ((JSONObject) second).optLong("id")) {
                    activity.clearDiary();
                }
                activity.loadDiary();
                return;
            }
            case 15: {
                RunningActivity activity = (RunningActivity) fragment;
                activity.syncing = false;
                RunSession draft = DraftStore.loadDraft(activity);
                // Only the uploaded run of the same account is dropped from the device.
                if (draft != null && Objects.equals(draft.owner, second) && Objects.equals(draft.clientId, api)) {
                    DraftStore.clearDraft(activity);
                }
                // The uploaded run leaves the screen and the service, and the list shows it.
                if (RunningService.currentRun != null && Objects.equals(RunningService.currentRun.clientId, api)) {
                    RunningService.currentRun = null;
                }
                if (activity.pendingRun != null && Objects.equals(activity.pendingRun.clientId, api)) {
                    activity.pendingRun = null;
                }
                activity.binding.runError.setText("");
                activity.refreshUi();
                activity.fetchRuns();
                return;
            }
            case 16: {
                LiveWorkoutActivity activity = (LiveWorkoutActivity) fragment;
                if (activity.isFinishing() || activity.draft == null
                        || !Objects.equals(second, NourishApi.getInstance(activity).getHashedToken())) return;
                try {
                    if (response.optString("language").isEmpty()) {
                        response.put("language", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
                    }
                    activity.draft.json.put("stages", response);
                } catch (Exception ignored) {
                    return;
                }
                activity.saveRuntimeState();
                activity.refreshUi();
                return;
            }
            case 17:
                ((WorkoutDraft) fragment).clearIfMatches((Context) second);
                WorkoutDraft.sending.set(false);
                ((Runnable) api).run();
                return;
            default:
                new CallbackDispatcher(this, kind).onSuccess(response);
        }
    }

    @Override
    public final void onError(String message) {
        switch (kind) {
            case 11:
                ((Button) second).setEnabled(true);
                ((EditText) api).setError(message);
                return;
            case 13:
                ((CoachActivity) fragment).deleting = false;
                ((Button) api).setEnabled(true);
                CoachActivity.showError((CoachActivity) fragment, message);
                return;
            case 15: {
                RunningActivity activity = (RunningActivity) fragment;
                activity.syncing = false;
                activity.binding.runError.setText(message);
                activity.refreshUi();
                return;
            }
            case 16:
                // The stage box keeps its loading text and its start button.
                return;
            case 17:
                WorkoutDraft.sending.set(false);
                return;
            default:
                handleError(message);
        }
    }

    /** Kind 18: the trial button is offered again and the message shown. */
    public final void handleError(String message) {
        if (!isCurrent()) return;
        TodayFragment today = (TodayFragment) fragment;
        today.binding.aiNoticeButton.setEnabled(true);
        Toast.makeText(today.requireContext(), message, Toast.LENGTH_LONG).show();
    }
}
