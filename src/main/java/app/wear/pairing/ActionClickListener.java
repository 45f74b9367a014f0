/*
 * Routes a button click on the wear pairing screen to its host activity: action 0 closes the
 * activity, and every other action value starts a new node search through findNodes.
 */
package app.wear.pairing;

import android.view.View;

import com.talrino.nourish.wear.WearConnectActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final WearConnectActivity activity;

    public ActionClickListener(WearConnectActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        WearConnectActivity host = this.activity;
        switch (action) {
            case 0:
                host.finish();
                return;
            default:
                host.findNodes();
                return;
        }
    }
}
