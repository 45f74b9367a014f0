/*
 * Runs one of two deferred actions on the add-food screen, picked by mode. Mode 0 starts capture
 * for the current input method. Voice and photo start only when the API reports AI enabled, while
 * barcode always starts. Voice may first need a language, which is asked through a dialog whose
 * choice VoiceLanguageDialogListener handles in mode 0. Any other mode scrolls the food list so
 * its last row is in view and then pulses that row.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.databinding.ActivityAddFoodBinding;

import api.NourishApi;
import app.chart.MotionAnimations;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.core.content.ContextCompat;
import app.views.ViewFactory;

public final class AddFoodActionRunnable implements Runnable {
    public final int mode;
    public final AddFoodActivity addFoodActivity;

    public AddFoodActionRunnable(AddFoodActivity addFoodActivity, int mode) {
        this.mode = mode;
        this.addFoodActivity = addFoodActivity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        AddFoodActivity addFoodActivity = this.addFoodActivity;
        View view = null;
        switch (mode) {
            case 0:
                boolean isAiEnabled = NourishApi.getInstance(addFoodActivity).isAiEnabled();
                // A voice session starts at once when a language was chosen earlier or the
                // resolved language is already English, which also checks the English button; only
                // other languages get the dialog.
                if ("voice".equals(addFoodActivity.method) && isAiEnabled) {
                    if (addFoodActivity.voiceLanguageChosen) {
                        addFoodActivity.toggleVoice();
                    } else if ("en".equals(LanguageUtils.resolveLanguage(addFoodActivity))) {
                        ActivityAddFoodBinding binding = addFoodActivity.binding;
                        binding.voiceLanguageToggle.check(binding.voiceEnButton.getId());
                        addFoodActivity.toggleVoice();
                    } else {
                        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(addFoodActivity);
                        alertDialogBuilder.setTitle(R.string.voice_language);
                        String english = addFoodActivity.getString(R.string.voice_english);
                        String displayName = LanguageUtils.languageDisplayName(LanguageUtils.resolveLanguage(addFoodActivity));
                        VoiceLanguageDialogListener voiceLanguageDialogListener = new VoiceLanguageDialogListener(addFoodActivity, 0);
                        // Item order matters: index 0 is the resolved language and index 1 is
                        // English, which is how VoiceLanguageDialogListener reads which.
                        alertDialogBuilder.setItems(new String[]{displayName, english}, voiceLanguageDialogListener);
                        alertDialogBuilder.show();
                    }
                }
                if ("photo".equals(addFoodActivity.method) && isAiEnabled) {
                    // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the camera is
                    // allowed; otherwise the permission is requested with code 7401 and the camera
                    // is not opened in this run.
                    if (ContextCompat.checkSelfPermission(addFoodActivity, "android.permission.CAMERA") != 0) {
                        addFoodActivity.requestPermissions(new String[]{"android.permission.CAMERA"}, 7401);
                    } else {
                        addFoodActivity.openCamera();
                    }
                }
                if ("barcode".equals(addFoodActivity.method)) {
                    addFoodActivity.startScan();
                    return;
                }
                return;
            default:
                if (addFoodActivity.binding.itemList.getChildCount() != 0) {
                    ViewGroup viewGroup = addFoodActivity.binding.itemList;
                    view = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
                }
                if (view != null) {
                    // getY is relative to itemList, so adding its top gives the row's offset in
                    // the scroll content; 12 dp is kept above it and the result is clamped at 0.
                    // With y 40, top 100 and dp returning 36, the target is 104; with y 0 and top
                    // 20, it is 0.
                    addFoodActivity.binding.addFoodScroll.smoothScrollTo(0, Math.max(0, ((int) view.getY()) + addFoodActivity.binding.itemList.getTop() - ViewFactory.dp(addFoodActivity, 12)));
                }
                if (view != null) {
                    MotionAnimations.pulseView(view);
                    return;
                }
                return;
        }
    }
}
