/*
 * Builds a form for adding or moving a training calendar entry and keeps every edited value in the
 * JSON object `draft`. onCreate either restores `draft` from saved state, dropping it if its owner
 * differs from the current hashed token, or seeds it from the "entry" intent extra. It then draws
 * the screen and sends GET requests for the exercise catalog and the programs. renderEditor
 * rebuilds the whole view tree from `draft`, so state changes such as switchKind and addExercise
 * edit `draft` first and then re-render. renderExercises and renderExercisePicker redraw only
 * their own containers, and `draft` is written to the saved-state bundle under "model".
 */
package com.talrino.nourish.training;

import androidx.activity.EdgeToEdge;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import actions.WorkoutRemoveAction;

import api.NourishApi;

import app.callbacks.EdgeToEdgeHelper;
import app.callbacks.MultiCallback;

import app.chart.BaseActivity;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;

import app.dispatch.ActionTask;

import app.health.EntryFactory;

import app.internal.CallbackDispatcher;

import app.listeners.RunnableClickListener;
import app.listeners.SwitchConsumer;
import app.listeners.SwitchTextWatcher;

import app.training.ActionClickListener;
import app.training.CalendarSelectionConsumer;
import app.training.CalendarWorkoutAction;
import app.training.ExerciseSwapRunnable;
import app.training.OptionSelectConsumer;
import app.training.RepGoalTextSync;
import app.training.SpinnerSelectionListener;
import app.training.ToggleCheckedListener;
import app.training.WorkoutFieldConsumer;
import app.training.WorkoutRowAction;

