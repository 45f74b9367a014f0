/*
 * Shows the exercise catalog as a list that can be narrowed by a category chip and by search text,
 * and titled for either browsing or picking. onCreate inflates the layout, builds one checkable
 * chip per catalog category, wires the search field and requests the exercise list from the
 * training endpoint. applyFilters rebuilds results from allExercises using the current category
 * and search text, then refreshes the adapter and the empty label. results reflect category and
 * allExercises only as of the last applyFilters call. appendField is a static helper that writes a
 * labelled paragraph only for values with visible content.
 */
package com.talrino.nourish.training;

import androidx.activity.EdgeToEdge;

import android.os.Bundle;

import androidx.activity.result.ApiResultDispatcher;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talrino.nourish.R;
import com.talrino.nourish.databinding.ActivityExerciseLibraryBinding;
import com.google.android.material.chip.Chip;

import api.NourishApi;

import app.callbacks.EdgeToEdgeHelper;
import app.chart.BaseActivity;
import app.chart.MotionAnimations;
import app.listeners.ButtonClickListener;
import app.listeners.ModeClickListener;
import app.listeners.MultiListAdapter;
import app.text.SearchTextWatcher;
import app.training.ExerciseCatalog;
import app.training.ExerciseCategory;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseLibraryActivity extends BaseActivity { 
    /**
     * Passed to setVisibility, where 0 is View.VISIBLE; the literal 8 used beside it is View.GONE.
     */
    public static final int DEFAULT_VALUE = 0;
    public ActivityExerciseLibraryBinding binding;
    public final MultiListAdapter adapter = 
        new MultiListAdapter(this, 1);
    /**
     * Filtered subset of allExercises; applyFilters clears and refills it on every call before
     * notifying the adapter.
     */
    public final ArrayList<JSONObject> results = new ArrayList();
    /**
     * Full exercise list the filters read; it starts as an empty array, so a filter run before it
     * is replaced finds nothing.
     */
    public JSONArray allExercises = new JSONArray();
    /**
     * Selected chip's category name; "ALL", null or a name not handled in the applyFilters switch
     * applies no category filter.
     */
    public String category = "ALL";
    /**
     * Read from the "pick" intent extra; here it only chooses between the two title strings.
     */
    public boolean pickMode;



    @Override
    public final void onCreate(Bundle bundle) {
        // Edge-to-edge is enabled before super.onCreate and before the content view is set.
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        this.binding = ActivityExerciseLibraryBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        EdgeToEdgeHelper.applyInsets(this.binding.libraryRoot);
        MotionAnimations.animateGroupIn(this.binding.libraryRoot);
        this.pickMode = getIntent().getBooleanExtra("pick", false);
        String extra = getIntent().getStringExtra("query");
        if (extra != null) {
            // Prefill the search only when the query has a non-whitespace character.
            int i = 0;
            // Scans by code point, stepping by Character.charCount, so a surrogate pair is tested
            // as one character; an empty or all-whitespace query leaves the field untouched.
            while (i < extra.length()) {
                int codePointAt = extra.codePointAt(i);
                if (!Character.isWhitespace(codePointAt)) {
                    this.binding.searchInput.setText(extra);
                    break;
                }
                i += Character.charCount(codePointAt);
            }
        }
        this.binding.libraryTitle.setText(this.pickMode ? R.string.add_exercise : R.string.exercise_library);
        this.binding.libraryClose.setOnClickListener(new ModeClickListener(this, 3));
        this.binding.exerciseList.setLayoutManager(
            new LinearLayoutManager(this));
        this.binding.exerciseList.setAdapter(this.adapter);
        // One chip per catalog category; only the "ALL" chip starts checked, matching the initial
        // category, and each chip's tag holds its category name.
        for (ExerciseCategory id : ExerciseCatalog.CATEGORIES) {
            Chip chip = new Chip(this, null);
            chip.setText(id.labelRes);
            chip.setCheckable(true);
            chip.setChecked("ALL".equals(id.name));
            chip.setTag(id.name);
            chip.setOnClickListener(new ButtonClickListener(5, this, id));
            this.binding.categoryChips.addView(chip);
        }
        // The watcher is attached after any prefill, so setting the query text above does not fire
        // it.
        this.binding.searchInput.addTextChangedListener(new SearchTextWatcher(this, 2));
        NourishApi.getInstance(this).getRequest(new 
        ApiResultDispatcher(this, 12), "/api/training/exercises");
    }
    /**
     * Keeps an exercise only if it passes the category test and, when the query yields tokens,
     * every token matches its searchable text. A null Editable counts as an empty query, and a
     * null or empty allExercises gives no results.
     */
    public final void applyFilters() {
        String trim = this.binding.searchInput.getText() == null ?  "" :  this.binding.searchInput.getText().toString();
        this.results.clear();
        JSONArray exercises = this.allExercises;
        String selected = this.category;
        ArrayList<JSONObject> matches = new ArrayList<>();
        String[] tokens = ExerciseCatalog.tokenize(trim);
        exerciseLoop:
        for (int i = 0; exercises != null && i < exercises.length(); i++) {
            JSONObject exercise = exercises.optJSONObject(i);
            if (exercise == null) {
                continue;
            }
            // Primary muscle, equipment and category are upper-cased with Locale.ROOT and compared
            // for equality, secondary muscles by substring; tags are lower-cased and tested by
            // substring. Example: the DUMBBELL chip keeps an exercise whose equipment is
            // "kettlebell", since it becomes "KETTLEBELL".
            if (selected != null && !"ALL".equals(selected)) {
                Locale locale = Locale.ROOT;
                String primary = exercise.optString("primaryMuscle", "").toUpperCase(locale);
                String secondary = exercise.optString("secondaryMuscles", "").toUpperCase(locale);
                String equipment = exercise.optString("equipment", "").toUpperCase(locale);
                String type = exercise.optString("category", "").toUpperCase(locale);
                String tags = exercise.optString("tags", "").toLowerCase(locale);
                // Skip exercises that do not belong to the selected category chip.
                switch (selected) {
                    // A continue inside this switch continues the enclosing exercise loop and
                    // drops the exercise, while break only leaves the switch and lets it go on to
                    // the text check.
                    case "STREET":
                        if (!tags.contains("street")) {
                            continue;
                        }
                        break;
                    case "DUMBBELL":
                        if (!equipment.equals("DUMBBELL") && !equipment.equals("KETTLEBELL") && !equipment.equals("BAND")) {
                            continue;
                        }
                        break;
                    case "ABS":
                        if (!primary.equals("CORE") && !primary.equals("ABS") && !primary.equals("OBLIQUES")
                                && !secondary.contains("CORE")) {
                            continue;
                        }
                        break;
                    case "BAR":
                        if (!equipment.equals("PULL_UP_BAR") && !tags.contains("bar")) {
                            continue;
                        }
                        break;
                    case "GYM":
                        if (!equipment.equals("BARBELL") && !equipment.equals("CABLE") && !equipment.equals("MACHINE")
                                && !equipment.equals("EZ_BAR") && !tags.contains("gym")) {
                            continue;
                        }
                        break;
                    case "ARMS":
                        if (!primary.equals("BICEPS") && !primary.equals("TRICEPS") && !primary.equals("FOREARMS")
                                && !secondary.contains("BICEPS") && !secondary.contains("TRICEPS")) {
                            continue;
                        }
                        break;
                    case "BACK":
                        if (!primary.equals("BACK") && !primary.equals("LATS") && !primary.equals("TRAPS")
                                && !primary.equals("LOWER_BACK") && !secondary.contains("BACK")) {
                            continue;
                        }
                        break;
                    case "DIPS":
                        if (!equipment.equals("DIP_BARS") && !tags.contains("dips")) {
                            continue;
                        }
                        break;
                    case "HOME":
                        // Accepts either a "home" tag or equipment NONE, so an exercise with no
                        // equipment qualifies without the tag.
                        if (!tags.contains("home") && !equipment.equals("NONE")) {
                            continue;
                        }
                        break;
                    case "LEGS":
                        if (!primary.equals("LEGS") && !primary.equals("QUADS") && !primary.equals("HAMSTRINGS")
                                && !primary.equals("GLUTES") && !primary.equals("CALVES") && !primary.equals("HIPS")
                                && !primary.equals("ADDUCTORS")) {
                            continue;
                        }
                        break;
                    case "CHEST":
                        if (!primary.equals("CHEST") && !secondary.contains("CHEST")) {
                            continue;
                        }
                        break;
                    case "MOBILITY":
                        if (!type.equals("MOBILITY") && !tags.contains("mobility") && !tags.contains("warmup")) {
                            continue;
                        }
                        break;
                    case "SHOULDERS":
                        if (!primary.equals("SHOULDERS") && !secondary.contains("SHOULDERS")) {
                            continue;
                        }
                        break;
                    case "FULL_BODY":
                        if (!primary.equals("FULL_BODY") && !tags.contains("fullbody")) {
                            continue;
                        }
                        break;
                    case "CARDIO":
                        if (!type.equals("CARDIO") && !type.equals("HIIT") && !tags.contains("cardio")) {
                            continue;
                        }
                        break;
                    // Category names with no case here keep every exercise.
                    default:
                        break;
                }
            }
            // With no tokens the text test is skipped and every exercise that passed the category
            // test is kept.
            if (tokens.length > 0) {
                // Searchable text joins the name, the primary muscle and equipment labels, the raw
                // tags, and a label for each comma-separated secondary muscle that is not blank.
                StringBuilder text = new StringBuilder(exercise.optString("name"));
                text.append(' ');
                text.append(ExerciseCatalog.getMuscleLabel(this, exercise.optString("primaryMuscle")));
                text.append(' ');
                text.append(ExerciseCatalog.getEquipmentLabel(this, exercise.optString("equipment")));
                text.append(' ');
                text.append(exercise.optString("tags"));
                for (String muscle : exercise.optString("secondaryMuscles").split(",")) {
                    int length = muscle.length();
                    int codePointAt;
                    for (int j = 0; j < length; j += Character.charCount(codePointAt)) {
                        codePointAt = muscle.codePointAt(j);
                        if (!Character.isWhitespace(codePointAt)) {
                            text.append(' ');
                            text.append(ExerciseCatalog.getMuscleLabel(this, muscle.trim()));
                            break;
                        }
                    }
                }
                // The text goes through the same tokenize call as the query, and the leading space
                // lets " " + token match the first word too.
                String searchable = " " + String.join(" ", ExerciseCatalog.tokenize(text.toString()));
                // Every token must start a word; tokens of 5+ chars may also match without their last two chars.
                for (String token : tokens) {
                    // Example: token "squats" (6 chars) is not found as " squats", but its cut
                    // form " squa" is found in " squat", so it passes; a 4-char token like "legs"
                    // must appear whole at a word start.
                    if (!searchable.contains(" " + token)
                            && (token.length() < 5 || !searchable.contains(" " + token.substring(0, token.length() - 2)))) {
                        continue exerciseLoop;
                    }
                }
            }
            matches.add(exercise);
        }
        this.results.addAll(matches);
        this.adapter.notifyDataSetChanged();
        // The empty label is shown when nothing matched and hidden otherwise; its text is reset to
        // nothing_found on every run.
        this.binding.libraryEmpty.setVisibility(this.results.isEmpty() ? DEFAULT_VALUE : 8);
        this.binding.libraryEmpty.setText(R.string.nothing_found);

    }
    /**
     * Appends "key: value" and a blank line, but only when value is non-null, has a non-whitespace
     * code point and is not the literal "null". Example: ("Tips", "  ") appends nothing; ("Tips",
     * "Keep arms straight") appends "Tips: Keep arms straight\n\n".
     */
    public static void appendField(StringBuilder line, String key, String value) {
        if (value == null) {
            return;
        }
        int i = DEFAULT_VALUE;
        while (i < value.length()) {
            int codePointAt = value.codePointAt(i);
            if (!Character.isWhitespace(codePointAt)) {
                if (!"null".equals(value)) {
                    line.append(key).append(": ").append(value).append("\n\n");
                    return;
                }
                return;
            }
            i += Character.charCount(codePointAt);
        }
    }
}
