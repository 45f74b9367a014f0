/*
 * Saves the voice language whenever a toggle button becomes checked: voiceRuButton stores
 * russianLanguage and any other button stores en-US, in the same preference that
 * VoiceLanguageDialogListener writes.
 */
package app.listeners;

import com.talrino.nourish.AddFoodActivity;

import com.google.android.material.button.MaterialButtonToggleGroup;

public final class VoiceLanguageSelectListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final AddFoodActivity addFoodActivity;
    public final String russianLanguage;

    public VoiceLanguageSelectListener(AddFoodActivity addFoodActivity, String russianLanguage) {
        this.addFoodActivity = addFoodActivity;
        this.russianLanguage = russianLanguage;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int buttonId, boolean checked) {
        AddFoodActivity addFoodActivity = this.addFoodActivity;
        // A toggle group reports the old button as unchecked and the new one as checked, so
        // ignoring unchecked events gives one write per switch.
        if (checked) {
            addFoodActivity.getSharedPreferences("donekind.voice", 0).edit().putString("language", buttonId == addFoodActivity.binding.voiceRuButton.getId() ? this.russianLanguage : "en-US").apply();
        } else {
        }
    }
}
