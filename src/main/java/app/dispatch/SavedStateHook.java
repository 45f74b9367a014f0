package app.dispatch;

import app.chart.BaseActivity;
import app.contextaware.ContextReadyListener;

public final class SavedStateHook implements ContextReadyListener {
    public final CompatActivity activity;

    public SavedStateHook(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void onContextReady() {
        CompatActivity compatActivity = this.activity;
        TaskItem delegate = compatActivity.getDelegate();
        // The view factory must be installed before the delegate's onCreate runs, so that onCreate
        // sees it.
        delegate.installViewFactory();
        compatActivity.savedStateController.registry.consumeRestoredState("androidx:appcompat");
        delegate.onCreate();
    }
}
