/*
 * Runs its stored Runnable on every click. The kind value is kept but is not read by onClick.
 */
package app.listeners;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int kind;
    public final Runnable action;

    public RunnableClickListener(Runnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        action.run();
    }
}
