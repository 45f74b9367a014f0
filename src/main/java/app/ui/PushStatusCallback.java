/*
 * Handles two API replies for the profile screen, chosen by the constructor index. Index 0 answers
 * a scene start: success shows a toast and redraws the scene card, while an error shows a toast
 * and reloads the scenes. Any other index applies a push status reply to the push switch, the test
 * button and the status line.
 */
package app.ui;

import androidx.core.app.NotificationManagerCompat;

import api.ApiCallback;

import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentProfileBinding;

import org.json.JSONObject;

public final class PushStatusCallback implements ApiCallback {
    public final int callbackIndex;
    public final ProfileFragment fragment;

    public PushStatusCallback(ProfileFragment fragment, int callbackIndex) {
        this.callbackIndex = callbackIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onError(String message) {
        int callbackIndex = this.callbackIndex;
        ProfileFragment fragment = this.fragment;
        switch (callbackIndex) {
            case 0:
                ProfileFragment.showToast(fragment, message);
                fragment.loadScenes();
                break;
            default:
                FragmentProfileBinding binding = fragment.binding;
                if (binding != null) {
                    // When the status cannot be read, the test push button stays off.
                    binding.testPushButton.setEnabled(false);
                }
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject json) {
        int callbackIndex = this.callbackIndex;
        ProfileFragment fragment = this.fragment;
        switch (callbackIndex) {
            case 0:
                if (fragment.isAdded() && fragment.binding != null) {
                    ProfileFragment.showToast(fragment, fragment.getString(R.string.scene_started));
                    ProfileFragment.renderSceneCard(fragment, json);
                }
                break;
            default:
                if (fragment.binding == null || !fragment.isAdded()) {
                    break;
                }
                // sceneLoaded is true only while setChecked runs, and a missing enabled value
                // counts as on.
                fragment.sceneLoaded = true;
                fragment.binding.pushSwitch.setChecked(json.optBoolean("enabled", true));
                fragment.sceneLoaded = false;
                var configured = json.optBoolean("configured");
                var devices = json.optInt("devices");
                var allowed = NotificationManagerCompat.from(fragment.requireContext()).areNotificationsEnabled();
                // Test pushes need configured to be true, at least one device, and system
                // notifications allowed; if any one is missing the button is disabled.
                fragment.binding.testPushButton.setEnabled(configured && devices > 0 && allowed);
                // The text is chosen in this order: not configured, then blocked, then ready. A
                // setup that is configured and allowed but has 0 devices still shows the ready
                // text with 0, while the button stays off.
                fragment.binding.pushStatusText.setText(
                        !configured ? fragment.getString(R.string.push_not_configured)
                                : !allowed ? fragment.getString(R.string.notifications_blocked)
                                : fragment.getString(R.string.push_ready, Integer.valueOf(devices)));
                break;
        }
    }
}
