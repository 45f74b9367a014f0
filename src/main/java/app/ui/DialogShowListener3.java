package app.ui;

import android.content.DialogInterface;

import app.background.CompletionRunnable;

/**
 * Runs the given action every time the dialog is shown.
 */
public final class DialogShowListener3 implements DialogInterface.OnShowListener {
    public final Runnable onShowAction;

    public DialogShowListener3(CompletionRunnable onShowAction) {
        this.onShowAction = onShowAction;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.onShowAction.run();
    }
}
