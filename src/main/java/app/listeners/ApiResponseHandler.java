/*
 * Acts as one reusable API callback whose behavior is fixed by the constructor used. The
 * coach-activity constructor reacts to a day save. The training-fragment constructor turns a plan
 * response into a preview dialog. The no-argument constructor makes the object a queue of
 * task-completion listeners guarded by its own lock. The fields state, lock and pending hold a
 * different type for each kind, so every method casts them according to kind. In queue mode,
 * enqueue adds listeners under the lock, and drain hands one task to each queued listener while
 * pending marks a drain already running.
 */
package app.listeners;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import api.ApiCallback;
import api.NourishApi;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.json.JsonHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.ui.DialogShowListener2;
import app.ui.PlanDialogListener;
import app.ui.TrainingFragment;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayDeque;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ApiResponseHandler -- kind 0 handles the coach day save, kind 1 shows the plan preview
 * dialog of the training screen; kind 3 also works as a locked queue of completion listeners.
 */
public final class ApiResponseHandler implements ApiCallback {
    /**
     * Set once by the constructor. onError and onSuccess test only for 0; every other kind takes
     * the training-fragment branch.
     */
    public final int kind;
    /**
     * Holds the save button for kind 0, the plan JSON for kind 1, a string for kind 2 and a
     * dedicated monitor object for kind 3.
     */
    public final Object lock;
    /**
     * Holds the coach activity for kind 0, the training fragment for kind 1 and the listener queue
     * for kind 3. For kind 3 it stays null until the first enqueue.
     */
    public Object state;
    /**
     * For kind 0 it selects the diary-save outcome. For kind 1 it adds the edit button and show
     * listener. For kind 3 it is true while a drain loop runs.
     */
    public boolean pending;

    /**
     * Queue mode creates its own lock object and leaves state null until enqueue builds the queue.
     */
    public ApiResponseHandler() {
        kind = 3;
        lock = new Object();
    }

    /**
     * Kind 2 keeps both strings in the shared fields exactly as given.
     */
    public ApiResponseHandler(String state, String lock, boolean pending) {
        kind = 2;
        this.state = state;
        this.lock = lock;
        this.pending = pending;
    }

    /**
     * Day-save mode. When pending is true, the diary is cleared and diary_saved is reported; when
     * false, day_saved is reported. The button is re-enabled on either outcome.
     */
    public ApiResponseHandler(CoachActivity state, boolean pending, MaterialButton lock) {
        kind = 0;
        this.state = state;
        this.pending = pending;
        this.lock = lock;
    }

    /**
     * Plan-preview mode. When pending is true, the dialog gets an edit button and a show listener;
     * when false, it offers starting the program instead.
     */
    public ApiResponseHandler(TrainingFragment state, JSONObject lock, boolean pending) {
        kind = 1;
        this.state = state;
        this.lock = lock;
        this.pending = pending;
    }

    @Override
    public final void onError(String message) {
        switch (kind) {
            case 0:
                // Does nothing when the activity reports stale. Otherwise it clears saving,
                // re-enables the diary and button, shows the message and reloads the diary so the
                // inputs reflect the stored day.
                if (!((CoachActivity) state).isStale()) {
                    ((CoachActivity) state).saving = false;
                    ((CoachActivity) state).setDiaryEnabled(true);
                    ((MaterialButton) lock).setEnabled(true);
                    ((CoachActivity) state).voiceStatus.setText(message);
                    ((CoachActivity) state).loadDiary();
                }
                return;
            default:
                // Every kind other than 0 reports the failure through the training fragment's
                // static load-error helper.
                TrainingFragment.showLoadError((TrainingFragment) state, message);
                return;
        }
    }

    /** Adds a listener to the queue, creating the queue on first use. */
    public final void enqueue(OnCompleteListener listener) {
        // Doing the null check and creation under the lock keeps two first callers from each
        // building a queue and losing one listener.
        synchronized (lock) {
            if (state == null) {
                state = new ArrayDeque<OnCompleteListener>();
            }
            ((Queue<OnCompleteListener>) state).add(listener);
        }
    }

