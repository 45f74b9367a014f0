/*
 * Runs deferred work on a ProgressFragment chosen by a code: 1 scrolls the progress root back to
 * the top if the view still exists, and every other code, 0 included, calls loadDashboard.
 */
package app.ui;


public final class ProgressRunnable implements Runnable {
    public final int kind;
    public final ProgressFragment fragment;

    public ProgressRunnable(ProgressFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.loadDashboard();
                return;
            case 1:
                if (this.fragment.binding != null) {
                    this.fragment.binding.progressRoot.smoothScrollTo(0, 0);
                    return;
                }
                return;
            default:
                this.fragment.loadDashboard();
                return;
        }
    }
}
