/*
 * Applies profile API responses to the profile form. Mode 0 stores the profile JSON and copies it
 * into every field and spinner, filling defaults for missing keys. If a saved form draft belongs
 * to the current hashed token, the draft then overwrites those values and a follow-up action is
 * posted to the root view. Finally the app language is set from the profile. Other modes render
 * the response as a scene card and report errors as toasts, while mode 0 puts errors in the
 * message text.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import com.talrino.nourish.databinding.FragmentProfileBinding;

import java.util.Objects;

import org.json.JSONObject;

import api.ApiCallback;
import api.NourishApi;

public final class ProfileLoadCallback implements ApiCallback {
    /**
     * 0 loads the editable profile; any other value treats responses as scene-card data.
     */
    public final int mode;

    public ProfileLoadCallback(ProfileFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    public final ProfileFragment fragment;

    @Override
    public final void onError(String message) {
        switch (mode) {
            case 0:
                ProfileFragment fragment = this.fragment;
                if (fragment.binding != null) {
                    fragment.binding.messageText.setText(message);
                }
                break;
            default:
                ProfileFragment.showToast(this.fragment, message);
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject profile) {
        ProfileFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                // isAdded is required because requireContext is called further down and throws
                // when the fragment is detached.
                if (fragment.binding != null && fragment.isAdded()) {
                    fragment.profileJson = profile;
                    FragmentProfileBinding binding = fragment.binding;
                    if (binding != null) {
                        binding.nameInput.setText(profile.optString("name"));
                        // The AI requests button is shown only when role is exactly "ADMIN"; a
                        // missing role hides it.
                        fragment.binding.aiRequestsButton.setVisibility("ADMIN".equals(profile.optString("role")) ? View.VISIBLE : View.GONE);
                        fragment.binding.timezoneInput.setText(profile.optString("timezone", "UTC"));
                        // Missing numeric values fall back to fixed defaults; for example, no
                        // calorieTarget shows "2000" and no reminderHour shows "20".
                        fragment.binding.calorieInput.setText(String.valueOf(profile.optInt("calorieTarget", 2000)));
                        fragment.binding.proteinInput.setText(ProfileFragment.formatNumber(profile, "proteinTarget"));
                        fragment.binding.carbsInput.setText(ProfileFragment.formatNumber(profile, "carbsTarget"));
                        fragment.binding.fatInput.setText(ProfileFragment.formatNumber(profile, "fatTarget"));
                        // isNull is true for both a missing key and a JSON null, and either case
                        // leaves the birthday field empty.
                        fragment.binding.birthdayInput.setText(profile.isNull("birthday") ? "" : profile.optString("birthday"));
                        fragment.binding.heightInput.setText(ProfileFragment.formatNumber(profile, "heightCm"));
                        fragment.binding.workoutMinutesInput.setText(String.valueOf(profile.optInt("preferredWorkoutMinutes", 45)));
                        fragment.binding.workoutsPerWeekInput.setText(String.valueOf(profile.optInt("workoutsPerWeek", 3)));
                        fragment.setEquipment(profile.optString("availableEquipment", ""));
                        fragment.binding.reminderHourInput.setText(String.valueOf(profile.optInt("reminderHour", 20)));
                        ProfileFragment.selectSpinnerValue(fragment.binding.languageSpinner, ProfileFragment.LANGUAGES, profile.optString("language", "EN"));
                        // loggingOut is held true only while the weight-unit spinner and both
                        // weight fields are filled, and is lowered before updateWeightHints runs.
                        fragment.loggingOut = true;
                        // Any weightUnit other than exactly "LB", including a missing one, becomes
                        // "KG".
                        fragment.weightUnit = "LB".equals(profile.optString("weightUnit")) ? "LB" : "KG";
                        ProfileFragment.selectSpinnerValue(fragment.binding.weightUnitSpinner, ProfileFragment.WEIGHT_UNITS, fragment.weightUnit);
                        fragment.binding.currentWeightInput.setText(fragment.formatWeight(profile, "currentWeightKg"));
                        fragment.binding.targetWeightInput.setText(fragment.formatWeight(profile, "targetWeightKg"));
                        fragment.loggingOut = false;
                        fragment.updateWeightHints();
                        ProfileFragment.selectSpinnerValue(fragment.binding.sexSpinner, ProfileFragment.SEX_OPTIONS, profile.optString("sex", ""));
                        ProfileFragment.selectSpinnerValue(fragment.binding.activitySpinner, ProfileFragment.ACTIVITY_LEVELS, profile.optString("activityLevel", "MODERATE"));
                        ProfileFragment.selectSpinnerValue(fragment.binding.goalSpinner, ProfileFragment.GOALS, profile.optString("goal", "LOSE"));
                        ProfileFragment.selectSpinnerValue(fragment.binding.fitnessLevelSpinner, ProfileFragment.FITNESS_LEVELS, profile.optString("fitnessLevel", "BEGINNER"));
                        ProfileFragment.selectSpinnerValue(fragment.binding.trainingPlaceSpinner, ProfileFragment.TRAINING_PLACES, profile.optString("trainingPlace", "BOTH"));
                        // sceneLoaded is raised only around setChecked, so the push switch
                        // receives its stored state while the flag is set.
                        fragment.sceneLoaded = true;
                        fragment.binding.pushSwitch.setChecked(profile.optBoolean("pushEnabled", true));
                        fragment.sceneLoaded = false;
                    }
                    Bundle draft = fragment.formDraft;
                    // The draft is restored only when its owner equals the current hashed token.
                    // Objects.equals also matches when both values are null.
                    if (draft != null && Objects.equals(draft.getString("owner"), NourishApi.getInstance(fragment.requireContext()).getHashedToken())) {
                        Bundle saved = fragment.formDraft;
                        // The field is cleared before restoring, so a draft is applied at most
                        // once.
                        fragment.formDraft = null;
                        fragment.loggingOut = true;
                        ProfileFragment.restoreFormState(fragment.binding.getRoot(), saved);
                        // Draft values override the ones just loaded; a draft without weightUnit
                        // or equipment falls back to "KG" and "NONE".
                        fragment.weightUnit = saved.getString("weightUnit", "KG");
                        fragment.setEquipment(saved.getString("equipment", "NONE"));
                        fragment.updateWeightHints();
                        fragment.binding.getRoot().post(new androidx.activity.PostedAction(this, 22));
                    }
                    // Runs after every successful mode-0 fill, whether or not a draft was
                    // restored.
                    NourishApi.getInstance(fragment.requireContext()).setAppLanguage(profile.optString("language"));
                }
                break;
            default:
                if (fragment.isAdded() && fragment.binding != null) {
                    ProfileFragment.renderSceneCard(fragment, profile);
                }
                break;
        }
    }
}
