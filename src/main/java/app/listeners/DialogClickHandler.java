/*
 * Handles the item or button clicks of the app's dialogs, with one branch per kind given at
 * construction. The host is the screen or helper the dialog belongs to, and the data is whatever
 * that branch needs, such as a portion list, a checkbox array or a JSON record, so both are cast
 * according to kind. Most branches end by calling back into the host or by starting a request
 * through NourishApi. One branch builds a second dialog that reuses this class with kind 1, so
 * kinds 0 and 1 form a two-step portion flow.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.background.ThemeHelper;
import app.library.TaggedHolder;
import app.training.WorkoutDraft;
import app.training.CalendarView;
import app.ui.AppUpdateCallback;
import app.ui.ProfileFragment;
import app.ui.TrainingFragment;
import app.ui.WorkoutLoadCallback;
import app.update.PushRegistrar;
import app.update.UpdateInfo;
import app.callbacks.EdgeToEdgeHelper;
import api.NourishApi;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentProfileBinding;
import com.talrino.nourish.training.ExerciseLibraryActivity;
import com.talrino.nourish.training.LiveWorkoutActivity;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; host and data must have the types that branch casts them to,
     * or the click throws ClassCastException.
     */
    public final int kind;
    public final Object host;
    public final Object data;

    public DialogClickHandler(int kind, Object host, Object data) {
        this.kind = kind;
        this.host = host;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Used only as the loop index of the equipment branch.
        int i = 0;
        switch (this.kind) {
            case 0: {
                AddFoodActivity activity = (AddFoodActivity) this.host;
                // Portion weights line up with the dialog items, so the tapped position indexes
                // straight into this list; a null entry marks the custom-amount item.
                List portions = (List) this.data;
                Double grams = (Double) portions.get(which);
                if (grams == null) {
                    // No preset weight: ask for a custom amount in grams
                    EditText input = new EditText(activity);
                    input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    input.setHint(R.string.portion_grams_hint);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setTitle(R.string.portion_question);
                    builder.setView(input);
                    // The save button reuses this class with kind 1 and carries the field, so the
                    // entered text is read when save is tapped.
                    builder.setPositiveButton(R.string.save, new DialogClickHandler(1, activity, input));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                } else {
                    activity.analyzeBarcode(grams);
                }
                return;
            }
            case 1: {
                AddFoodActivity activity = (AddFoodActivity) this.host;
                EditText input = (EditText) this.data;
                try {
                    // Surrounding spaces are trimmed and commas become dots, so a value typed as
                    // 12,5 parses as 12.5.
                    double grams = Double.parseDouble(input.getText().toString().trim().replace(',', '.'));
                    if (grams <= 0.0) {
                        // Zero and negative weights go through the same catch as unparsable text,
                        // so both show the invalid-portion message and leave the portion
                        // unchanged.
                        throw new NumberFormatException();
                    }
                    activity.analyzeBarcode(grams);
                } catch (Exception e) {
                    activity.binding.errorText.setText(R.string.portion_invalid);
                }
                return;
            }
            case 2:
                AiConnectActivity aiConnectActivity = (AiConnectActivity) this.host;
                String pid = (String) this.data;
                // The provider id is lowercased with the root locale, so the path does not change
                // with the device language.
                NourishApi.getInstance(aiConnectActivity).delete("/api/users/me/ai/keys/" + pid.toLowerCase(Locale.ROOT), null, new TaggedHolder(aiConnectActivity, 11));
                return;
            case 3:
                CoachActivity coachActivity = (CoachActivity) this.host;
                boolean[] checked = (boolean[]) this.data;
                ArrayList selected = new ArrayList();
                // Collects the codes of the ticked boxes in EQUIPMENT_CODES order; for example,
                // ticks at positions 0 and 2 give the first and third codes joined by a comma.
                while (i < checked.length) {
                    if (checked[i]) {
                        selected.add(CoachActivity.EQUIPMENT[i]);
                    }
                    i++;
                }
                // An empty selection is stored as NONE rather than as an empty string.
                String join = selected.isEmpty() ? "NONE" : String.join(",", selected);
                // The host is notified only when the joined value differs, so confirming an
                // unchanged selection does nothing.
                if (!join.equals(coachActivity.equipment)) {
                    coachActivity.equipment = join;
                    coachActivity.resetPlan();
                    return;
                }
                return;
            case 4: {
                ExerciseLibraryActivity activity = (ExerciseLibraryActivity) this.host;
                JSONObject exercise = (JSONObject) this.data;
                WorkoutDraft draft;
                try {
                    // Builds a single-exercise entry with defaults of 3 sets of 8 to 12 reps and
                    // 60 seconds rest; trackingType falls back to REPS when the exercise has none.
                    JSONObject entry = new JSONObject().put("exerciseId", exercise.optLong("id"))
                            .put("name", exercise.optString("name"))
                            .put("trackingType", exercise.optString("trackingType", "REPS"))
                            .put("instructions", exercise.optString("instructions")).put("sets", 3).put("repsMin", 8)
                            .put("repsMax", 12).put("restSeconds", 60).put("completed", new JSONArray());
                    if ("TIME".equals(exercise.optString("trackingType"))) {
                        // Timed exercises use a duration instead of a rep range
                        JSONObject timedEntry = entry.put("durationSeconds", 30);
                        Object none = JSONObject.NULL;
                        // Timed entries keep the set count and rest, but their rep range is set to
                        // JSON null.
                        timedEntry.put("repsMin", none).put("repsMax", none);
                    }
                    // The draft takes the exercise's name as its title, has no program workout,
                    // starts now and points at its first and only exercise.
                    draft = new WorkoutDraft(new JSONObject().put("title", exercise.optString("name"))
                            .put("programWorkoutId", JSONObject.NULL).put("startedAt", Instant.now().toString())
                            .put("exercises", new JSONArray().put(entry)).put("currentExercise", 0)
                            .put("stageFlow", EdgeToEdgeHelper.newStageFlow()));
                } catch (Exception e) {
                    // JSON failures are rethrown unchecked, so the live workout never starts with
                    // a partial draft.
                    throw new IllegalArgumentException("Cannot build workout draft", e);
                }
                LiveWorkoutActivity.launch(activity, draft);
                return;
            }
            case 5: {
                CalendarView actions = (CalendarView) this.host;
                JSONObject entry = (JSONObject) this.data;
                // optLong yields 0 when the entry has no version, and that 0 is sent unchanged.
                Long version = entry.optLong("version");
                JSONObject body = new JSONObject();
                try {
                    body.put("version", version);
                } catch (Exception ignored) {
                }
                // The entry, an empty suffix, the DELETE method and the version body go to the
                // host, which sends the request.
                actions.postToWorkout(entry, "", "DELETE", body);
                return;
            }
            case 6:
                dialog.dismiss();
                Context context = ((ProfileFragment) this.host).requireContext();
                // The tapped position picks the theme value; anything other than dark or system is
                // saved as light, so an unknown value never reaches the preference.
                String theme = ((String[]) this.data)[which];
                if (!"dark".equals(theme) && !"system".equals(theme)) {
                    theme = "light";
                }
                // The choice is stored under the theme key of the appearance preferences before
                // applyTheme is called with the same context.
                context.getSharedPreferences("donekind.appearance", 0).edit().putString("theme", theme).apply();
                ThemeHelper.applyTheme(context);
                return;
            case 7:
                FragmentProfileBinding fragmentProfileBinding = ((ProfileFragment) this.host).binding;
                // A null binding means the fragment's view is gone, so nothing is shown and no
                // download starts.
                if (fragmentProfileBinding != null) {
                    fragmentProfileBinding.updateProgress.setVisibility(android.view.View.VISIBLE);
                    ((ProfileFragment) this.host).binding.updateProgress.setProgress(0);
                    ((ProfileFragment) this.host).binding.versionText.setText(R.string.downloading_update);
                    PushRegistrar pushRegistrar = ((ProfileFragment) this.host).pushRegistrar;
                    // Queues work on the registrar's executor, passing the registrar, the chosen
                    // update and a callback bound to the fragment.
                    pushRegistrar.executor.execute(new androidx.emoji2.text.ScreenTask(pushRegistrar, (UpdateInfo) this.data, new AppUpdateCallback((ProfileFragment) this.host, 1), 11));
                    return;
                }
                return;
            case 8: {
                JSONObject workout = (JSONObject) this.data;
                // The stored workout JSON becomes a draft titled with its own title field before
                // the live screen opens.
                LiveWorkoutActivity.launch((Context) this.host, WorkoutDraft.fromWorkout(workout, workout.optString("title")));
                return;
            }
            default: {
                // Here the host is an ApiResponseHandler whose state holds the training fragment
                // that receives the enrollment result.
                TrainingFragment fragment = (TrainingFragment) ((ApiResponseHandler) this.host).state;
                long programId = ((JSONObject) this.data).optLong("id");
                // Enrolls with an empty JSON body; a record without an id yields program 0 in the
                // path.
                NourishApi.getInstance(fragment.requireContext()).postRequest("/api/training/programs/" + programId + "/enroll", new JSONObject(), new WorkoutLoadCallback(fragment, 0));
                return;
            }
        }
    }
}
