/*
 * Routes clicks on the running screen's controls to RunningActivity, choosing the behaviour from
 * the action code set at construction. Codes 0 to 3 close the screen, start or sync a run, toggle
 * pause, and ask to confirm finishing. Any other code asks to confirm discarding. Both dialogs
 * pass their positive button to DialogClickListener, which does the actual finish or discard.
 */
package app.running;

import android.view.View;

import com.talrino.nourish.R;
import com.talrino.nourish.running.RunningActivity;
import com.talrino.nourish.running.RunningService;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final RunningActivity activity;

    public ActionClickListener(RunningActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                RunningActivity act = this.activity;
                act.finish();
                return;
            case 1:
                RunningActivity act2 = this.activity;
                // A run already in the FINISHED state is uploaded again through syncRun; a null or
                // unfinished run is started instead, so one button serves both roles.
                if (act2.activeRun() != null && "FINISHED".equals(act2.activeRun().state)) {
                    act2.syncRun();
                    return;
                } else {
                    act2.startRun();
                    return;
                }
            case 2:
                RunningActivity act3 = this.activity;
                RunSession session2 = act3.activeRun();
                if (session2 != null) {
                    // A paused session is resumed through startRun; any other state is paused by
                    // sending the PAUSE command through RunningService.start.
                    if ("PAUSED".equals(session2.state)) {
                        act3.startRun();
                    } else {
                        RunningService.start(act3, "PAUSE", false);
                    }
                    // The UI refresh runs 100 ms later on the activity's handler, not at once; a
                    // null session skips both the toggle and the refresh.
                    act3.handler.postDelayed(new ActivityRefresher(act3, 1), 100);
                    return;
                }
                return;
            case 3:
                final RunningActivity act4 = this.activity;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(act4);
                builder.setMessage(R.string.run_finish_confirm);
                builder.setPositiveButton(R.string.run_finish, new DialogClickListener(act4, 1));
                builder.create();
                builder.show();
                return;
            default:
                final RunningActivity act5 = this.activity;
                MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(act5);
                builder2.setMessage(R.string.run_discard_confirm);
                builder2.setPositiveButton(R.string.discard, new DialogClickListener(act5, 0));
                builder2.create();
                builder2.show();
                return;
        }
    }
}
