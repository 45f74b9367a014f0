/*
 * Does nothing in any mode; run returns at once. It can be used wherever a Runnable is required
 * with no effect.
 */
package app.listeners;

import com.talrino.nourish.CoachActivity;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

import app.training.HistoryView;

/**
 * Does nothing, whatever the mode.
 */
public final class NoopRunnable implements Runnable {
    /**
     * Stored but never read, because every case of run is empty.
     */
    public final int mode;

    public NoopRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
        case 0:
            break;
        case 1:
            break;
        default:
        }
    }
}
