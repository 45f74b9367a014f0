/*
 * Dispatches clicks on the training screen using the index fixed at construction, one index per
 * button action. Most indexes open another screen or the library tab. Others resume or clear a
 * saved workout draft, confirm leaving the program, start voice input, request health permissions,
 * or send the wish text to be turned into a workout. Index 12, and any index not listed including
 * negative ones, opens the running screen.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.running.RunningActivity;
import com.talrino.nourish.training.ExerciseLibraryActivity;
import com.talrino.nourish.training.LiveWorkoutActivity;
import com.talrino.nourish.training.WorkoutBuilderActivity;
import com.talrino.nourish.wear.WearConnectActivity;

import api.NourishApi;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.health.HealthSyncManager;
import app.listeners.DialogChoiceListener;
import app.listeners.SpeechInput;
import app.training.WorkoutDraft;

import org.json.JSONObject;

public final class TrainingClickListener implements View.OnClickListener {
    public final TrainingFragment fragment;
    public final int actionIndex;

    public TrainingClickListener(TrainingFragment fragment, int actionIndex) {
        this.actionIndex = actionIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        int actionIndex = this.actionIndex;
        TrainingFragment fragment = this.fragment;
        switch (actionIndex) {
            case 0:
                // With a next workout, a live session starts from a draft built from it and the
                // program title; without one, the button leads to the library tab.
                if (fragment.nextWorkout != null) {
                    LiveWorkoutActivity.launch(fragment.requireContext(), WorkoutDraft.fromWorkout(fragment.nextWorkout, fragment.programTitle));
                } else {
                    fragment.binding.trainingTabs.check(R.id.trainingLibraryTab);
                }
                break;
            case 1:
                fragment.binding.trainingTabs.check(R.id.trainingLibraryTab);
                break;
            case 2: {
                if (fragment.isAdded()) {
                    var b = new MaterialAlertDialogBuilder(fragment.requireContext());
                    b.setTitle(R.string.leave_program);
                    b.setMessage(R.string.confirm_leave_program);
                    b.setNegativeButton(R.string.cancel, null);
                    // Only the positive choice acts, through DialogChoiceListener with index 4;
                    // cancel just closes the dialog.
                    b.setPositiveButton(R.string.leave_program, new DialogChoiceListener(fragment, 4));
                    b.show();
                }
                break;
            }
            case 3: {
                Context context = fragment.requireContext();
                WorkoutDraft draft = WorkoutDraft.load(context);
                // The saved draft is passed as its JSON text under "draft"; with no saved draft
                // the click does nothing.
                if (draft != null) {
                    context.startActivity(new Intent(context, LiveWorkoutActivity.class)
                            .putExtra("draft", draft.json.toString()));
                }
                break;
            }
            case 4: {
                fragment.startVoiceInput();
                break;
            }
            case 5: {
                SpeechInput s = fragment.speechSession;
                if (s != null && s.active) {
                    s.cancel();
                }
                // Null field text counts as empty and surrounding spaces are trimmed, so input of
                // only spaces gives the empty-wish message.
                String text = fragment.binding.wishInput.getText() == null ? ""
                        : fragment.binding.wishInput.getText().toString().trim();
                if (text.isEmpty()) {
                    fragment.showWishStatus(fragment.getString(R.string.wish_empty));
                } else if (!NourishApi.getInstance(fragment.requireContext()).isAiEnabled()) {
                    fragment.showWishStatus(fragment.getString(R.string.wish_no_ai));
                    fragment.startActivity(new Intent(fragment.requireContext(), ExerciseLibraryActivity.class)
                            .putExtra("query", text));
                } else {
                    // The button is disabled and relabelled before the request. If building the
                    // request body throws, the button is reset at once.
                    fragment.binding.wishPickButton.setEnabled(false);
                    fragment.binding.wishPickButton.setText(R.string.wish_picking);
                    try {
                        NourishApi.getInstance(fragment.requireContext()).postRequest("/api/training/pick",
                                new JSONObject().put("text", text), new WishDialogCallback(fragment, 0));
                    } catch (Exception e) {
                        fragment.resetWishPickButton();
                    }
                }
                break;
            }
            case 6: {
                // The draft is cleared first so that the resume card refresh finds it gone.
                WorkoutDraft.clearDraft(fragment.requireContext());
                fragment.refreshResumeCard();
                break;
            }
            case 7: {
                HealthSyncManager h = fragment.sessionCoach;
                // Health permission requests are made only on API 34 and above, and only if the
                // launcher was registered; showToasts is set before launching.
                if (Build.VERSION.SDK_INT >= 34) {
                    ActivityResultLauncher<String[]> launcher = h.permissionLauncher;
                    if (launcher != null) {
                        h.showToasts = true;
                        String[] arr = new String[]{
                                "android.permission.health.READ_HEART_RATE",
                                "android.permission.health.READ_ACTIVE_CALORIES_BURNED"
                        };
                        launcher.launch(arr);
                    }
                }
                break;
            }
            case 8: {
                Context context = fragment.requireContext();
                context.startActivity(new Intent(context, WorkoutBuilderActivity.class));
                break;
            }
            case 9: {
                fragment.startActivity(new Intent(fragment.requireContext(), ExerciseLibraryActivity.class));
                break;
            }
            case 10: {
                fragment.startActivity(new Intent(fragment.requireContext(), CoachActivity.class));
                break;
            }
            case 11: {
                fragment.startActivity(new Intent(fragment.requireContext(), WearConnectActivity.class));
                break;
            }
            default: {
                fragment.startActivity(new Intent(fragment.requireContext(), RunningActivity.class));
                break;
            }
        }
    }
}
