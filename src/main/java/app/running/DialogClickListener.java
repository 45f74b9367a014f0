/*
 * Carries out the confirmed action from the finish and discard dialogs. Mode 0 throws the run
 * away. Any other mode finishes the active session, persists it, stops the service, and then
 * either syncs it or reports it as too short.
 */
package app.running;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;

import com.talrino.nourish.R;
import com.talrino.nourish.running.RunningActivity;
import com.talrino.nourish.running.RunningService;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final RunningActivity activity;

    public DialogClickListener(RunningActivity activity, int i) {
        this.which = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.which) {
            case 0:
                RunningActivity activity = this.activity;
                RunningService.currentRun = null;
                activity.stopService(new Intent(activity, RunningService.class));
                // Clearing the draft also advances DraftStore's generation, so a save already
                // queued on its executor doesn't write this run back.
                DraftStore.clearDraft(activity);
                activity.pendingRun = null;
                activity.binding.runError.setText("");
                activity.refreshUi();
                return;
            default:
                RunningActivity activity2 = this.activity;
                RunSession session = activity2.activeRun();
                if (session != null) {
                    session.finish(System.currentTimeMillis(), SystemClock.elapsedRealtime());
                    // The finished session is saved before the service stops, so a short run stays
                    // stored as FINISHED and can still be synced later through action 1 of
                    // ActionClickListener.
                    DraftStore.saveDraft(activity2, session);
                    activity2.stopService(new Intent(activity2, RunningService.class));
                    activity2.refreshUi();
                    double total;
                    synchronized (session) {
                        total = session.distanceTracker.totalDistance;
                    }
                    // A run under 10 meters, for example 9.5 m, isn't synced and shows the
                    // too-short message instead.
                    if (total >= 10.0d) {
                        activity2.syncRun();
                        return;
                    } else {
                        activity2.binding.runError.setText(R.string.run_too_short);
                        return;
                    }
                }
                return;
        }
    }
}
