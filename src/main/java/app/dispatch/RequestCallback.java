/*
 * Handles replies for three screens, chosen by kind, and casts owner to the matching type in each
 * branch. For kinds 3 and 6 the reply is only applied when value still equals the screen's current
 * request counter (diaryRequest or revision), so a reply for an earlier request is dropped. Kind 3
 * rebuilds the diary list with per-entry buttons, and kind 4 reports the synced day count and ends
 * the sync. Any other kind is handled as the calendar editor's workout load.
 */
package app.dispatch;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.training.CalendarWorkoutActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import api.ApiCallback;
import app.health.HealthSyncManager;
import app.listeners.ActionClickListener3;
import app.listeners.CoachEntryClickListener;
import app.listeners.DetailsRunnable;
import app.listeners.ModeClickListener;

/**
 * A response callback whose kind selects the screen: 3 the coach diary list of one day, 4 the
 * Health Connect daily batch upload, 6 the workouts of a program chosen in the calendar editor.
 * value is the request number (3, 6) or the number of days sent (4).
 */
public final class RequestCallback implements ApiCallback {
    public final Object owner;
    public final int value;
    public final int kind;

    public RequestCallback(Object owner, int value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        switch (kind) {
            case 3: {
                CoachActivity activity = (CoachActivity) owner;
                // Example: a reply carrying value 3 while diaryRequest is already 4 belongs to an
                // older load and changes nothing.
                if (activity.isStale() || value != activity.diaryRequest) {
                    return;
                }
                LinearLayout box = activity.historyBox;
                // The box is emptied first so rows of a previous load don't pile up under the new
                // ones.
                box.removeAllViews();
                JSONArray entries = response.optJSONArray("items");
                // Positions here match the labels array, so the index indexOfChoice returns for
                // "AFTER_TRAINING", 2, picks the third label.
                String[] phases = {"DAY", "BEFORE_TRAINING", "AFTER_TRAINING"};
                String[] phaseLabels = activity.getResources().getStringArray(R.array.diary_phase_choices);
                // The null check sits in the loop condition, so a reply without "items" runs no
                // iterations and falls through to the empty message below.
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    JSONObject entry = entries.optJSONObject(i);
                    if (entry == null) {
                        continue;
                    }
                    int phase = CoachActivity.indexOfChoice(entry.optString("phase"), phases);
                    box.addView(activity.sectionHeader(entry.optString("date") + " · " + phaseLabels[phase]));
                    View text = activity.bodyText(entry.optString("text"));
                    // The lambda captures this iteration's entry, so each text opens the details
                    // of its own row.
                    text.setOnClickListener(v -> new DetailsRunnable(activity, entry, 1).run());
                    box.addView(text);
                    LinearLayout actions = new LinearLayout(activity);
                    // The "original" button appears only when originalText is present and differs
                    // from the shown text.
                    if (!entry.optString("originalText").isEmpty()
                            && !entry.optString("originalText").equals(entry.optString("text"))) {
                        actions.addView(button(activity, activity.getString(R.string.diary_original),
                                new CoachEntryClickListener(activity, entry, 0)));
                    }
                    actions.addView(button(activity, activity.getString(R.string.diary_edit),
                            new CoachEntryClickListener(activity, entry, 1)));
                    // The delete button is created without a listener because ActionClickListener3
                    // needs the button itself as an argument.
                    MaterialButton delete = button(activity, activity.getString(R.string.delete), null);
                    delete.setOnClickListener(new ActionClickListener3(activity, entry, delete, 1));
                    actions.addView(delete);
                    box.addView(actions);
                }
                if (entries == null || entries.length() == 0) {
                    box.addView(activity.mutedText(activity.getString(R.string.no_coach_data)));
                }
                return;
            }
            case 4: {
                HealthSyncManager manager = (HealthSyncManager) owner;
                // getQuantityString picks the plural form from value and also formats value into
                // it, e.g. value 1 selects the singular form with "1" filled in.
                manager.showToast(manager.context.getResources().getQuantityString(R.plurals.health_synced_days, value, value));
                // finish receives true here and false in onError, so the manager learns whether
                // the batch went through.
                manager.finish(true);
                return;
            }
            // Kind 6 and any other kind not listed above land here.
            default: {
                CalendarWorkoutActivity activity = (CalendarWorkoutActivity) owner;
                if (!activity.isScreenActive() || value != activity.revision) {
                    return;
                }
                activity.loading = false;
                List workouts = CalendarWorkoutActivity.toObjectList(response.optJSONArray("workouts"));
                // Clearing before addAll replaces the templates of the previously chosen program
                // instead of appending to them.
                activity.workoutTemplates.clear();
                activity.workoutTemplates.addAll(workouts);
                // A new program brings its first workout into the form.
                if (activity.draft.isNull("templateId") && !workouts.isEmpty()) {
                    activity.loadFromPlan((JSONObject) workouts.get(0), true);
                }
                // The editor is rendered on every accepted reply, also when the program has no
                // workouts.
                activity.renderEditor();
            }
        }
    }

    @Override
    public final void onError(String message) {
        switch (kind) {
            case 3: {
                CoachActivity activity = (CoachActivity) owner;
                // The same counter check as in onSuccess keeps an old failure from replacing a
                // newer list.
                if (activity.isStale() || value != activity.diaryRequest) {
                    return;
                }
                activity.historyBox.removeAllViews();
                View error = activity.bodyText(message);
                // Tapping the message loads the day again.
                error.setOnClickListener(new ModeClickListener(this, 1));
                activity.historyBox.addView(error);
                return;
            }
            case 4: {
                HealthSyncManager manager = (HealthSyncManager) owner;
                manager.showToast(message);
                manager.finish(false);
                return;
            }
            default: {
                CalendarWorkoutActivity activity = (CalendarWorkoutActivity) owner;
                if (!activity.isScreenActive() || value != activity.revision) {
                    return;
                }
                // loading is reset in both outcomes, so the editor never stays in its loading
                // state after an accepted reply.
                activity.loading = false;
                activity.setError(message);
            }
        }
    }

    /**
     * Builds a borderless button for the diary action row; a null listener leaves it without a
     * click action until one is set.
     */
    private static MaterialButton button(CoachActivity activity, String text, View.OnClickListener listener) {
        MaterialButton button = new MaterialButton(activity, null, com.google.android.material.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
