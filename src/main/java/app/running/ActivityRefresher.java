/*
 * Runnable that calls refreshUi on the given RunningActivity, used for delayed refreshes posted to
 * its handler; both mode values lead to the same call.
 */
package app.running;

import com.talrino.nourish.running.RunningActivity;

public final class ActivityRefresher implements Runnable {
    public final int mode;
    public final RunningActivity activity;

    public ActivityRefresher(RunningActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.mode;
        RunningActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.refreshUi();
                return;
            default:
                activity.refreshUi();
                return;
        }
    }
}
