/*
 * Reacts to an app-update check on MainActivity. A mode 0 instance turns an available update into
 * a dialog whose install button hands this instance, the PushRegistrar and the UpdateInfo to
 * DialogActionListener. A mode 1 instance toasts messages and, on completion, calls request on the
 * PushRegistrar with a ProfileMessageCallback. The dialog and toast paths stop when the activity
 * is finishing or destroyed.
 */
package app.listeners;

import android.widget.Toast;

import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.healthdata.internal.IntListener;
import app.update.PushRegistrar;
import app.update.UpdateInfo;

/**
 * Mode 0 offers an update dialog. Mode 1 shows messages and installs on completion. Each callback
 * does nothing in the other mode.
 */
public final class UpdateCheckCallback extends IntListener {
    public final int mode;
    public final MainActivity mainActivity;
    public final PushRegistrar callback;

    public UpdateCheckCallback(MainActivity mainActivity, PushRegistrar callback, int mode) {
        this.mode = mode;
        this.mainActivity = mainActivity;
        this.callback = callback;
    }

    @Override
    public final void onUpdateAvailable(UpdateInfo updateInfo) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.mainActivity;
                if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                    return;
                }
                String notes = updateInfo.notes;
                String suffix = "";
                // Release notes are appended only when they contain something other than whitespace
                boolean hasText = false;
                if (notes != null) {
                    int i = 0;
                    // The scan walks code points and steps by charCount, so surrogate pairs are
                    // read whole. Notes of only spaces and newlines add nothing, while " Fixes" is
                    // appended untrimmed after two newlines.
                    while (i < notes.length()) {
                        int codePointAt = notes.codePointAt(i);
                        if (!Character.isWhitespace(codePointAt)) {
                            hasText = true;
                            break;
                        }
                        i += Character.charCount(codePointAt);
                    }
                }
                if (hasText) {
                    suffix = "\n\n".concat(notes);
                }
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                // The title fills update_available with versionName; the message fills
                // installed_version with a fixed string, followed by the notes suffix.
                alertDialogBuilder.setTitle(mainActivity.getString(R.string.update_available, updateInfo.versionName));
                alertDialogBuilder.setMessage(mainActivity.getString(R.string.installed_version, "1.29.0") + suffix);
                // The later button has no listener, so it only dismisses. Install passes this,
                // callback and updateInfo to DialogActionListener in mode 1.
                alertDialogBuilder.setNegativeButton(R.string.update_later, null);
                alertDialogBuilder.setPositiveButton(R.string.install_update, new DialogActionListener(this, this.callback, updateInfo, 1));
                alertDialogBuilder.show();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onMessage(String message) {
        switch (this.mode) {
            case 1:
                MainActivity mainActivity = this.mainActivity;
                if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                    return;
                }
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDone() {
        switch (this.mode) {
            case 1:
                // On completion, installs through a ProfileMessageCallback in mode 0, which toasts on
                // this same mainActivity.
                this.callback.request(new ProfileMessageCallback(this, 0));
                return;
            default:
                return;
        }
    }
}
