/*
 * Runs a live workout screen from a WorkoutDraft JSON object. The draft is restored from saved
 * state, the launch intent or the stored draft. Each recorded set is appended to its exercise's
 * "completed" array, and the current-exercise pointer then moves on. Rests and timed sets are
 * tracked as wall-clock end times. Timers and typed input are copied into the draft's "runtime"
 * object and saved on each state change, on pause and on instance-state save, so a recreated
 * screen resumes in the same phase. refreshUi rebuilds every view from the draft, and an active
 * warmup/cooldown stage flow replaces the exercise view.
 */
package com.talrino.nourish.training;

import androidx.activity.EdgeToEdge;

import androidx.core.content.ContextCompat;

import androidx.transition.TransitionManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.RepeatingRefresh;
import androidx.emoji2.text.ScreenTask;
import androidx.fragment.app.BackPressCallback;

import com.talrino.nourish.R;
import com.talrino.nourish.databinding.ActivityLiveWorkoutBinding;
import com.google.android.material.card.MaterialCardView;

import app.dispatch.ActionTask;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.dispatch.ApiRequest;

import androidx.core.text.BidiFormatter;
import androidx.core.view.ViewCompat;



import app.callbacks.EdgeToEdgeHelper;
import app.callbacks.MultiCallback;

import app.library.TaggedHolder;

import api.NourishApi;

import app.training.ActionClickListener;
import app.training.LiveWorkoutClickListener;
import app.training.WorkoutDraft;
import app.training.WorkoutExitListener;
import app.training.WorkoutTimerTask;
import app.training.LiveWorkoutFocusTask;

import app.chart.BaseActivity;

import app.wear.pairing.ButtonFactory;

import app.views.ViewFactory;

