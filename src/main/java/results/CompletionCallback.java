package results;

import androidx.activity.result.ActivityResultCallback;

/**
 * Permission result callback. kind 15 is the running screen's notification permission request,
 * whose answer changes nothing: the run goes on either way.
 */
public final class CompletionCallback implements ActivityResultCallback<Boolean> {
    public final int kind;

    public CompletionCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Boolean granted) {
    }
}