    /** Hands the task to every queued listener; only one caller drains at a time. */
    public final void drain(Task task) {
        synchronized (lock) {
            // Returns at once when nothing was ever enqueued or another caller is already
            // draining; that running loop keeps polling, so it also reaches listeners added
            // meanwhile.
            if (state == null || pending) {
                return;
            }
            pending = true;
        }
        // Each listener is polled under the lock but run outside it. A listener that calls drain
        // again returns immediately because pending is still true.
        while (true) {
            OnCompleteListener listener;
            synchronized (lock) {
                listener = ((Queue<OnCompleteListener>) state).poll();
                if (listener == null) {
                    // Clearing pending in the same block as the empty poll means a listener
                    // enqueued afterwards waits for the next drain instead of slipping between the
                    // check and the reset.
                    pending = false;
                    return;
                }
            }
            listener.onComplete(task);
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        switch (kind) {
            case 0:
                // All UI work is skipped when the activity reports stale.
                if (!((CoachActivity) state).isStale()) {
                    CoachActivity coachActivity = (CoachActivity) state;
                    // The bumped insightsRequest is read back below as saveCount for the follow-up
                    // day request.
                    coachActivity.insightsRequest = coachActivity.insightsRequest + 1;
                    // pending marks a diary save, so the diary is emptied and the status below
                    // reads diary_saved instead of day_saved.
                    if (pending) {
                        coachActivity.clearDiary();
                    }
                    ((CoachActivity) state).checkInDirty = false;
                    ((CoachActivity) state).saving = false;
                    ((CoachActivity) state).setDiaryEnabled(true);
                    ((MaterialButton) lock).setEnabled(true);
                    ((CoachActivity) state).voiceStatus.setText(pending ? R.string.diary_saved : R.string.day_saved);
                    ((CoachActivity) state).loadInsights(false);
                    // Reloads /api/coach/day through CoachPlanCallback mode 2, passing the current
                    // save counter and a freshly incremented loadRequestId.
                    CoachActivity coachActivity3 = (CoachActivity) state;
                    int saveCount = coachActivity3.insightsRequest;
                    int requestId = ++coachActivity3.loadRequestId;
                    NourishApi.getInstance(coachActivity3).getRequest(
                            new CoachPlanCallback(coachActivity3, saveCount, requestId, 2), "/api/coach/day");
                }
                return;
            default:
                {
                    // A missing or empty workouts array shows no dialog at all.
                    JSONArray workouts = response.optJSONArray("workouts");
                    if (workouts == null || workouts.length() == 0) {
                        return;
                    }
                    // The first workout is the one the start and edit buttons act on.
                    JSONObject firstWorkout = workouts.optJSONObject(0);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(((TrainingFragment) state).requireContext());
                    // For this kind, lock holds the plan JSON, and its title heads the dialog.
                    JSONObject plan = (JSONObject) lock;
                    builder.setTitle(plan.optString("title"));
                    Fragment fragment = (TrainingFragment) state;
                    StringBuilder message = new StringBuilder();
                    // Each workout adds a title line, two lines per exercise (name, then summary
                    // with rest), and a closing blank line.
                    for (int w = 0; w < workouts.length(); w++) {
                        JSONObject workout = workouts.optJSONObject(w);
                        // The heading prefers displayTitle, falling back to title through
                        // JsonHelper.optFirst.
                        message.append(JsonHelper.optFirst(workout, "displayTitle", "title"));
                        message.append("\n");
                        JSONArray exercises = workout.optJSONArray("exercises");
                        for (int e = 0; exercises != null && e < exercises.length(); e++) {
                            JSONObject entry = exercises.optJSONObject(e);
                            JSONObject exercise = entry.optJSONObject("exercise");
                            // A missing targetSets reads as 0 and is formatted with the plural's
                            // zero quantity.
                            int sets = entry.optInt("targetSets");
                            Resources resources = fragment.getResources();
                            String summary = resources.getQuantityString(R.plurals.sets_count, sets,
                                    Integer.valueOf(sets));
                            // A non-null durationSeconds marks a timed exercise, and it takes
                            // precedence over any rep range.
                            if (!entry.isNull("durationSeconds")) {
                                summary = fragment.getString(R.string.plan_sets_seconds, summary,
                                        fragment.getResources().getQuantityString(R.plurals.seconds_count,
                                                entry.optInt("durationSeconds"),
                                                Integer.valueOf(entry.optInt("durationSeconds"))));
                            } else if (!entry.isNull("targetRepsMin") || !entry.isNull("targetRepsMax")) {
                                Resources repsResources = fragment.getResources();
                                // repsMax (default 10) only picks the plural form; the number
                                // shown is the reps string built below.
                                int repsMax = entry.optInt("targetRepsMax", 10);
                                String reps;
                                // A null minimum leaves the text empty, so only the dash and
                                // maximum appear.
                                if (entry.isNull("targetRepsMin")) {
                                    reps = "";
                                } else {
                                    reps = String.valueOf(entry.optInt("targetRepsMin"));
                                }
                                // Appends a dash and the maximum when it exists and differs from
                                // the minimum. Minimum 8 and maximum 12 give 8–12; minimum 10 and
                                // maximum 10 stay 10; no minimum and maximum 12 give –12, because
                                // the missing minimum reads as 0.
                                if (!entry.isNull("targetRepsMax")
                                        && entry.optInt("targetRepsMax") != entry.optInt("targetRepsMin")) {
                                    reps = new StringBuilder().append(reps).append("\u2013").append(entry.optInt("targetRepsMax"))
                                            .toString();
                                }
                                summary = fragment.getString(R.string.plan_sets_reps, summary,
                                        repsResources.getQuantityString(R.plurals.reps_count, repsMax, reps));
                            }
                            // restSeconds defaults to 60 when absent. Zero or less prints the
                            // no-rest text instead of a duration.
                            int rest = entry.optInt("restSeconds", 60);
                            message.append("  \u2022 ");
                            message.append(exercise == null ? "" : exercise.optString("name"));
                            message.append("\n     ");
                            message.append(summary);
                            message.append(rest > 0 ? ", " + fragment.getString(R.string.plan_rest, Integer.valueOf(rest))
                                    : ", " + fragment.getString(R.string.plan_no_rest));
                            message.append("\n");
                        }
                        message.append("\n");
                    }
                    // trim removes the trailing blank lines the loop leaves after the last
                    // workout.
                    builder.setMessage(message.toString().trim());
                    builder.setNegativeButton(R.string.cancel, null);
                    // Start passes the first workout before the plan with mode 0. The edit button
                    // below passes them in the opposite order with mode 1.
                    builder.setPositiveButton(R.string.start_workout, new PlanDialogListener(this, firstWorkout, plan, 0));
                    if (pending) {
                        builder.setNeutralButton(R.string.edit_workout, new PlanDialogListener(this, plan, firstWorkout, 1));
                    } else {
                        // Without pending, the neutral button starts the whole program through
                        // DialogClickHandler mode 9.
                        builder.setNeutralButton(R.string.start_program, new DialogClickHandler(9, this, plan));
                    }
                    AlertDialog dialog = builder.create();
                    // The show listener is attached before show() so it runs when the dialog
                    // appears, and only the edit variant gets one.
                    if (pending) {
                        dialog.setOnShowListener(new DialogShowListener2(this, dialog, plan, 1));
                    }
                    dialog.show();
                    return;
                }
        }
    }
}
