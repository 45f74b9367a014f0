/*
 * Handles two API replies for the profile screen, chosen by the constructor index. Index 0 redraws
 * the scene card on success and shows a toast on error. Any other index finishes a profile save
 * and re-enables the save button in both cases. It shows the outcome in the message line in the
 * success or danger colour. On success it also merges the reply into the profile, pulses the
 * button and applies the language the reply returns.
 */
package app.ui;

import androidx.core.content.ContextCompat;

import api.ApiCallback;
import api.NourishApi;

import app.chart.MotionAnimations;

import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentProfileBinding;

import org.json.JSONObject;

public final class ProfileResultCallback implements ApiCallback {
    public final int callbackIndex;
    public final ProfileFragment fragment;

    public ProfileResultCallback(ProfileFragment fragment, int callbackIndex) {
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
                break;
            default:
                FragmentProfileBinding binding = fragment.binding;
                // The binding is null once the view is gone, and in that case the reply is
                // dropped.
                if (binding != null) {
                    binding.saveButton.setEnabled(true);
                    fragment.binding.messageText.setTextColor(
                            ContextCompat.getColor(fragment.requireContext(),
                                    R.color.danger));
                    fragment.binding.messageText.setText(message);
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
                    ProfileFragment.renderSceneCard(fragment, json);
                }
                break;
            default:
                // Both the binding and attachment are checked because requireContext is called
                // below.
                if (fragment.binding == null || !fragment.isAdded()) {
                    break;
                }
                fragment.binding.saveButton.setEnabled(true);
                ProfileFragment.mergeProfile(fragment, json);
                fragment.binding.messageText.setTextColor(
                        ContextCompat.getColor(fragment.requireContext(),
                                R.color.success));
                fragment.binding.messageText.setText(R.string.saved);
                MotionAnimations.pulseView(fragment.binding.saveButton);
                NourishApi.getInstance(fragment.requireContext());
                // optString gives an empty string when language is absent, and that value is still
                // passed to setAppLanguage.
                var language = json.optString("language");
                NourishApi.setAppLanguage(language);
                break;
        }
    }
}
