package app.color;

import android.widget.Toast;

import com.talrino.nourish.BodyVisionActivity;

import org.json.JSONObject;

import api.ApiCallback;
import app.ui.ProfileFragment;
import app.ui.TodayFragment;

/**
 * Kind 0: the reply to deleting the own header pictures (Profile). Kind 1: a month chip of the body
 * vision page (the months of the projection).
 */
public final class SyncRepository implements ApiCallback, Runnable {
    public final int kind;
    public final Object owner;
    public final int value;

    public SyncRepository(ProfileFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
        this.value = 0;
    }

    public SyncRepository(BodyVisionActivity activity, int months, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.value = months;
    }

    @Override
    public final void run() {
        BodyVisionActivity activity = (BodyVisionActivity) owner;
        activity.months = value;
        activity.buildPage();
    }

    @Override
    public final void onSuccess(JSONObject response) {
        ProfileFragment fragment = (ProfileFragment) owner;
        // The Today header must not reuse the deleted picture.
        TodayFragment.cachedText = null;
        TodayFragment.cachedSceneBitmap = null;
        fragment.loadScenes();
    }

    @Override
    public final void onError(String message) {
        ProfileFragment fragment = (ProfileFragment) owner;
        if (fragment.isAdded()) {
            Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
