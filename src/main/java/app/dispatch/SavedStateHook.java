/*
 * When the activity's context becomes available, this sets up the AppCompat delegate: it installs
 * the view factory first, then calls the delegate's onCreate with the bundle saved under
 * "androidx:appcompat", which is null if no state was restored.
 */
package app.dispatch;

import app.chart.BaseActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import android.content.Context;

public final class SavedStateHook implements OnContextAvailableListener {
    public final AppCompatActivity activity;

    public SavedStateHook(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        AppCompatActivity compatActivity = this.activity;
        AppCompatDelegate delegate = compatActivity.getDelegate();
        delegate.installViewFactory();
        // Consuming the key removes it from the registry, so a second call here would get null.
        delegate.onCreate(compatActivity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat"));
    }
}
