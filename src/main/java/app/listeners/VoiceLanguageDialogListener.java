/*
 * Handles the voice-language dialog that AddFoodActionRunnable opens, in mode 0. It stores the
 * choice, marks it made so later voice taps skip the dialog, checks the matching toggle button and
 * starts voice. Any other mode closes the activity.
 */
package app.listeners;

import android.content.DialogInterface;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.databinding.ActivityAddFoodBinding;

public final class VoiceLanguageDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AddFoodActivity addFoodActivity;

    public VoiceLanguageDialogListener(AddFoodActivity addFoodActivity, int mode) {
        this.mode = mode;
        this.addFoodActivity = addFoodActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        AddFoodActivity addFoodActivity = this.addFoodActivity;
        switch (mode) {
            case 0:
                // Item 0 is the resolved app language, saved as its locale tag and shown on
                // voiceRuButton; item 1 saves en-US and checks voiceEnButton.
                String language = which == 0 ? LanguageUtils.localeTag(LanguageUtils.resolveLanguage(addFoodActivity)) : "en-US";
                addFoodActivity.getSharedPreferences("donekind.voice", 0).edit().putString("language", language).apply();
                addFoodActivity.voiceLanguageChosen = true;
                ActivityAddFoodBinding binding = addFoodActivity.binding;
                binding.voiceLanguageToggle.check((which == 0 ? binding.voiceRuButton : binding.voiceEnButton).getId());
                addFoodActivity.toggleVoice();
                return;
            default:
                addFoodActivity.finish();
                return;
        }
    }
}