import app.views.ViewFactory;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarWorkoutActivity extends BaseActivity {
    public static final int MODE = 0, defaultValue = 0;
    /**
     * `entry` is the calendar entry parsed from the intent extra and is null when adding, which
     * switches the header text and hides the repeat options. `draft` holds all edited values and
     * survives recreation through onSaveInstanceState.
     */
    public JSONObject entry, draft;
    /**
     * Hashed token captured in onCreate; isScreenActive compares it with the current token, so
     * rendering stops once the signed-in identity changes.
     */
    public String owner;
    public LinearLayout rootLayout, contentLayout, exercisesLayout, pickerLayout;
    public TextView errorView;
    public MaterialButton saveButton;
    /**
     * Raw lists of JSONObject, cast at iteration. `exerciseCatalog` feeds the picker search, and
     * `programs` is filtered by "origin" in saved mode.
     */
    public List exerciseCatalog = new ArrayList(), programs = new ArrayList();
    /**
     * A workout spinner appears only when this holds more than one template; switchKind clears it
     * when moving to "saved".
     */
    public List workoutTemplates = new ArrayList();
    /**
     * Maps a "repGoalGroup" value to the total-reps fields drawn for it. It is cleared at the
     * start of renderExercises and refilled by addNumberField, so it only holds fields of the
     * latest render.
     */
    public final HashMap repGoalGroups = new HashMap();
    public String searchQuery = "";
    /**
     * `pickerLimit` caps how many matching exercises get a button; switchKind increments
     * `revision` on every kind change.
     */
    public int pickerLimit = 15, revision;
    /**
     * `saving` and `loading` disable the save button when the editor is drawn.
     */
    public boolean saving, loading, submitted;

    /**
     * A null array gives an empty list, and elements that are not objects are skipped: [{...}, 5,
     * null] yields one element. The returned objects are the ones held in the array, so editing
     * them edits the source JSON.
     */
    public static ArrayList<JSONObject> toObjectList(JSONArray array) {
        ArrayList result = new ArrayList();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) result.add(object);
        }
        return result;
    }

    /**
     * Stores JSONObject.NULL instead of Java null so the key stays present; org.json's put with a
     * null value removes the key. isNull checks elsewhere rely on the key existing. JSONException
     * is rethrown unchecked so callers need no try block.
     */
    public static void putOrNull(JSONObject object, String key, Object value) {
        try {
            object.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * False when the key is absent or JSON null. A non-numeric value reads as -1, so it fails any
     * range whose minimum is above -1: with range 1..10, "abc" gives -1 and returns false.
     */
    public static boolean isNumberInRange(JSONObject object, String key, double minimum, double maximum) {
        return !object.isNull(key) && object.optDouble(key, -1) >= minimum &&
                object.optDouble(key, -1) <= maximum;
    }

    /**
     * Shows an empty field for a null value, caps input at 12 characters and passes the object,
     * key and decimal flag to RepGoalTextSync. `context` (an exercise name plus ": ") prefixes the
     * content description so screen readers can tell apart the repeated fields of each exercise
     * row.
     */
    public final EditText addNumberField(LinearLayout parent, int label, JSONObject object, String key,
            boolean decimal, String context) {
        EditText field = addTextField(parent, label, object.isNull(key) ? ""
                : object.optString(key), 12, new RepGoalTextSync(this, object, key, decimal));
        // The decimal flag is added only for decimal fields; without the signed flag the number
        // keyboard offers no minus sign.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | (decimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
        field.setContentDescription(context + getString(label));
        // Only total-reps fields whose item has a non-null group are collected, grouped by that
        // group's string value.
        if (key.equals("targetTotalReps") && !object.isNull("repGoalGroup"))
            ((List) repGoalGroups.computeIfAbsent(object.optString("repGoalGroup"),
                    new EntryFactory(2))).add(field);
        return field;
    }

    /**
     * Returns at once if the activity is finishing, destroyed or the owner changed. Otherwise
     * setContentView replaces the previous tree, so each call starts from scratch and reassigns
     * rootLayout, contentLayout and errorView. exercisesLayout and pickerLayout are reassigned
     * only when their sections are drawn.
     */
    public final void renderEditor() {
        if (!isScreenActive()) return;
        rootLayout = newColumn();
        EdgeToEdgeHelper.applyInsets(rootLayout);
        setContentView(rootLayout);
        LinearLayout bar = new LinearLayout(this);
        bar.setPadding(ViewFactory.dp(this, 16), ViewFactory.dp(this, 8), ViewFactory.dp(this, 16), 0);
        // Width 0 with weight 1 lets the heading fill the bar, while the close button keeps its
        // wrapped width (-2 is WRAP_CONTENT).
        bar.addView(ViewFactory.createText(this, getString(entry == null ? R.string.calendar_add
                : R.string.calendar_move), 20, R.color.text_primary, true),
                new LinearLayout.LayoutParams(0, -2, 1));
        addButton(bar, getString(R.string.calendar_close),
                new CalendarWorkoutAction(this, 0)).setLayoutParams(
                new LinearLayout.LayoutParams(-2, -2));
        rootLayout.addView(bar);
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        contentLayout = newColumn();
        int padding = ViewFactory.dp(this, 18);
        contentLayout.setPadding(padding, padding, padding, padding);
        scroll.addView(contentLayout);
        // Height 0 with weight 1 gives the scroll view all space between the top bar and the save
        // button added at the end.
        rootLayout.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout kindLayout = new LinearLayout(this);
        String kind = draft.optString("kind");
        int[] labels = { R.string.calendar_compose, R.string.calendar_saved,
                R.string.calendar_rest };
        String[] keys = { "compose", "saved", "rest" };
        // Three kind buttons; the one matching `kind` is marked selected with a 3dp stroke instead
        // of 1dp. The "note" kind has no button here and is reached through the separate note-only
        // button.
        for (int index = 0; index < 3; index++) {
            String key = keys[index];
            MaterialButton button = addButton(kindLayout, getString(labels[index]),
                    new ActionTask(22, this, key));
            button.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
            button.setStrokeWidth(ViewFactory.dp(this, kind.equals(key) ? 3 : 1));
            button.setSelected(kind.equals(key));
        }
        contentLayout.addView(kindLayout);
        addButton(contentLayout, getString(R.string.calendar_note_only),
                new CalendarWorkoutAction(this, 2));
        // The date must be ISO yyyy-MM-dd, otherwise parse throws out of renderEditor.
        LocalDate date = LocalDate.parse(draft.optString("date"));
        addButton(contentLayout, getString(R.string.calendar_date) + ": " + date,
                new ActionTask(23, this, date));
        // Repeat scheduling is offered only when adding a new entry, never when moving one.
        if (entry == null) {
            addCheckBox(contentLayout, R.string.calendar_repeat_schedule,
                    draft.optBoolean("repeat"), new WorkoutFieldConsumer(this, 1));
            if (draft.optBoolean("repeat")) {
                addHint(contentLayout, R.string.calendar_repeat_hint);
                addLabel(contentLayout, R.string.calendar_weekdays);
                GridLayout weekdays = new GridLayout(this);
                // Seven day buttons in four columns give one row of four and one row of three. day
                // runs 1 to 7, the same numbering as DayOfWeek.getValue, which onCreate stores in
                // "weekdays".
                weekdays.setColumnCount(4);
                for (int day = 1; day <= 7; day++) {
                    MaterialButton button = new MaterialButton(this, null,
                            R.attr.materialButtonOutlinedStyle);
                    // A known Monday, shifted to get localized weekday labels
                    button.setText(LocalDate.of(2026, 10, 19).plusDays(day - 1)
                            .format(DateTimeFormatter.ofPattern("EE", Locale.getDefault())));
                    button.setMinWidth(0);
                    button.setMinimumWidth(0);
                    button.setTextSize(13);
                    button.setStrokeWidth(ViewFactory.dp(this, isWeekdaySelected(day) ? 3 : 1));
                    button.setSelected(isWeekdaySelected(day));
                    button.setOnClickListener(new ActionClickListener(this, day, 0));
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    // Width 0 with column weight 1 spreads the buttons evenly across each row.
                    layoutParams.width = 0;
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
                    weekdays.addView(button, layoutParams);
                }
                contentLayout.addView(weekdays);
                addNumberField(contentLayout, R.string.calendar_weeks, draft, "weeks",
                        false, "");
            }
        }
        if (kind.equals("saved")) {
            // mode is 1 for source "mine" and 0 otherwise. The spinner lists mine first, so its
            // index is mode ^ 1: "mine" gives 1^1 = 0 and anything else gives 0^1 = 1.
            int mode = "mine".equals(draft.optString("source")) ? 1 : 0;
            addSpinner(contentLayout, R.string.calendar_source,
                    List.of(getString(R.string.calendar_mine),
                            getString(R.string.calendar_programs)), mode ^ 1,
                    new CalendarSelectionConsumer(this, 1));
            ArrayList filtered = new ArrayList();
            for (JSONObject program : (List<JSONObject>) programs)
                if (mode == ("CUSTOM".equals(program.optString("origin")) ? 1 : 0)) filtered.add(program);
            if (filtered.isEmpty()) {
                addHint(contentLayout, R.string.calendar_saved_empty);
                addButton(contentLayout, getString(R.string.calendar_compose),
                        new CalendarWorkoutAction(this, 5));
            } else {
                ArrayList programLabels = new ArrayList();
                // Index 0 is a placeholder prompt, so each program sits one position after its
                // index in `filtered`. `selected` stays 0 when programId is absent (-1) or not in
                // the filtered list.
                programLabels.add(getString(mode != 0 ? R.string.calendar_choose_workout
                        : R.string.calendar_choose_program));
                int selected = 0;
                long selectedProgram = draft.optLong("programId", -1);
                for (JSONObject program : (List<JSONObject>) filtered) {
                    programLabels.add(program.optString("title"));
                    // size() - 1 is the index of the label just added: the third filtered program
                    // sits at index 3.
                    if (program.optLong("id") == selectedProgram) selected = programLabels.size() - 1;
                }
                addSpinner(contentLayout, mode != 0 ? R.string.calendar_saved_workout
                        : R.string.calendar_program, programLabels, selected,
                        new OptionSelectConsumer(1, this, filtered));
                // Needs at least two templates; with one or none no workout spinner is drawn. As
                // with programs, a placeholder occupies index 0.
                if (workoutTemplates.size() > 1) {
                    ArrayList workoutLabels = new ArrayList();
                    workoutLabels.add(getString(R.string.calendar_choose_workout));
                    int chosen = 0;
                    long templateId = draft.optLong("templateId", -1);
                    for (JSONObject workout : (List<JSONObject>) workoutTemplates) {
                        workoutLabels.add(workout.optString("title"));
                        if (workout.optLong("id") == templateId) chosen = workoutLabels.size() - 1;
                    }
                    addSpinner(contentLayout, R.string.calendar_workout, workoutLabels, chosen,
                            new CalendarSelectionConsumer(this, 2));
                }
                addHint(contentLayout, R.string.calendar_saved_hint);
            }
        }
        EditText title = addTextField(contentLayout, R.string.calendar_title,
                draft.optString("title"), 160, new WorkoutFieldConsumer(this, 2));
        // The title hint reads as the rest label for rest days and as the new-title prompt
        // otherwise.
        title.setHint(getString(kind.equals("rest") ? R.string.calendar_rest
                : R.string.calendar_new_title));
        // "note" is set by onCreate for an existing entry without a plan.
        if (kind.equals("note")) addHint(contentLayout, R.string.calendar_note_hint);
        // The exercise plan, picker, options and template checkbox exist only for the compose and
        // saved kinds.
        if (kind.equals("compose") || kind.equals("saved")) {
            addLabel(contentLayout, R.string.calendar_plan);
            exercisesLayout = newColumn();
            contentLayout.addView(exercisesLayout);
            renderExercises();
            addButton(contentLayout, "+ " + getString(R.string.calendar_add_exercise),
                    new CalendarWorkoutAction(this, 3));
            // The picker opens while "picker" is true; addExercise and switchKind both reset it to
            // false.
            if (draft.optBoolean("picker")) {
                addTextField(contentLayout, R.string.calendar_search, searchQuery, 140,
                        new WorkoutFieldConsumer(this, 5));
                pickerLayout = newColumn();
                contentLayout.addView(pickerLayout);
                renderExercisePicker();
                addButton(contentLayout, getString(R.string.calendar_own_exercise),
                        new CalendarWorkoutAction(this, 6));
                if (draft.optBoolean("ownPicker")) {
                    addTextField(contentLayout, R.string.calendar_exercise_name,
                            draft.optString("ownName"), 140, new WorkoutFieldConsumer(this, 6));
                    // The order of these tracking types matches the spinner labels below, so
                    // "ownType" works as an index into both.
                    String[] tracking={"REPS", "REPS_WEIGHT", "TIME", "DISTANCE"};
                    addSpinner(contentLayout, R.string.calendar_tracking,
                            List.of(getString(R.string.calendar_repetitions),
                                    getString(R.string.calendar_reps_weight),
                                    getString(R.string.calendar_time),
                                    getString(R.string.calendar_distance)),
                            draft.optInt("ownType"),
                            new CalendarSelectionConsumer(this, 3));
                    addButton(contentLayout, getString(R.string.calendar_save_exercise),
                            new ActionTask(24, this, tracking));
                }
            }
            addButton(contentLayout, getString(R.string.calendar_options),
                    new CalendarWorkoutAction(this, 4));
            // The circuit checkbox is shown only while options are expanded, and the round-rest
            // field only while circuit is checked.
            if (draft.optBoolean("options")) {
                addCheckBox(contentLayout, R.string.calendar_circuit,
                        draft.optBoolean("circuit"), new WorkoutFieldConsumer(this, 3));
                if (draft.optBoolean("circuit"))
                    addNumberField(contentLayout, R.string.calendar_round_rest, draft,
                            "roundRestSeconds", false, "");
            }
            addCheckBox(contentLayout, R.string.calendar_save_template,
                    draft.optBoolean("saveAsTemplate"), new WorkoutFieldConsumer(this, 4));
        }
        addTextField(contentLayout, R.string.calendar_notes, draft.optString("notes"), 2000,
                new WorkoutFieldConsumer(this, 0));
        // The scope choice appears only for an existing entry that belongs to a series; index 1
        // means this and future occurrences.
        if (entry != null && !entry.isNull("seriesId")) {
            addSpinner(contentLayout, R.string.calendar_scope,
                    List.of(getString(R.string.calendar_one),
                            getString(R.string.calendar_future)),
                    draft.optBoolean("future") ? 1 : 0,
                    new CalendarSelectionConsumer(this, 0));
            addHint(contentLayout, R.string.calendar_future_hint);
        }
        // The error view is recreated on each render, so any message set before a re-render is
        // lost.
        errorView = ViewFactory.createText(this, "", 14, R.color.danger, false);
        contentLayout.addView(errorView);
        if (loading) addHint(contentLayout, R.string.calendar_loading);
        // Added to rootLayout after the scroll view, so the save button stays below the scrolling
        // content. It is disabled while saving or loading.
        saveButton = addButton(rootLayout, getString(R.string.calendar_save),
                new CalendarWorkoutAction(this, 1));
        saveButton.setEnabled(!saving && !loading);
    }

    /**
     * Redraws only the picker list and returns if no picker container was created. An exercise
     * matches when every whitespace-separated term is a substring of its lowercased name plus
     * tags. count covers all matches, but only the first pickerLimit get buttons; with 20 matches
     * and a limit of 15, 15 buttons are drawn plus a "more" button.
     */
    public final void renderExercisePicker() {
        ViewGroup group = pickerLayout;
        if (group == null) return;
        group.removeAllViews();
        // Locale.ROOT keeps case mapping independent of the device language. trim prevents an
        // empty leading term, and an empty query splits into one empty term that every text
        // contains, so all exercises match.
        String[] terms = searchQuery.toLowerCase(Locale.ROOT).trim().split("\\s+");
        int count = 0;
        for (JSONObject exercise : (List<JSONObject>) exerciseCatalog) {
            String searchText = (exercise.optString("name") + " " + exercise.optString("tags"))
                    .toLowerCase(Locale.ROOT);
            boolean matches;
            {
                boolean found = true;
                // Any missing term makes the exercise fail, so the terms combine with AND.
                for (String term : terms) if (!searchText.contains(term)) found = false;
                matches = found;
            }
            if (!matches) continue;
            // count keeps rising past the limit so the check below can tell whether more matches
            // exist.
            if (++count <= pickerLimit)
                addButton(pickerLayout, exercise.optString("name"),
                        new WorkoutRowAction(this, exercise, 1));
        }
        if (count == 0) addHint(pickerLayout, R.string.calendar_exercise_empty);
        if (count > pickerLimit)
            addButton(pickerLayout, getString(R.string.calendar_more),
                    new CalendarWorkoutAction(this, 7));
    }

    /**
     * Clears repGoalGroups before rebuilding because addNumberField adds to it for every
     * total-reps field drawn. Items without an "exercise" object are skipped, but the numbering
     * still uses the list index, so a skipped item leaves a gap.
     */
    public final void renderExercises() {
        ViewGroup group = exercisesLayout;
        if (group == null) return;
        group.removeAllViews();
        repGoalGroups.clear();
        ArrayList exercises = toObjectList(getExercises());
        for (int i = 0; i < exercises.size(); i++) {
            JSONObject item = (JSONObject) exercises.get(i);
            JSONObject exercise = item.optJSONObject("exercise");
            if (exercise == null) continue;
            String name = exercise.optString("name");
            String context = name + ": ";
            String tracking = exercise.optString("trackingType");
            LinearLayout block = newColumn();
            int padding = ViewFactory.dp(this, 8);
            block.setPadding(0, padding, 0, padding);
            block.addView(ViewFactory.createText(this, i + 1 + ". " + name, 17,
                    R.color.text_primary, true));
            LinearLayout headerActions = new LinearLayout(this);
            // Up and down buttons per row. The first row's up button and the last row's down
            // button are disabled because the neighbour index falls outside the list.
            for (int direction:new int[] { -1, 1 }) {
                MaterialButton button = addButton(headerActions,
                        getString(direction < 0 ? R.string.calendar_up : R.string.calendar_down),
                        new ExerciseSwapRunnable(this, exercises, i,
                                direction));
                button.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
                int neighbour = i + direction;
                button.setEnabled(neighbour >= 0 && neighbour < exercises.size());
                button.setContentDescription(
                        (direction < 0 ? getString(R.string.calendar_up)
                                : getString(R.string.calendar_down)) + ": " + name);
            }
            addButton(headerActions, getString(R.string.calendar_remove),
                    new WorkoutRemoveAction(this, exercises, i, 3))
                    .setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
            block.addView(headerActions);
            LinearLayout values = new LinearLayout(this);
            LinearLayout setsBox = newColumn();
            LinearLayout effortBox = newColumn();
            LinearLayout restBox = newColumn();
            values.addView(setsBox, new LinearLayout.LayoutParams(0, -2, 1));
            values.addView(effortBox, new LinearLayout.LayoutParams(0, -2, 1));
            values.addView(restBox, new LinearLayout.LayoutParams(0, -2, 1));
            EditText sets = addNumberField(setsBox, R.string.calendar_sets, item, "sets",
                    false, context);
            // Sets can only be edited while no total-reps target is set.
            sets.setEnabled(item.isNull("targetTotalReps"));
            // The effort field depends on tracking type: TIME edits durationSeconds, DISTANCE
            // edits a decimal targetDistanceMeters, and every other type edits targetRepsMin per
            // set or, once a total is set, targetTotalReps, with a matching label.
            if (tracking.equals("TIME"))
                addNumberField(effortBox, R.string.calendar_duration, item, "durationSeconds",
                        false, context);
            else if (tracking.equals("DISTANCE"))
                addNumberField(effortBox, R.string.calendar_distance, item,
                        "targetDistanceMeters", true, context);
            else addNumberField(effortBox, item.isNull("targetTotalReps")
                            ? R.string.calendar_rep_target : R.string.calendar_total_reps,
                    item, item.isNull("targetTotalReps") ? "targetRepsMin" : "targetTotalReps",
                    false, context);
            addNumberField(restBox, R.string.calendar_rest_seconds, item, "restSeconds",
                    false, context);
            block.addView(values);
            MaterialButton options = addButton(block, getString(R.string.calendar_options),
                    new WorkoutRowAction(this, item, 0));
            options.setContentDescription(getString(R.string.calendar_options) + ": " + name);
            // Extra per-exercise settings are drawn only while the item's "expanded" flag is true.
            if (item.optBoolean("expanded")) {
                if (!tracking.equals("TIME") && !tracking.equals("DISTANCE")) {
                    // Dose mode index 0 is per set (no total-reps target) and 1 is total; the
                    // max-reps field exists only in per-set mode.
                    addSpinner(block, R.string.calendar_dose_mode,
                            List.of(getString(R.string.calendar_per_set),
                                    getString(R.string.calendar_total_mode)),
                            item.isNull("targetTotalReps") ? 0 : 1,
                            new OptionSelectConsumer(0, this, item));
                    if (item.isNull("targetTotalReps"))
                        addNumberField(block, R.string.calendar_max_reps, item,
                                "targetRepsMax", false, context);
                }
                if (tracking.equals("REPS_WEIGHT"))
                    addNumberField(block, R.string.calendar_weight, item, "targetWeightKg",
                            true, context);
                // Item notes are capped at 500 characters and are multi-line, because addTextField
                // keeps only fields with the notes label multi-line.
                addTextField(block, R.string.calendar_notes,
                        item.isNull("notes") ? "" : item.optString("notes"), 500,
                        new SwitchConsumer(item, 1));
            }
            exercisesLayout.addView(block);
        }
    }

    /**
     * Creates and stores an empty array when none exists, so callers can append with put and the
     * item lands in `draft`.
     */
    public final JSONArray getExercises() {
        JSONArray exercises = draft.optJSONArray("exercises");
        if (exercises == null) {
            exercises = new JSONArray();
            putOrNull(draft, "exercises", exercises);
        }
        return exercises;
    }

    /**
     * Replaces the draft's exercises with copies of the plan's items. targetSets is renamed to
     * sets (default 3), and the listed keys are copied with absent ones stored as JSON null. A
     * null plan leaves an empty list, circuit false and 60 seconds of round rest. Title and
     * templateId are overwritten only when replaceTitle is set and a plan is given.
     */
    public final void loadFromPlan(JSONObject plan, boolean replaceTitle) {
        JSONArray exercises = new JSONArray();
        if (plan != null)
            for (JSONObject source : (List<JSONObject>) toObjectList(plan.optJSONArray("exercises"))) {
                JSONObject target = new JSONObject();
                putOrNull(target, "exercise", source.optJSONObject("exercise"));
                putOrNull(target, "sets", source.optInt("targetSets", 3));
                for (String key : List.of("durationSeconds", "restSeconds",
                        "targetRepsMin", "targetRepsMax", "targetTotalReps",
                        "repGoalGroup", "targetWeightKg", "targetDistanceMeters", "notes"))
                    putOrNull(target, key, source.opt(key));
                exercises.put(target);
            }
        putOrNull(draft, "exercises", exercises);
        putOrNull(draft, "circuit", plan != null && plan.optBoolean("circuit"));
        putOrNull(draft, "roundRestSeconds", plan != null ? plan.optInt("roundRestSeconds", 60)
                : 60);
        if (replaceTitle && plan != null) {
            putOrNull(draft, "title", plan.optString("title"));
            putOrNull(draft, "templateId", plan.opt("id"));
        }
    }

    /**
     * Does nothing before the first render has created errorView.
     */
    public final void setError(String message) {
        if (errorView != null) errorView.setText(message);
    }

    /**
     * A negative selection is clamped to 0 for both the spinner and the one-element array passed
     * to the listener with the consumer. The spinner is full width and 48dp tall.
     */
    public final void addSpinner(LinearLayout parent, int label, List options, int selected,
            IntConsumer consumer) {
        addLabel(parent, label);
        Spinner spinner = new Spinner(this);
        spinner.setContentDescription(getString(label));
        spinner.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, options));
        spinner.setSelection(Math.max(0, selected));
        int[] last = { Math.max(0, selected) };
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(last, consumer));
        parent.addView(spinner, new LinearLayout.LayoutParams(-1, ViewFactory.dp(this, 48)));
    }

    /**
     * Only fields labelled as notes are multi-line. LengthFilter caps typed and pasted text at
     * `limit`. The watcher is attached after setText, so the initial value does not reach the
     * consumer.
     */
    public final EditText addTextField(LinearLayout parent, int label, String value, int limit,
            Consumer consumer) {
        addLabel(parent, label);
        EditText field = new EditText(this);
        field.setContentDescription(getString(label));
        field.setText(value);
        field.setSingleLine(label != R.string.calendar_notes);
        field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
        parent.addView(field, new LinearLayout.LayoutParams(-1, -2));
        field.addTextChangedListener(new SwitchTextWatcher(1, this, consumer));
        return field;
    }

    @Override
    public final void onCreate(Bundle state) {
        EdgeToEdge.enable(this);
        super.onCreate(state);
        owner = NourishApi.getInstance(this).getHashedToken();
        if (owner == null) {
            finish();
            return;
        }
        try {
            entry = getIntent().getStringExtra("entry") == null ? null
                    : new JSONObject(getIntent().getStringExtra("entry"));
            if (state != null) {
                draft = new JSONObject(state.getString("model"));
                // A restored draft from a different owner is discarded by finishing rather than
                // shown.
                if (!owner.equals(draft.optString("owner"))) {
                    finish();
                    return;
                }
            } else {
                JSONObject plan = entry == null ? null : entry.optJSONObject("plan");
                draft = new JSONObject();
                putOrNull(draft, "owner", owner);
                putOrNull(draft, "date", entry == null ? getIntent().getStringExtra("date")
                        : entry.optString("date"));
                // An entry with status REST becomes "rest", an entry without a plan becomes
                // "note", and new entries or entries with a plan become "compose".
                putOrNull(draft, "kind", entry != null && "REST".equals(entry.optString("status"))
                        ? "rest" : (entry != null && plan == null ? "note" : "compose"));
                putOrNull(draft, "title", entry == null ? ""
                        : entry.optString("title"));
                putOrNull(draft, "notes", entry == null || entry.isNull("notes") ? ""
                        : entry.optString("notes"));
                // Generated once per fresh draft; since it lives in `draft`, recreation keeps the
                // same value.
                putOrNull(draft, "requestId", UUID.randomUUID().toString());
                putOrNull(draft, "weeks", 4);
                putOrNull(draft, "source", "mine");
                // The default repeat weekday is the entry's own day: a Monday date stores [1],
                // which highlights the first weekday button.
                putOrNull(draft, "weekdays", new JSONArray().put(LocalDate.parse(
                        draft.optString("date")).getDayOfWeek().getValue()));
                putOrNull(draft, "templateId", entry == null ? null
                        : entry.opt("programWorkoutId"));
                // false keeps the title already taken from the entry rather than the plan's title.
                loadFromPlan(plan, false);
            }
        } catch (Exception exception) {
            finish();
            return;
        }
        renderEditor();
        // Both requests go out after the first render, so the form shows before catalog or program
        // data arrives.
        NourishApi.getInstance(this).getRequest(new MultiCallback(this, 14), "/api/training/exercises");
        NourishApi.getInstance(this).getRequest(new CallbackDispatcher(this, 14), "/api/training/programs");
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // `draft` is null only when onCreate finished early, and then nothing is saved.
        if (draft != null) state.putString("model", draft.toString());
    }

    /**
     * Also false once the current hashed token no longer equals the one captured in onCreate,
     * including when it becomes null.
     */
    public final boolean isScreenActive() {
        return !isFinishing() && !isDestroyed()
                && Objects.equals(owner, NourishApi.getInstance(this).getHashedToken());
    }

    /**
     * Defaults are 3 sets and 60 seconds of rest, plus one effort target by type. TIME gets 30
     * seconds and no reps, DISTANCE gets 1000 meters and no reps, and any other type gets a 10-rep
     * minimum. REPS_WEIGHT therefore yields targetRepsMin 10 with duration and distance null. Then
     * the picker is closed and the screen redrawn.
     */
    public final void addExercise(JSONObject exercise) {
        JSONObject item = new JSONObject();
        String tracking = exercise.optString("trackingType");
        putOrNull(item, "exercise", exercise);
        putOrNull(item, "sets", 3);
        putOrNull(item, "restSeconds", 60);
        putOrNull(item, "targetRepsMin", tracking.equals("TIME") || tracking.equals("DISTANCE")
                ? null : 10);
        putOrNull(item, "durationSeconds", tracking.equals("TIME") ? 30 : null);
        putOrNull(item, "targetDistanceMeters", tracking.equals("DISTANCE") ? 1000 : null);
        getExercises().put(item);
        putOrNull(draft, "picker", false);
        renderEditor();
    }

    /**
     * Buttons are full width by default, and callers replace the layout params for row layouts.
     * Clearing both minimum widths lets several buttons share one row.
     */
    public final MaterialButton addButton(LinearLayout parent, String text, Runnable action) {
        MaterialButton button = new MaterialButton(this, null,
                R.attr.materialButtonOutlinedStyle);
        button.setText(text);
        button.setTextSize(13);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setOnClickListener(new RunnableClickListener(action, 1));
        parent.addView(button, new LinearLayout.LayoutParams(-1, -2));
        return button;
    }

    /**
     * The listener is attached after setChecked, so the initial state does not reach the consumer.
     */
    public final void addCheckBox(LinearLayout parent, int label, boolean checked,
            WorkoutFieldConsumer consumer) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(label);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new ToggleCheckedListener(consumer, 0));
        parent.addView(checkBox, new LinearLayout.LayoutParams(-1, -2));
    }

    public final LinearLayout newColumn() {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    /**
     * optInt yields 0 for non-numeric elements, which never equals a day from 1 to 7.
     */
    public final boolean isWeekdaySelected(int day) {
        JSONArray days = draft.optJSONArray("weekdays");
        for (int i = 0; days != null && i < days.length(); i++) if (days.optInt(i) == day) return true;
        return false;
    }

    public final void addHint(LinearLayout parent, int label) {
        parent.addView(ViewFactory.createText(this, getString(label), 13, R.color.text_secondary, false));
    }

    /**
     * Leaving compose stashes the exercise array and title under ownExercises and ownTitle, and
     * returning to compose restores them. Moving to saved starts with no exercises, no program and
     * no templates. Every switch clears templateId, closes the picker, increments revision, clears
     * loading and re-renders.
     */
    public final void switchKind(String nextKind) {
        if ("compose".equals(draft.optString("kind"))) {
            // The array itself is stashed, so assigning a new array to "exercises" for saved mode
            // leaves the composed list intact.
            putOrNull(draft, "ownExercises", getExercises());
            putOrNull(draft, "ownTitle", draft.optString("title"));
        }
        revision++;
        loading = false;
        putOrNull(draft, "kind", nextKind);
        putOrNull(draft, "templateId", null);
        putOrNull(draft, "picker", false);
        if (nextKind.equals("compose")) {
            putOrNull(draft, "exercises", draft.optJSONArray("ownExercises") == null
                    ? new JSONArray() : draft.optJSONArray("ownExercises"));
            putOrNull(draft, "title", draft.optString("ownTitle"));
        }
        if (nextKind.equals("saved")) {
            putOrNull(draft, "exercises", new JSONArray());
            putOrNull(draft, "programId", null);
            workoutTemplates.clear();
        }
        renderEditor();
    }

    public final void addLabel(LinearLayout parent, int label) {
        parent.addView(ViewFactory.createText(this, getString(label), 13, R.color.text_secondary, true));
    }
}
