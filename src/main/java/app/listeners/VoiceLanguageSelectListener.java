package app.listeners;

import com.talrino.nourish.AddFoodActivity;

import app.material.OnToggleListener;

/**
 * Saves the voice language whenever a toggle button becomes checked. Unchecking saves nothing.
 */
public final class VoiceLanguageSelectListener implements OnToggleListener {
    public final AddFoodActivity addFoodActivity;
    public final String russianLanguage;

    public VoiceLanguageSelectListener(AddFoodActivity addFoodActivity, String russianLanguage) {
        this.addFoodActivity = addFoodActivity;
        this.russianLanguage = russianLanguage;
    }

    @Override
    public final void onToggle(int buttonId, boolean checked) {
        String[] tags = AddFoodActivity.TAGS;
        AddFoodActivity addFoodActivity = this.addFoodActivity;
        if (checked) {
            // Same preferences file and key as VoiceLanguageDialogListener. The ru button stores
            // russianLanguage; any other button stores "en-US".
            addFoodActivity.getSharedPreferences("donekind.voice", 0).edit().putString("language", buttonId == addFoodActivity.binding.voiceRuButton.getId() ? this.russianLanguage : "en-US").apply();
        } else {
            addFoodActivity.getClass();
        }
    }
}
