/*
 * Switches the body vision page between goal and warning modes and rebuilds it: action 0 picks
 * GOAL and any other value picks WARNING.
 */
package app.listeners;

import com.talrino.nourish.BodyVisionActivity;

public final class BodyVisionRunnable implements Runnable {
    public final int action;
    public final BodyVisionActivity activity;

    public BodyVisionRunnable(BodyVisionActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.mode = "GOAL";
                this.activity.buildPage();
                return;
            default:
                this.activity.mode = "WARNING";
                this.activity.buildPage();
                return;
        }
    }
}