import app.healthdata.internal.AppUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveWorkoutActivity extends BaseActivity {
    /**
     * Zero value used both as the "no extra flag" input-type bit in refreshUi and as the start
     * index in renderQueue.
     */
    public static final int NONE = 0;

    /**
     * Assigned in onCreate; saveRuntimeState substitutes empty input text while it is still null.
     */
    public ActivityLiveWorkoutBinding b;
    public WorkoutDraft draft;
    public final Handler h = new Handler(Looper.getMainLooper());
    /**
     * resting selects the rest card over the exercise card. leaving stops saveRuntimeState and
     * onPause from writing the draft back once the screen is exiting. saving makes finishWorkout
     * ignore further taps while a completion post is pending.
     */
    public boolean resting, leaving, saving;
    /**
     * Absolute epoch milliseconds; 0 means no rest or no timed set is running, and setEnd above 0
     * means a timed set has been started but not yet recorded.
     */
    public long restEnd, setEnd;
    /**
     * Read by refreshUi as exerciseId string to an object holding a "sets" array and
     * "completedAt"; while it is empty, every exercise shows the no-previous label.
     */
    public JSONObject previous = new JSONObject();
    /**
     * Kept so onDestroy can dismiss a leave dialog that is still showing.
     */
    public AlertDialog dialog;
    /**
     * -1 means nothing has been rendered yet, so the first render is not treated as an exercise
     * change.
     */
    public int lastExercise = -1;
    /**
     * Posted on the main-thread handler at the end of onCreate and removed in onDestroy.
     */
    public final RepeatingRefresh refresh = new RepeatingRefresh(this, 15);

    /**
     * Saves the draft before starting the screen, so WorkoutDraft.load in onCreate has a fallback
     * if the extra cannot be parsed.
     */
    public static void launch(Context c, WorkoutDraft d) {
        d.save(c);
        c.startActivity(new Intent(c, LiveWorkoutActivity.class).putExtra("draft", d.json.toString()));
    }

    @Override public final void onCreate(Bundle s) {
        // Edge-to-edge is enabled before super.onCreate, and insets are applied to the root right
        // after the layout is set.
        EdgeToEdge.enable(this);
        super.onCreate(s);
        b = ActivityLiveWorkoutBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());
        EdgeToEdgeHelper.applyInsets(b.liveRoot);
        String current;
        // Saved instance state wins over the intent extra because it carries the runtime object
        // last written by onSaveInstanceState.
        if (s != null) current = s.getString("draft");
        else current = getIntent().getStringExtra("draft");
        try {
            // A missing string or any parse exception falls back to the stored draft.
            draft = current != null ? new WorkoutDraft(new JSONObject(current)) : WorkoutDraft.load(this);
        } catch (Exception e) { draft = WorkoutDraft.load(this); }
        // Leaves with a toast when there is no draft, the draft belongs to another hashed token,
        // or it has no exercises; currentExercise relies on a non-empty list past this point.
        if (draft == null || !draft.isOwnedBy(NourishApi.getInstance(this).getHashedToken()) || draft.getExercises() == null || draft.getExercises().length() == 0) {
            Toast.makeText(this, R.string.empty_builder, Toast.LENGTH_LONG).show(); finish(); return;
        }
        b.liveWorkoutTitle.setText(draft.json.optString("title", "Workout"));
        // Every control gets a listener bound to this activity with its own index, which is how
        // the listener tells the actions apart.
        b.liveClose.setOnClickListener(new LiveWorkoutClickListener(this, 0));
        b.completeSetButton.setOnClickListener(new LiveWorkoutClickListener(this, 1));
        b.skipRestButton.setOnClickListener(new LiveWorkoutClickListener(this, 2));
        b.addRestButton.setOnClickListener(new LiveWorkoutClickListener(this, 3));
        b.finishButton.setOnClickListener(new LiveWorkoutClickListener(this, 4));
        // Back presses go through an enabled BackPressCallback rather than the default finish.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, true, 4));
        long now = System.currentTimeMillis();
        // A missing runtime object defaults to the EXERCISE phase with both end times at 0.
        resting = "REST".equals(draft.getRuntime().optString("phase", "EXERCISE")); restEnd = draft.getRuntime().optLong("restEndsAt", 0L); setEnd = draft.getRuntime().optLong("timedSetEndsAt", 0L);
        b.repsInput.setText(draft.getRuntime().optString("repsInput", ""));
        String weight = draft.getRuntime().optString("weightInput", "");
        // An empty weight field is prefilled from the plan, e.g. targetWeightKg 42.5 gives "42.5";
        // an explicit JSON null leaves it empty.
        if (weight.isEmpty() && !currentExercise().isNull("targetWeightKg")) weight = String.valueOf(currentExercise().optDouble("targetWeightKg"));
        b.weightInput.setText(weight);
        // A rest that already ran out while the screen was away is dropped.
        if (resting && ViewFactory.secondsUntil(restEnd, now) == 0) { resting = false; restEnd = 0; }
        // A rest outranks a timed set, so a restored rest clears setEnd; the runtime object is
        // then saved so the normalised state is stored at once.
        if (resting) setEnd = 0; saveRuntimeState();
        NourishApi.getInstance(this).getRequest(new MultiCallback(this, 15), "/api/training/workouts");
        JSONObject stage = draft.json.optJSONObject("stageFlow");
        // Stage texts are (re)loaded when missing or stored for another language.
        if (stage != null && (!draft.json.has("stages") || !getResources().getConfiguration().getLocales().get(0).getLanguage().equals(draft.json.optJSONObject("stages").optString("language")))) {
            // Joins every exercise id with commas, e.g. ids 4 and 9 give "exerciseIds=4,9".
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < draft.getExercises().length(); i++) { if (i > 0) ids.append(','); ids.append(draft.getExercises().optJSONObject(i).optLong("exerciseId")); }
            String owner = NourishApi.getInstance(this).getHashedToken();
            // The stage request carries the owner's hashed token and the stageFlow object it
            // belongs to.
            NourishApi.getInstance(this).getRequest(new ApiRequest(this, owner, stage, 16) ,  "/api/training/stages?exerciseIds=" + ids);
        }
        // The first render happens before the refresh task is posted, so the task always finds the
        // views filled.
        refreshUi(); h.post(refresh);
    }

    /**
     * Skips saving when leaving, so a discarded or finished draft is not written back.
     */
    @Override public final void onPause() { super.onPause(); if (draft != null && !leaving) saveRuntimeState(); }

    /**
     * The bundle receives the whole draft JSON, including the runtime object just refreshed.
     */
    @Override public final void onSaveInstanceState(Bundle s) { super.onSaveInstanceState(s); if (draft != null) { saveRuntimeState(); s.putString("draft", draft.json.toString()); } }

    /**
     * Dismissing the dialog before destruction keeps it from outliving its window; the refresh
     * task is removed so it stops touching the views.
     */
    @Override public final void onDestroy() { if (dialog != null) dialog.dismiss(); super.onDestroy(); h.removeCallbacks(refresh); }

    public final JSONObject currentExercise() {
        // Clamps the pointer to the last exercise, e.g. 3 exercises with the pointer at 3 gives
        // index 2, which can happen after a straight workout steps past its final exercise.
        JSONArray e = draft.getExercises(); return e.optJSONObject(Math.min(draft.getCurrentExercise(), e.length() - 1));
    }

    /**
     * Timed exercises take two taps: the first starts the countdown and returns, and the second
     * records the set; other exercises record on the first tap after validation.
     */
    public final void completeSet() {
        JSONObject ex = currentExercise();
        // An exercise counts as timed when it tracks TIME or has any non-null durationSeconds.
        boolean timed = "TIME".equals(ex.optString("trackingType")) || !ex.isNull("durationSeconds");
        if (timed && setEnd == 0) {
            // Without durationSeconds the set lasts 30 s, so setEnd = now + 30000.
            long now = System.currentTimeMillis(); setEnd = now + ex.optInt("durationSeconds", 30) * 1000L;
            b.completeSetButton.setText(R.string.done_set); saveRuntimeState(); return;
        }
        setEnd = 0;
        try {
            JSONObject set = new JSONObject().put("doneAt", System.currentTimeMillis());
            if (timed) set.put("durationSeconds", ex.optInt("durationSeconds", 30));
            else if ("DISTANCE".equals(ex.optString("trackingType"))) {
                // Accepts a comma as the decimal mark, e.g. "1,5" becomes 1.5 metres. Anything
                // outside (0, 1000000] shows the field error and returns without recording.
                double d = 0; try { d = Double.parseDouble(String.valueOf(b.repsInput.getText()).trim().replace(',', '.')); } catch (Exception ignored) { }
                if (d <= 0 || d > 1_000_000) { b.repsField.setError(getString(R.string.calendar_distance)); b.repsInput.requestFocus(); return; }
                b.repsField.setError(null); set.put("distanceMeters", d);
            } else {
                // Reps must be a whole number from 1 to 1000; text that cannot be parsed becomes 0
                // and is rejected.
                int reps = 0; try { reps = Integer.parseInt(String.valueOf(b.repsInput.getText()).trim()); } catch (Exception ignored) { }
                if (reps < 1 || reps > 1000) { b.repsField.setError(getString(R.string.how_many_reps)); b.repsInput.requestFocus(); return; }
                b.repsField.setError(null); set.put("reps", reps);
                double weight = 0; try { weight = Double.parseDouble(String.valueOf(b.weightInput.getText()).trim().replace(',', '.')); } catch (Exception ignored) { }
                // Weight is stored only when positive and the exercise tracks REPS_WEIGHT.
                if (weight > 0 && "REPS_WEIGHT".equals(ex.optString("trackingType"))) set.put("weightKg", weight);
            }
            // Creates the "completed" array on the first set, then appends the new set to it.
            JSONArray done = ex.optJSONArray("completed"); if (done == null) { done = new JSONArray(); ex.put("completed", done); } done.put(set);
        } catch (Exception ignored) { }
        // Timed sets keep the typed text; the set is saved before the next exercise is chosen, so
        // a crash after this point cannot lose it.
        if (!timed) b.repsInput.setText(""); saveRuntimeState(); TransitionManager.beginDelayedTransition(b.getRoot());
        // Once every exercise is done, refreshUi takes over the cooldown or save state and no rest
        // is started.
        if (draft.isAllDone()) { refreshUi(); return; }
        int restSeconds;
        if (draft.isCircuit() && draft.hasRepTargets()) {
            // Move on to the next unfinished exercise; wrapping around ends a round.
            int start = draft.getCurrentExercise();
            for (int n = 1; n <= draft.getExercises().length(); n++) {
                // Checks the following exercises in ring order, e.g. 3 exercises starting at 2
                // checks 0, 1, then 2. A pointer that ends at or below its start has wrapped,
                // which ends a round and triggers the round rest.
                int next = (start + n) % draft.getExercises().length();
                if (!draft.isExerciseDone(draft.getExercises().optJSONObject(next))) { draft.setCurrentExercise(next); break; }
            }
            restSeconds = draft.getCurrentExercise() <= start ? draft.json.optInt("roundRestSeconds", 0) : 0;
        } else if (draft.isCircuit()) {
            JSONArray ex2 = draft.getExercises();
            // A round is complete when every exercise has the same number of completed sets as the
            // first, e.g. 2,2,2 rests and 2,1,1 does not.
            int round = completedSetCount(ex2.optJSONObject(0));
            boolean roundComplete = true;
            for (int i = 1; i < ex2.length(); i++) {
                if (completedSetCount(ex2.optJSONObject(i)) != round) { roundComplete = false; break; }
            }
            restSeconds = roundComplete ? draft.json.optInt("roundRestSeconds", 0) : 0; advanceToNextExercise();
        } else {
            // Straight workouts rest after every set (60 s by default) and move the pointer on
            // only after the exercise's last set.
            restSeconds = ex.optInt("restSeconds", 60); if (draft.isExerciseDone(ex)) draft.setCurrentExercise(draft.getCurrentExercise() + 1);
        }
        if (restSeconds > 0) {
            // advanceToNextExercise runs before the rest card is filled, so the card names the
            // exercise that comes after the rest.
            resting = true; long now = System.currentTimeMillis(); restEnd = now + restSeconds * 1000L; advanceToNextExercise();
            JSONObject next = currentExercise(); String s = next.optString("name");
            b.restNext.setText(draft.isCircuit() ? getString(R.string.rest_next_round, s) : s);
            // The rest timer starts at the full duration, e.g. 90 s, before any refresh counts it
            // down.
            b.restTimer.setText(AppUtils.formatDuration(restSeconds)); saveRuntimeState(); refreshUi();
        } else { saveRuntimeState(); refreshUi(); }
    }

    /**
     * The checks run in order: pending save, foreign draft (plain exit), no logged sets (confirm
     * dialog), then the cooldown step. When enterCooldown switches to cooldown, this call returns
     * and a later call performs the save.
     */
    public final void finishWorkout() {
        if (saving) return;
        if (!draft.isOwnedBy(NourishApi.getInstance(this).getHashedToken())) { leaving = true; finish(); return; }
        if (draft.completedSetCount() == 0) { confirmLeave(); return; }
        JSONObject flow = draft.json.optJSONObject("stageFlow");
        if (flow != null && "cooldown".equals(flow.optString("phase"))) {
            // When already in cooldown, the stage flow is marked complete before posting; a
            // failure there does not block the save.
            try { EdgeToEdgeHelper.completeStage(flow); } catch (Exception ignored) { }
        } else if (enterCooldown()) { refreshUi(); return; }
        // The button is disabled before the post, and it is re-enabled here only when postRequest
        // throws synchronously.
        saving = true; b.finishButton.setEnabled(false);
        try { NourishApi.getInstance(this).postRequest(draft.apiPath(), draft.toCompletionJson(), new TaggedHolder(this, 15)); }
        catch (Exception e) { saving = false; b.finishButton.setEnabled(true); Toast.makeText(this, R.string.workout_save_failed, Toast.LENGTH_LONG).show(); }
    }

    public final void confirmLeave() {
        // With no logged sets and no stage flow there is nothing to lose, so the stored draft is
        // cleared and the screen closes without asking.
        if (draft == null || (draft.completedSetCount() == 0 && !draft.json.has("stageFlow"))) {
            leaving = true;
            WorkoutDraft.clearDraft(this);
            finish();
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.leave_workout_title);
        builder.setMessage(R.string.leave_workout_message);
        // Cancel has no listener, so it only closes the dialog; discard and keep go to
        // WorkoutExitListener with different indexes.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.discard, new WorkoutExitListener(this, 0));
        builder.setPositiveButton(R.string.keep_workout, new WorkoutExitListener(this, 1));
        dialog = builder.show();
    }

    // Stores timers and typed input in the draft's "runtime" object and saves the draft.
    public final void saveRuntimeState() {
        // Nothing is written once leaving is set, which keeps a cleared draft cleared.
        if (draft == null || leaving) return;
        CharSequence reps = b == null ? "" : b.repsInput.getText(), weight = b == null ? "" : b.weightInput.getText();
        try {
            // Phase precedence is REST, then TIMED_SET, then EXERCISE, the same order that
            // onCreate reads back.
            String phase = resting ? "REST" : setEnd > 0L ? "TIMED_SET" : "EXERCISE";
            // Replaces the whole runtime object; negative end times are stored as 0.
            draft.json.put("runtime", new JSONObject().put("phase", phase).put("restEndsAt", Math.max(0L, restEnd))
                    .put("timedSetEndsAt", Math.max(0L, setEnd))
                    .put("repsInput", reps == null ? "" : reps.toString())
                    .put("weightInput", weight == null ? "" : weight.toString()));
        } catch (Exception ignored) { }
        // The draft is saved even when building the runtime object failed.
        draft.save(this);
    }

    /**
     * Picks where the pointer goes next. If every exercise is done, the pointer stays where it
     * was.
     */
    public final void advanceToNextExercise() {
        JSONArray ex = draft.getExercises();
        if (draft.isCircuit() && !draft.hasRepTargets()) {
            // In a circuit without rep targets, this picks the first exercise still below the
            // current round, capped at its own set count. For example, in round 2 an exercise
            // planned for 1 set with 1 done is skipped.
            int round = draft.nextSetNumber();
            for (int i = 0; i < ex.length(); i++) {
                JSONObject item = ex.optJSONObject(i);
                if (completedSetCount(item) < Math.min(round, item.optInt("sets", 1))) { draft.setCurrentExercise(i); return; }
            }
        }
        // Otherwise, picks the first unfinished exercise from the current one onward, then wraps
        // to search from the start.
        for (int i = draft.getCurrentExercise(); i < ex.length(); i++) if (!draft.isExerciseDone(ex.optJSONObject(i))) { draft.setCurrentExercise(i); return; }
        for (int i = 0; i < ex.length(); i++) if (!draft.isExerciseDone(ex.optJSONObject(i))) { draft.setCurrentExercise(i); return; }
    }

    public final boolean enterCooldown() {
        JSONObject s = draft.json.optJSONObject("stageFlow");
        // Switches to cooldown only when a stage flow exists, its texts are loaded, and cooldown
        // is neither finished nor already active.
        if (s == null || !draft.json.has("stages") || s.optBoolean("cooldownFinished") || "cooldown".equals(s.optString("phase"))) return false;
        // Clears all timers and resets the stage to step -1 with no end time or remaining seconds;
        // returning true tells callers to re-render instead of continuing.
        try { resting = false; restEnd = 0; setEnd = 0; s.put("phase", "cooldown").put("step", -1).put("endAt", 0).put("remaining", 0); saveRuntimeState(); return true; }
        catch (Exception ignored) { return false; }
    }

    public final void refreshUi() {
        JSONObject stage = draft.json.optJSONObject("stageFlow"); boolean stageful = EdgeToEdgeHelper.isStageActive(stage);
        b.optionalStageBox.setVisibility(stageful ? View.VISIBLE : View.GONE); b.queueList.setVisibility(stageful ? View.GONE : View.VISIBLE);
        b.queueTitle.setVisibility(stageful ? View.GONE : View.VISIBLE); b.queueHint.setVisibility(stageful ? View.GONE : View.VISIBLE);
        // An active stage replaces the queue and the exercise views entirely.
        if (stageful) { renderOptionalStage(stage); return; }
        if (draft.isAllDone()) {
            // When cooldown starts here, the recursive call renders the new stage state instead of
            // the save screen.
            if (enterCooldown()) { refreshUi(); return; }
            // All sets are done: both cards are hidden, progress shows 100 and the finish button
            // becomes the save action.
            resting = false; restEnd = 0; setEnd = 0; b.exerciseCard.setVisibility(View.GONE); b.restCard.setVisibility(View.GONE);
            b.liveProgress.setProgress(100, true); b.finishButton.setText(R.string.save_workout); saveRuntimeState(); return;
        }
        b.restCard.setVisibility(resting ? View.VISIBLE : View.GONE); b.exerciseCard.setVisibility(resting ? View.GONE : View.VISIBLE);
        if (resting) {
            JSONObject next = currentExercise(); String name = next.optString("name");
            b.restNext.setText(draft.isCircuit() ? getString(R.string.rest_next_round, name) : name);
            renderQueue(); return;
        }
        // A finished current exercise is skipped before rendering, so the card never shows an
        // exercise with no sets left.
        JSONObject ex = currentExercise(); if (ex != null && draft.isExerciseDone(ex)) advanceToNextExercise();
        ex = currentExercise();
        // Compares against the previous render to decide whether to animate and refocus at the
        // end.
        boolean exerciseChanged = lastExercise >= 0 && draft.getCurrentExercise() != lastExercise;
        lastExercise = draft.getCurrentExercise();
        int done = completedSetCount(ex), total = ex.optInt("sets", 3);
        boolean timed = "TIME".equals(ex.optString("trackingType")) || !ex.isNull("durationSeconds");
        // Label precedence is rep goal, then circuit round out of the first exercise's set count,
        // then "set n of total" capped at the total, e.g. 3 done of 3 shows 3 of 3.
        b.liveSetLabel.setText(ex.optInt("targetTotalReps", 0) > 0 ? getString(R.string.rep_goal_progress, draft.totalReps(ex), ex.optInt("targetTotalReps"))
                : draft.isCircuit() ? getString(R.string.round_of, draft.nextSetNumber(), draft.getExercises() == null || draft.getExercises().length() == 0 ? 1 : draft.getExercises().optJSONObject(0).optInt("sets", 1))
                : getString(R.string.set_of, Math.min(done + 1, total), total));
        b.liveExerciseName.setText(ex.optString("name"));
        b.liveTargetLabel.setText(getString(R.string.live_target_rest, describeTarget(ex), draft.isCircuit() ? (draft.json.optInt("roundRestSeconds", 0) > 0 ? getString(R.string.rest_after_round, draft.json.optInt("roundRestSeconds")) : getString(R.string.circuit_hint)) : ex.optInt("restSeconds", 60) > 0 ? getString(R.string.plan_rest, ex.optInt("restSeconds", 60)) : getString(R.string.plan_no_rest)));
        JSONObject prev = previous.optJSONObject(String.valueOf(ex.optLong("exerciseId"))); JSONArray sets = prev == null ? null : prev.optJSONArray("sets"); b.livePreviousSets.removeAllViews();
        if (sets == null || sets.length() == 0) b.livePreviousLabel.setText(R.string.no_previous);
        else {
            // Shows the previous result for the same set position, clamped to the last one, e.g. 4
            // done with 3 previous sets shows index 2.
            JSONObject slot = sets.optJSONObject(Math.min(done, sets.length() - 1));
            String when = AppUtils.formatRelativeDate(this, prev.optString("completedAt"));
            // The date is only shown when it has any non-whitespace character.
            boolean blank = true;
            for (int i = 0; i < when.length(); ) { int cp = when.codePointAt(i); if (!Character.isWhitespace(cp)) { blank = false; break; } i += Character.charCount(cp); }
            b.livePreviousLabel.setText(blank ? getString(R.string.previous_result, formatSetSummary(slot)) : getString(R.string.previous_result_when, when, formatSetSummary(slot)));
            for (int i = 0; i < sets.length(); i++) {
                // The chip at the index of the set about to be done is drawn in the brand style.
                boolean active = i == done;
                TextView chip = createLabel(12, formatSetSummary(sets.optJSONObject(i)));
                chip.setTypeface(chip.getTypeface(), Typeface.BOLD); chip.setTextColor(ContextCompat.getColor(this, active ? R.color.brand_dark : R.color.text_secondary));
                chip.setBackgroundResource(active ? R.drawable.bg_pill_brand : R.drawable.bg_pill);
                int padH=ViewFactory.dp(this,10),padV=ViewFactory.dp(this,5); chip.setPadding(padH,padV,padH,padV);
                // -2 is WRAP_CONTENT for both dimensions; every chip after the first gets a 6 dp
                // start gap.
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(-2,-2); if (i>0)params.leftMargin=ViewFactory.dp(this,6);
                b.livePreviousSets.addView(chip,params);
            }
        }
        b.inputRow.setVisibility(timed ? View.GONE : View.VISIBLE); b.timerValue.setVisibility(timed ? View.VISIBLE : View.GONE);
        // The timer text is reset to the full duration only when no set is running, so a countdown
        // in progress keeps its text.
        if (timed) { int sec = ex.optInt("durationSeconds", 30); if (setEnd == 0) b.timerValue.setText(AppUtils.formatDuration(sec)); b.completeSetButton.setText(setEnd == 0 ? R.string.start_set : R.string.done_set); }
        else {
            b.completeSetButton.setText(R.string.done_set);
            boolean distance = "DISTANCE".equals(ex.optString("trackingType")); b.repsField.setHint(getString(distance ? R.string.calendar_distance : R.string.how_many_reps));
            // NONE adds no flag, so reps accept whole numbers only while distance also accepts
            // decimals.
            b.repsInput.setInputType(InputType.TYPE_CLASS_NUMBER | (distance ? InputType.TYPE_NUMBER_FLAG_DECIMAL : NONE));
            b.weightField.setHint(getString(R.string.weight_optional)); b.weightField.setVisibility("REPS_WEIGHT".equals(ex.optString("trackingType")) ? View.VISIBLE : View.GONE);
        }
        b.setDots.removeAllViews();
        // One dot per planned set, e.g. 4 sets with 1 done draws done, active, pending, pending.
        for (int i = 0; i < total; i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewFactory.dp(this, 14), ViewFactory.dp(this, 14));
            params.setMarginEnd(ViewFactory.dp(this, 8)); dot.setLayoutParams(params);
            dot.setBackgroundResource(i < done ? R.drawable.bg_set_dot_done : i == done ? R.drawable.bg_set_dot_active : R.drawable.bg_set_dot);
            b.setDots.addView(dot);
        }
        // On an exercise change the layout is animated and a focus task is posted for after
        // layout.
        renderQueue(); b.liveProgress.setProgress(draft.progressPercent(), true); if(exerciseChanged){TransitionManager.beginDelayedTransition(b.getRoot());b.liveScroll.post(new LiveWorkoutFocusTask(this,1));}
    }

    /**
     * Duration wins over reps; a positive weight gives e.g. "60 kg × 8", and missing reps show a
     * dash.
     */
    public final String formatSetSummary(JSONObject s){ if(s==null)return""; if(!s.isNull("durationSeconds") && s.optInt("durationSeconds")>0) return AppUtils.formatDuration(s.optInt("durationSeconds")); String reps=s.isNull("reps") ? "—" : String.valueOf(s.optInt("reps")); if(!s.isNull("weightKg") && s.optDouble("weightKg")>0) return AppUtils.formatNumber(s.optDouble("weightKg"))+" "+getString(R.string.kg)+" × "+reps; return reps+" "+getString(R.string.reps_word); }
    /**
     * Until stage texts arrive, shows a loading label and a start button that uses the same
     * ActionTask as skip. Otherwise it builds the three-stage header, a title marked as an
     * accessibility heading and a hint. At step -1 it shows the phase's total time; for later
     * steps it shows "n / m" wrapped by a BidiFormatter for right-to-left locales, the step text
     * and the remaining time.
     */
    private void renderOptionalStage(JSONObject journey){b.liveProgress.setProgress(draft.progressPercent(),false);b.exerciseCard.setVisibility(View.GONE);b.restCard.setVisibility(View.GONE);b.optionalStageBox.removeAllViews();JSONObject stages=draft.json.optJSONObject("stages");ActionTask done=new ActionTask(25,this,journey);if(stages==null){b.optionalStageBox.addView(createLabel(24,getString(R.string.loading)));View start=ButtonFactory.createButton(this,getString(R.string.start_workout),done);start.setId(R.id.optionalStageSkip);b.optionalStageBox.addView(start);return;}JSONObject labels=stages.optJSONObject("labels"),phase=stages.optJSONObject(journey.optString("phase"));b.optionalStageBox.addView(createLabel(13,"1 · "+labels.optString("warmup")+"   /   2 · "+labels.optString("main")+"   /   3 · "+labels.optString("cooldown")));TextView title=createLabel(30,phase.optString("title"));ViewCompat.setAccessibilityHeading(title,true);b.optionalStageBox.addView(title);b.optionalStageBox.addView(createLabel(15,labels.optString("hint")));JSONArray steps=phase.optJSONArray("steps");int step=journey.optInt("step",-1);if(step<0)b.optionalStageBox.addView(createLabel(40,AppUtils.formatDuration(phase.optInt("seconds"))));else{Locale locale=getResources().getConfiguration().getLocales().get(0);BidiFormatter dir=BidiFormatter.getInstance(TextUtils.getLayoutDirectionFromLocale(locale)==View.LAYOUT_DIRECTION_RTL);b.optionalStageBox.addView(createLabel(14,dir.unicodeWrap(step+1+" / "+steps.length())));b.optionalStageBox.addView(createLabel(20,steps.optJSONObject(step).optString("text")));TextView timer=createLabel(48,AppUtils.formatDuration(EdgeToEdgeHelper.stageRemainingSeconds(journey,System.currentTimeMillis())));timer.setId(R.id.optionalStageTimer);b.optionalStageBox.addView(timer);}
    // The primary label is pause while endAt is set, start before the first step, and resume
    // otherwise. It is hidden once a stopped step has no seconds left. On the last step the next
    // button reads toMain in warmup and save elsewhere. The movements button appears only before
    // the first step.
    View primary=ButtonFactory.createButton(this,labels.optString(journey.optLong("endAt")>0?"pause":step<0?"start":"resume"),new WorkoutTimerTask(this,journey,phase,0));primary.setId(R.id.optionalStageStart);if(step>=0&&journey.optLong("endAt")==0&&EdgeToEdgeHelper.stageRemainingSeconds(journey,System.currentTimeMillis())==0)primary.setVisibility(View.GONE);primary.setEnabled(step<0||journey.optLong("endAt")>0||EdgeToEdgeHelper.stageRemainingSeconds(journey,System.currentTimeMillis())>0);b.optionalStageBox.addView(primary);if(step>=0){View next=ButtonFactory.createButton(this,labels.optString(step==steps.length()-1?"warmup".equals(journey.optString("phase"))?"toMain":"save":"next"),new WorkoutTimerTask(this,journey,phase,1));next.setId(R.id.optionalStageNext);b.optionalStageBox.addView(next);}View skip=ButtonFactory.createButton(this,labels.optString("skip"),done);skip.setId(R.id.optionalStageSkip);b.optionalStageBox.addView(skip);if(step<0){View details=ButtonFactory.createButton(this,getString(R.string.workout_stage_movements),new ScreenTask(this,steps,phase,9));details.setId(R.id.optionalStageDetails);b.optionalStageBox.addView(details);}b.optionalStageBox.addView(createLabel(14,labels.optString("summary")));b.optionalStageBox.post(new LiveWorkoutFocusTask(this,0));}
    /**
     * Vertical padding is 12 raw pixels, not dp.
     */
    public final TextView createLabel(int sp,String text){TextView v=new TextView(this);v.setText(text);v.setTextSize(sp);v.setTextColor(getColor(R.color.text_primary));v.setPadding(0,12,0,12);return v;}
    /**
     * Returns 0 when the exercise has no "completed" array yet.
     */
    public static int completedSetCount(JSONObject exercise){ JSONArray a=exercise.optJSONArray("completed"); return a==null?0:a.length(); }
    /**
     * Precedence is total-rep goal, then timed, then distance with a target, then the bare set
     * count when repsMin is null. Otherwise it shows a rep range, e.g. 3 sets with repsMin 8 and
     * repsMax 12 gives "8–12", and the plural is chosen from 12.
     */
    public final String describeTarget(JSONObject ex){ if(ex.optInt("targetTotalReps",0)>0){return getString(R.string.rep_goal_total,ex.optInt("targetTotalReps"));}int sets=ex.optInt("sets",3);String setsText=draft.isCircuit()?getResources().getQuantityString(R.plurals.rounds_count,sets,sets):getResources().getQuantityString(R.plurals.sets_count,sets,sets); if(!ex.isNull("durationSeconds")||"TIME".equals(ex.optString("trackingType"))) return getString(R.string.plan_sets_seconds,setsText,getResources().getQuantityString(R.plurals.seconds_count,ex.optInt("durationSeconds",30),ex.optInt("durationSeconds",30))); if("DISTANCE".equals(ex.optString("trackingType"))&&!ex.isNull("targetDistanceMeters")) return setsText+" × "+AppUtils.formatNumber(ex.optDouble("targetDistanceMeters"))+" "+getString(R.string.calendar_meters); if(ex.isNull("repsMin")) return setsText; String min=ex.isNull("repsMin")?"8":String.valueOf(ex.optInt("repsMin")); String max=!ex.isNull("repsMax")&&ex.optInt("repsMax")!=ex.optInt("repsMin")?min+"–"+ex.optInt("repsMax"):min; int count=ex.isNull("repsMax")?ex.optInt("repsMin",10):ex.optInt("repsMax",10); return getString(R.string.plan_sets_reps,setsText,getResources().getQuantityString(R.plurals.reps_count,count,max)); }
    /**
     * A row counts as complete once done reaches at least one or its planned sets. Complete rows
     * are dimmed and not clickable, and every other row gets an ActionClickListener carrying its
     * index.
     */
    public final void renderQueue(){b.queueList.removeAllViews(); JSONArray list=draft.getExercises(); for(int i=NONE;i<list.length();i++){JSONObject ex=list.optJSONObject(i); int done=completedSetCount(ex),sets=Math.max(1,ex.optInt("sets",3)); boolean complete=done>=sets,current=i==draft.getCurrentExercise(); String status=getString(complete?R.string.exercise_complete_status:current?R.string.exercise_current_status:R.string.exercise_choose_status,done,sets); MaterialCardView row=ViewFactory.createQueueCard(this,ex.optString("name"),describeTarget(ex),status);row.setAlpha(complete?0.58f:1f);row.setClickable(!complete);row.setFocusable(!complete); if(!complete)row.setOnClickListener(new ActionClickListener(this,i,1)); b.queueList.addView(row);} }
}
