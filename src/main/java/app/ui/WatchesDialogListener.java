/*
 * Handles the two buttons of the watches dialog for ProgressFragment: action 0 asks for health
 * permissions, and any other action opens the Health Connect settings screen. If that intent
 * cannot be started, the general settings screen is tried instead. A failure there is ignored, so
 * the tap then does nothing.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;


public final class WatchesDialogListener implements android.content.DialogInterface.OnClickListener {
    public final int action;
    public final ProgressFragment fragment;

    public WatchesDialogListener(ProgressFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                this.fragment.statsHelper.requestPermissions(true);
                return;
            default:
                ProgressFragment f = this.fragment;
                try {
                    // startActivity throws ActivityNotFoundException when no app handles the
                    // action, and that is caught here.
                    Intent intent = new Intent("androidx.health.ACTION_HEALTH_CONNECT_SETTINGS");
                    f.startActivity(intent);
                } catch (Exception unused) {
                    try {
                        f.startActivity(new Intent("android.settings.SETTINGS"));
                    } catch (Exception unused2) {
                    }
                }
                return;
        }
    }
}
