/*
 * Dispatches button clicks for many screens through one class, choosing the behaviour by the
 * integer kind. The target and payload are cast to the types that branch expects. Most branches
 * hand straight off to a method on the target, such as filtering, opening a sheet, opening a link
 * or re-rendering. Others build a dialog whose buttons pass the same payload on to another
 * listener. Kind 2 is the largest: it validates the coach diary or check-in form, builds a JSON
 * body from spinner positions, locks the form and sends the request.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talrino.nourish.AchievementsActivity;
import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.reminders.RemindersActivity;
import com.talrino.nourish.running.RunningActivity;
import com.talrino.nourish.training.ExerciseLibraryActivity;
import com.google.android.material.button.MaterialButton;

import api.NourishApi;
import app.nourish.aiconnect.ConnectCallback;
import app.dispatch3.CallbackDispatcher;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.training.ExerciseCategory;
import app.training.ExerciseCatalog;
import app.training.ExerciseViewHolder;
import app.training.CalendarView;
import app.training.HistoryView;
import app.training.WorkoutDeleteClickListener;
import app.workout.WorkoutUtils;
import app.ui.ActionRunnable;
import app.ui.ProfileFragment;
import app.ui.SceneChoiceListener;
import app.ui.TodayFragment;
import app.ui.RepeatPortionDialog;
import app.views.ViewFactory;

import java.time.LocalDate;

import org.json.JSONObject;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Nothing is checked here. A target or payload that does not match the kind fails with
     * ClassCastException only when the button is clicked.
     */
    public ButtonClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                AchievementsActivity activity = (AchievementsActivity) target;
                // The payload is the category string, and applyFilter re-reads the field after it
                // is stored.
                activity.selectedCategory = (String) payload;
                activity.applyFilter();
                break;
            }
            case 1: {
                AddFoodActivity activity = (AddFoodActivity) target;
                String msgKey = (String) payload;
                // Clears the history search and resets its status before the chip text is
                // submitted as if the user had typed it into the description.
                activity.binding.historySearchInput.setText("");
                activity.updateHistoryStatus(1, "", 0, 0);
                activity.binding.descriptionInput.setText(msgKey);
                activity.submitText();
                break;
            }
            case 2: {
                CoachActivity activity = (CoachActivity) target;
                MaterialButton materialButton = (MaterialButton) payload;
                // Ignores the click until a day is loaded and while a save or submit is already
                // running, which prevents a second request for the same form.
                if (activity.currentDay != null && !activity.saving && !activity.submitting) {
                    SpeechInput controller = activity.speechInput;
                    if (controller != null) {
                        // Stops any running speech input before the text is read, so dictation
                        // cannot change it after it has been captured.
                        controller.cancel();
                    }
                    String text = activity.diaryInput.getText().toString();
                    // Exactly 4000 characters is still accepted, and 4001 is rejected with a
                    // message and no request.
                    if (text.length() > 4000) {
                        activity.voiceStatus.setText(R.string.diary_too_long);
                    } else {
                        boolean hasText = !text.isEmpty();
                        // When editing an existing entry, text is required. An empty form with no
                        // entry being edited is allowed and goes out as a plain check-in.
                        if (activity.diaryEdit != null && !hasText) {
                            activity.voiceStatus.setText(R.string.diary_text_required);
                        } else {
                            JSONObject body = new JSONObject();
                            try {
                                body.put("date", activity.currentDay.getString("date"));
                                // Each spinner position indexes its array directly, so the spinner
                                // must offer exactly four items. Position 0 sends JSON null, and
                                // for example position 2 sends "OK".
                                Object[] energyValues = {JSONObject.NULL, "LOW", "OK", "HIGH"};
                                body.put("energy", energyValues[activity.energySpinner.getSelectedItemPosition()]);
                                Object[] sorenessValues = {JSONObject.NULL, "NONE", "SOME", "STRONG"};
                                body.put("soreness", sorenessValues[activity.sorenessSpinner.getSelectedItemPosition()]);
                                if (hasText) {
                                    body.put("longTextSupported", true);
                                    body.put("text", text);
                                    // Uses the stored original text when there is one. Otherwise
                                    // the current text is sent as its own original.
                                    body.put("originalText",
                                            !activity.diaryOriginal.isEmpty() ? activity.diaryOriginal : text);
                                    // The phase spinner's positions 0 to 2 map in order onto these
                                    // three values.
                                    String[] phases = {"DAY", "BEFORE_TRAINING", "AFTER_TRAINING"};
                                    body.put("phase", phases[activity.phaseSpinner.getSelectedItemPosition()]);
                                    JSONObject entry = activity.diaryEdit;
                                    if (entry != null) {
                                        // getLong throws when the edited entry has no version. The
                                        // catch below then ends the click.
                                        body.put("version", entry.getLong("version"));
                                    }
                                }
                            } catch (Exception e) {
                                // Returns before any state is touched, so the form and button stay
                                // enabled and saving stays false.
                                return;
                            }
                            // The request counter is bumped and the form and button are locked
                            // before sending. ApiResponseHandler gets the button and whether text
                            // was sent so it can handle the reply.
                            activity.diaryRequest++;
                            activity.saving = true;
                            activity.setDiaryEnabled(false);
                            materialButton.setEnabled(false);
                            ApiResponseHandler handler = new ApiResponseHandler(activity, hasText, materialButton);
                            NourishApi api = NourishApi.getInstance(activity);
                            // A new diary entry is created with POST; edits and plain check-ins use PUT
                            if (hasText && activity.diaryEdit == null) {
                                api.postRequest("/api/coach/diary", body, handler);
                            } else {
                                // Editing entry id 42 sends PUT to "/api/coach/diary/42", and an
                                // empty form sends PUT to "/api/coach/check-in".
                                api.putRequest(hasText ? "/api/coach/diary/" + activity.diaryEdit.optLong("id")
                                        : "/api/coach/check-in", body, handler);
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                RemindersActivity activity = (RemindersActivity) target;
                JSONObject reminder = (JSONObject) payload;
                activity.showEditSheet(reminder);
                break;
            }
            case 4: {
                ConnectCallback callback = (ConnectCallback) target;
                JSONObject run = (JSONObject) payload;
                // The target here is a ConnectCallback whose owner must be the RunningActivity. If
                // the run has no id, optLong gives 0 and the path ends in "/runs/0".
                RunningActivity activity = (RunningActivity) callback.owner;
                NourishApi api = NourishApi.getInstance(activity);
                String path = "/api/running/runs/" + run.optLong("id");
                api.getRequest(new CallbackDispatcher(7, activity, run), path);
                break;
            }
            case 5: {
                ExerciseLibraryActivity activity = (ExerciseLibraryActivity) target;
                ExerciseCategory category = (ExerciseCategory) payload;
                // Only the category's name is stored, and applyFilters reads it from the activity.
                activity.category = category.name;
                activity.applyFilters();
                break;
            }
            case 6: {
                ExerciseViewHolder holder = (ExerciseViewHolder) target;
                JSONObject exercise = (JSONObject) payload;
                ExerciseLibraryActivity activity = holder.activity;
                // In pick mode the exercise goes back to the caller as a JSON string under
                // "exercise" with RESULT_OK (-1), and the library closes without showing details.
                if (activity.pickMode) {
                    activity.setResult(-1, new Intent().putExtra("exercise", exercise.toString()));
                    activity.finish();
                } else {
                    // Collects seven labelled fields into one text. Muscle and equipment codes are
                    // turned into labels first, and trim removes the surrounding whitespace before
                    // it becomes the dialog message.
                    StringBuilder details = new StringBuilder();
                    ExerciseLibraryActivity.appendField(details, activity.getString(R.string.exercise_muscles),
                            ExerciseCatalog.getMuscleLabel(activity, exercise.optString("primaryMuscle")));
                    ExerciseLibraryActivity.appendField(details, activity.getString(R.string.exercise_equipment),
                            ExerciseCatalog.getEquipmentLabel(activity, exercise.optString("equipment")));
                    ExerciseLibraryActivity.appendField(details, activity.getString(R.string.exercise_technique),
                            exercise.optString("instructions"));
                    ExerciseLibraryActivity.appendField(details, activity.getString(R.string.exercise_mistakes),
                            exercise.optString("mistakes"));
                    ExerciseLibraryActivity.appendField(details, activity.getString(R.string.exercise_safety),
                            exercise.optString("safety"));
                    ExerciseLibraryActivity.appendField(details, activity.getString(R.string.exercise_easier),
                            exercise.optString("easier"));
                    ExerciseLibraryActivity.appendField(details, activity.getString(R.string.exercise_harder),
                            exercise.optString("harder"));
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setTitle(exercise.optString("name"));
                    builder.setMessage(details.toString().trim());
                    builder.setNegativeButton(R.string.close, null);
                    // DialogClickHandler kind 4 receives the exercise so the positive button can
                    // start a workout with it.
                    builder.setPositiveButton(R.string.start_workout, new DialogClickHandler(4, activity, exercise));
                    builder.show();
                }
                break;
            }
            case 7: {
                CalendarView calendar = (CalendarView) target;
                // The clicked day's LocalDate becomes the selection, and render redraws the
                // calendar from that field.
                calendar.selectedDate = (LocalDate) payload;
                calendar.render();
                break;
            }
            case 8: {
                HistoryView history = (HistoryView) target;
                JSONObject workout = (JSONObject) payload;
                Context context = history.getContext();
                LinearLayout linear = new LinearLayout(context);
                linear.setOrientation(LinearLayout.VERTICAL);
                // Builds a vertical layout with 16dp padding on all sides inside a ScrollView, so
                // long workout details can scroll inside the dialog.
                int padding = ViewFactory.dp(context, 16);
                linear.setPadding(padding, padding, padding, padding);
                WorkoutUtils.addWorkoutDetails(linear, workout);
                ScrollView scroll = new ScrollView(context);
                scroll.addView(linear);
                MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
                alert.setTitle(R.string.comfort_details);
                alert.setView(scroll);
                alert.setPositiveButton(android.R.string.ok, null);
                // The neutral button hands the workout to WorkoutDeleteClickListener with kind 0.
                // OK only closes the dialog.
                alert.setNeutralButton(R.string.delete_workout, new WorkoutDeleteClickListener(history, workout, 0));
                alert.show();
                break;
            }
            case 9: {
                ProfileFragment profile = (ProfileFragment) target;
                profile.showAiConnectDialog((JSONObject) payload);
                break;
            }
            case 10: {
                ProfileFragment profile = (ProfileFragment) target;
                // In this branch the payload is a Context, used both to build the dialog and to
                // pass to SceneChoiceListener with kind 1.
                Context context = (Context) payload;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setMessage(R.string.scene_delete_confirm);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.scene_delete, new SceneChoiceListener(profile, context, 1));
                builder.show();
                break;
            }
            case 11: {
                ProfileFragment profile = (ProfileFragment) target;
                profile.openLink((String) payload);
                break;
            }
            // Every kind above 11 lands here. The payload is a food entry for the repeat-portion
            // dialog, and ActionRunnable kind 1 is run with the fragment.
            default: {
                TodayFragment today = (TodayFragment) target;
                JSONObject entry = (JSONObject) payload;
                RepeatPortionDialog.showRepeatDialog(today.requireContext(), entry, new ActionRunnable(today, 1));
            }
        }
    }
}
