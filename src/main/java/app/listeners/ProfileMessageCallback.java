/*
 * Forwards a message from an update flow to the screen, chosen by mode. Mode 0 shows a long toast
 * on the MainActivity of its UpdateCheckCallback parent. Any other mode writes the message into
 * the profile fragment's message text through its AppUpdateCallback parent.
 */
package app.listeners;

import android.app.Activity;
import android.widget.Toast;

import com.talrino.nourish.MainActivity;
import com.talrino.nourish.databinding.FragmentProfileBinding;

import app.healthdata.internal.IntListener;
import app.ui.AppUpdateCallback;

public final class ProfileMessageCallback extends IntListener {
    public final int mode;
    public final IntListener parent;

    public ProfileMessageCallback(IntListener parent, int mode) {
        this.mode = mode;
        this.parent = parent;
    }

    @Override
    public final void onMessage(String message) {
        int mode = this.mode;
        IntListener intListener = this.parent;
        switch (mode) {
            case 0:
                // The parent's type must match the mode or the cast throws ClassCastException; a
                // finishing or destroyed activity gets no toast.
                Activity activity = ((UpdateCheckCallback) intListener).mainActivity;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                return;
            default:
                FragmentProfileBinding fragmentProfileBinding = ((AppUpdateCallback) intListener).fragment.binding;
                if (fragmentProfileBinding != null) {
                    fragmentProfileBinding.messageText.setText(message);
                    return;
                }
                return;
        }
    }
}
