/*
 * Routes two training API replies by the constructor index. Index 0 loads the summary on success
 * and shows a load error otherwise. Any other index binds the next workout card with the reply, or
 * with null on error, as long as the view binding still exists.
 */
package app.ui;

import api.ApiCallback;

import org.json.JSONObject;

public final class WorkoutLoadCallback implements ApiCallback {
    public final int callbackIndex;
    public final TrainingFragment fragment;

    public WorkoutLoadCallback(TrainingFragment fragment, int callbackIndex) {
        this.callbackIndex = callbackIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onError(String message) {
        int callbackIndex = this.callbackIndex;
        TrainingFragment fragment = this.fragment;
        switch (callbackIndex) {
            case 0:
                TrainingFragment.showLoadError(fragment, message);
                break;
            default:
                if (fragment.binding != null) {
                    TrainingFragment.bindNextWorkout(fragment, null);
                }
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject json) {
        int callbackIndex = this.callbackIndex;
        TrainingFragment fragment = this.fragment;
        switch (callbackIndex) {
            case 0: {
                // Only success triggers the summary load, and the reply body itself is not used.
                fragment.loadSummary();
                break;
            }
            default:
                if (fragment.binding != null) {
                    TrainingFragment.bindNextWorkout(fragment, json);
                }
                break;
        }
    }
}
