package app.training;

import android.widget.CompoundButton;

import com.talrino.nourish.databinding.FragmentProfileBinding;
import com.google.android.material.chip.Chip;

import app.library.TaggedHolder;
import app.ui.PlanInfoCallback;
import app.ui.ProfileFragment;

import api.NourishApi;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Mode 0 forwards the checked state to a Consumer and mode 1 saves the push setting to the
 * profile. Other modes do nothing.
 */
public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int mode;

    public ToggleCheckedListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Object obj = this.target;
        switch (this.mode) {
            case 0:
                ((Consumer) obj).accept(Boolean.valueOf(z));
                return;
            case 1:
                ProfileFragment profileFragment = (ProfileFragment) obj;
                // Sends only when a profile is loaded, sceneLoaded is false and the fragment is
                // ready. Otherwise the toggle is not saved.
                if (profileFragment.profileJson != null && !profileFragment.sceneLoaded && profileFragment.isAdded()) {
                    try {
                        // Copied through toString, so the cached profileJson itself is left
                        // unchanged.
                        JSONObject put = new JSONObject(profileFragment.profileJson.toString()).put("pushEnabled", z);
                        // Fields the server does not accept on update.
                        put.remove("id");
                        put.remove("email");
                        put.remove("role");
                        NourishApi.getInstance(profileFragment.requireContext()).putRequest("/api/users/me", put, new PlanInfoCallback(profileFragment, 1));
                        return;
                    } catch (Exception e) {
                        FragmentProfileBinding fragmentProfileBinding = profileFragment.binding;
                        if (fragmentProfileBinding != null) {
                            fragmentProfileBinding.messageText.setText(e.getMessage());
                            return;
                        }
                        return;
                    }
                } else {
                    return;
                }
            default:
                /* Left out: library-only code, see README "Left out".
                Chip chip = (Chip) obj;
                z4.g_2 listener = chip.p;
                if (listener != null) {
                    TaggedHolder taggedHolder = (TaggedHolder) listener;
                    z4.a_2 group = (z4.a_2) taggedHolder.value;
                    boolean changed = z ? group.a(chip) : group.f(chip, group.e);
                    if (changed) {
                        ((z4.a_2) taggedHolder.value).e();
                    }
                }
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.o;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, z);
                    return;
                }
                */
                return;
        }
    }
}
