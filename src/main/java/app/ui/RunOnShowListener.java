package app.ui;

import android.content.DialogInterface;

import app.background.CompletionRunnable;

/**
 * Runs the given action each time the dialog it is attached to is shown, and passes nothing from
 * the dialog to it.
 */
public final class RunOnShowListener implements DialogInterface.OnShowListener {
    public final Runnable onShowAction;

    public RunOnShowListener(CompletionRunnable onShowAction) {
        this.onShowAction = onShowAction;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.onShowAction.run();
    }
}
