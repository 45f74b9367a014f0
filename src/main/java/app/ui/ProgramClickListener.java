/*
 * Click handler with two modes. Mode 0 treats the payload as a link for a ProfileFragment. When
 * enabled, it fills the {amount} placeholder from the checked support-amount chip before opening
 * the link. Any other mode treats the payload as a training program JSON object and requests that
 * program's details. The program and the enabled flag are passed to ApiResponseHandler.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.chip.ChipGroup;

import api.NourishApi;
import app.listeners.ApiResponseHandler;

import org.json.JSONObject;

public final class ProgramClickListener implements View.OnClickListener {
    public final int mode;
    public final Fragment fragment;
    public final Object payload;
    public final boolean enabled;

    public ProgramClickListener(Fragment fragment, Object payload, boolean enabled, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.payload = payload;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        boolean enabled = this.enabled;
        Object payload = this.payload;
        Fragment fragment = this.fragment;
        switch (mode) {
            case 0:
                ProfileFragment profile = (ProfileFragment) fragment;
                String text = (String) payload;
                if (enabled) {
                    ChipGroup supportAmounts = profile.binding.supportAmounts;
                    View checkedChip = supportAmounts.findViewById(supportAmounts.getCheckedChipId());
                    // With no chip checked, getCheckedChipId returns View.NO_ID, findViewById
                    // returns null and 10 is used, so "x?a={amount}" becomes "x?a=10". Otherwise
                    // the chip's tag is converted with String.valueOf.
                    Object tag = checkedChip == null ? Integer.valueOf(10) : checkedChip.getTag();
                    text = text.replace("{amount}", String.valueOf(tag));
                } else {
                    String[] languages = ProfileFragment.LANGUAGES;
                }
                profile.openLink(text);
                return;
            default:
                TrainingFragment training = (TrainingFragment) fragment;
                JSONObject program = (JSONObject) payload;
                NourishApi api = NourishApi.getInstance(training.requireContext());
                // optLong returns 0 when the program has no numeric id, giving
                // "/api/training/programs/0".
                String path = "/api/training/programs/" + program.optLong("id");
                api.getRequest(new ApiResponseHandler(training, program, enabled), path);
                return;
        }
    }
}
