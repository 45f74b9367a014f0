package app.listeners;

import com.talrino.nourish.CoachActivity;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

import app.training.HistoryView;

/**
 * Does nothing; each mode only reads a static field.
 */
public final class NoopRunnable implements Runnable {
    public final int mode;

    public NoopRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        // Reading a static field can run that class's static initializer on first use. That is the
        // only effect run can have.
        switch (mode) {
        case 0:
            String[] placeChoices = CoachActivity.PLACE_CHOICES;
            break;
        case 1:
            int defaultKind = HistoryView.DEFAULT_KIND;
            break;
        default:
            int value = AlarmManagerSchedulerBroadcastReceiver.a;
        }
    }
}
