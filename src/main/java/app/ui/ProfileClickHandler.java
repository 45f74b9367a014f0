/*
 * One click handler serves the profile screen's buttons, and the action fixed at construction
 * picks which request or screen a click leads to. Most branches send a request through the
 * NourishApi instance and pass the reply to a callback built with the same fragment and a kind
 * number, so the response work happens in those callbacks. The save branch builds a full profile
 * body from the form and checks it as it goes. Any failure there ends in a red message instead of
 * a request.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.NourishApi;

import androidx.core.content.ContextCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.running.DraftStore;
import app.running.RunSession;
import app.update.PushRegistrar;
import app.update.LatestVersionCallback;

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.AiRequestsActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.WelcomeActivity;
import com.talrino.nourish.databinding.FragmentProfileBinding;
import com.talrino.nourish.reminders.RemindersActivity;
import com.talrino.nourish.running.RunningService;

import java.time.LocalDate;

import org.json.JSONObject;

public final class ProfileClickHandler implements View.OnClickListener {
  public final int action;
  public final ProfileFragment fragment;

  public ProfileClickHandler(ProfileFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    switch (action) {
      case 0:
        {
          ProfileFragment f = fragment;
          FragmentProfileBinding binding = f.binding;
          // The binding is null once the view is gone. The button is disabled before the request,
          // and the test endpoint gets an empty JSON body.
          if (binding != null) {
            binding.testPushButton.setEnabled(false);
            NourishApi.getInstance(f.requireContext())
                .postRequest("/api/push/test", new JSONObject(), new PasswordChangeCallback(f, 1));
          }
          return;
        }
      case 1:
        {
          ProfileFragment f = fragment;
          f.binding.updateButton.setEnabled(false);
          PushRegistrar updater = f.pushRegistrar;
          AppUpdateCallback callback = new AppUpdateCallback(f, 0);
          // The latest-version lookup uses the updater's own context, and its result reaches
          // AppUpdateCallback kind 0 through LatestVersionCallback.
          NourishApi.getInstance(updater.context)
              .getRequest(new LatestVersionCallback(updater, callback), "/api/app/android/latest");
          return;
        }
      case 2:
        {
          ProfileFragment f = fragment;
          // Saving needs the loaded profile, a live view and an attached fragment; if any is
          // missing, the click does nothing.
          if (f.profileJson != null && f.binding != null && f.isAdded()) {
            FragmentProfileBinding binding = f.binding;
            try {
              // Parsing the text of profileJson again gives a separate object, so changes to body
              // never touch the loaded profile.
              JSONObject body = new JSONObject(f.profileJson.toString());
              String name = ProfileFragment.readText(binding.nameInput);
              String timezone = ProfileFragment.readText(binding.timezoneInput);
              // Name and timezone are both required.
              if (name.isBlank() || timezone.isBlank()) {
                throw f.invalidInput();
              }
              body.put("name", name);
              body.put("timezone", timezone);
              body.put("language", ProfileFragment.selectedValue(binding.languageSpinner, ProfileFragment.LANGUAGES));
              body.put("weightUnit", ProfileFragment.selectedValue(binding.weightUnitSpinner, ProfileFragment.WEIGHT_UNITS));
              String sex = ProfileFragment.selectedValue(binding.sexSpinner, ProfileFragment.SEX_OPTIONS);
              // An empty or missing sex choice is sent as JSON null, not as an empty string.
              body.put("sex", sex == null || sex.isBlank() ? JSONObject.NULL : sex);
              String birthday = ProfileFragment.readText(binding.birthdayInput);
              if (birthday.isBlank()) {
                body.put("birthday", JSONObject.NULL);
              } else {
                // The birthday must be in ISO year-month-day form. Text that does not parse throws
                // DateTimeParseException, and today or any later day is rejected.
                LocalDate date = LocalDate.parse(birthday);
                if (!date.isBefore(LocalDate.now())) {
                  throw f.invalidInput();
                }
                body.put("birthday", date.toString());
              }
              // Height must be between 80 and 250, and a null result is sent as JSON null.
              // Protein, carbs and fat below treat null as invalid instead.
              Double height = f.parseNumber(binding.heightInput, 80.0, 250.0);
              body.put("heightCm", height == null ? JSONObject.NULL : height);
              Double currentWeight = f.parseWeightKg(binding.currentWeightInput);
              body.put("currentWeightKg", currentWeight == null ? JSONObject.NULL : currentWeight);
              Double targetWeight = f.parseWeightKg(binding.targetWeightInput);
              body.put("targetWeightKg", targetWeight == null ? JSONObject.NULL : targetWeight);
              body.put("activityLevel", ProfileFragment.selectedValue(binding.activitySpinner, ProfileFragment.ACTIVITY_LEVELS));
              body.put("goal", ProfileFragment.selectedValue(binding.goalSpinner, ProfileFragment.GOALS));
              // The integer fields carry their ranges inline: calories 500 to 10000, workout
              // minutes 5 to 300, workouts per week 1 to 14, reminder hour 0 to 23.
              body.put("calorieTarget", f.parseIntField(binding.calorieInput, 500, 10000));
              Double protein = f.parseNumber(binding.proteinInput, 0.0, 1000.0);
              if (protein == null) {
                throw f.invalidInput();
              }
              body.put("proteinTarget", protein.doubleValue());
              Double carbs = f.parseNumber(binding.carbsInput, 0.0, 2000.0);
              if (carbs == null) {
                throw f.invalidInput();
              }
              body.put("carbsTarget", carbs.doubleValue());
              Double fat = f.parseNumber(binding.fatInput, 0.0, 1000.0);
              if (fat == null) {
                throw f.invalidInput();
              }
              body.put("fatTarget", fat.doubleValue());
              body.put("fitnessLevel", ProfileFragment.selectedValue(binding.fitnessLevelSpinner, ProfileFragment.FITNESS_LEVELS));
              body.put("trainingPlace", ProfileFragment.selectedValue(binding.trainingPlaceSpinner, ProfileFragment.TRAINING_PLACES));
              body.put("preferredWorkoutMinutes", f.parseIntField(binding.workoutMinutesInput, 5, 300));
              body.put("workoutsPerWeek", f.parseIntField(binding.workoutsPerWeekInput, 1, 14));
              body.put("availableEquipment", f.getEquipmentCsv());
              body.put("pushEnabled", binding.pushSwitch.isChecked());
              body.put("reminderHour", f.parseIntField(binding.reminderHourInput, 0, 23));
              // Server-owned fields are not sent back.
              body.remove("id");
              body.remove("email");
              body.remove("role");
              // The button is disabled and the message cleared only after every value has passed,
              // so a failed check leaves the button usable.
              binding.saveButton.setEnabled(false);
              binding.messageText.setText("");
              NourishApi.getInstance(f.requireContext()).putRequest("/api/users/me", body, new ProfileResultCallback(f, 1));
            } catch (Exception e) {
              // An IllegalArgumentException shows its own message. Any other exception, such as a
              // DateTimeParseException from the birthday or a JSONException, shows the generic
              // check-values text.
              TextView messageText = binding.messageText;
              Context context = fragment.requireContext();
              messageText.setTextColor(ContextCompat.getColor(context, R.color.danger));
              binding.messageText.setText(
                  e instanceof IllegalArgumentException ? e.getMessage() : f.getString(R.string.check_profile_values));
            }
          }
          return;
        }
      case 3:
        {
          ProfileFragment f = fragment;
          if (f.isAdded()) {
            // The run held by RunningService comes first; the saved draft is used only when there
            // is none.
            RunSession run = RunningService.currentRun;
            if (run == null) {
              run = DraftStore.loadDraft(f.requireContext());
            }
            // Only a run owned by the signed-in user asks for confirmation. Confirming leads to
            // the same logout call as the path without such a run.
            if (run != null && run.owner.equals(NourishApi.getInstance(f.requireContext()).getHashedToken())) {
              MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(f.requireContext());
              alert.setMessage(R.string.run_logout_confirm);
              alert.setPositiveButton(R.string.sign_out, new DialogClickListener(f, 0));
              // Cancel has no listener, so it only closes the dialog.
              alert.setNegativeButton(R.string.cancel, null);
              alert.show();
            } else {
              f.logout();
            }
          }
          return;
        }
      case 4:
        {
          ProfileFragment f = fragment;
          if (f.isAdded()) {
            // Cases 4 and 5 both fetch the auth methods and differ only in which callback handles
            // the reply: ProfileActionCallback kind 0 or PasswordChangeCallback kind 0.
            NourishApi.getInstance(f.requireContext()).getRequest(new ProfileActionCallback(f, 0), "/api/auth/methods");
          }
          return;
        }
      case 5:
        {
          ProfileFragment f = fragment;
          if (f.isAdded()) {
            NourishApi.getInstance(f.requireContext()).getRequest(new PasswordChangeCallback(f, 0), "/api/auth/methods");
          }
          return;
        }
      case 6:
        {
          AiConnectActivity.start(fragment.requireContext());
          return;
        }
      case 7:
        {
          Context context = fragment.requireContext();
          // The welcome flow is opened from here with the again extra set to true.
          context.startActivity(new Intent(context, WelcomeActivity.class).putExtra("again", true));
          return;
        }
      case 8:
        {
          Context context = fragment.requireContext();
          context.startActivity(new Intent(context, RemindersActivity.class));
          return;
        }
      default:
        {
          // Action 9 and any value outside 0 to 8 open the AI requests screen.
          Fragment f = fragment;
          f.startActivity(new Intent(f.requireContext(), AiRequestsActivity.class));
          return;
        }
    }
  }
}
