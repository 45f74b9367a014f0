/*
 * Routes two callbacks to one TrainingFragment. A swipe-to-refresh reloads the training summary.
 * An activity result, which must be a Boolean, starts voice input only when it is true.
 */
package app.ui;

import androidx.activity.result.ActivityResultCallback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ActivityResultHandler
        implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener {
    public final TrainingFragment fragment;

    public ActivityResultHandler(TrainingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.loadSummary();
    }

    @Override
    public final void onActivityResult(Object o) {
        Boolean granted = (Boolean) o;
        TrainingFragment fragment = this.fragment;
        // Auto-unboxing requires a non-null Boolean here; false leaves voice input off.
        if (granted) {
            fragment.startVoiceInput();
        }
    }
}
