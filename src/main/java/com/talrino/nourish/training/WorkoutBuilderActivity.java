/*
 * Keeps the workout under construction as a list of JSON rows, each holding an exercise id, name,
 * tracking type, set count, duration and rest. onSaveInstanceState writes the rows and name under
 * the same keys onCreate reads them from. addExercise appends a row with default targets, and
 * updateState follows each change so the list, empty label and save button agree with rows.
 */
package com.talrino.nourish.training;

import androidx.activity.EdgeToEdge;

import android.os.Bundle;

import androidx.activity.PostedAction;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talrino.nourish.R;
import com.talrino.nourish.databinding.ActivityWorkoutBuilderBinding;

import java.util.ArrayList;
import java.util.Iterator;

import app.callbacks.EdgeToEdgeHelper;
import app.chart.BaseActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dispatch2.DispatchCallback;
import app.listeners.MultiListAdapter;
import app.schedule.DoseSchedule;
import app.training.WorkoutBuilderClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Build or edit a workout: name it and add exercises. Seeded from the saved
 * instance state or from the plan being edited.
 */
public class WorkoutBuilderActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public ActivityWorkoutBuilderBinding binding;
    public final MultiListAdapter adapter = 
        new MultiListAdapter(this, 2);
    /**
     * Rows shown by the builder list; plan seeding and addExercise both build them with the same
     * keys.
     */
    public final ArrayList<JSONObject> rows = new ArrayList();
    /**
     * Non-null only when the "programId" extra is present, which switches the title to the edit
     * string.
     */
    public Long programId;
    public ActivityResultLauncher exercisePicker;

    @Override
    public final void onCreate(Bundle bundle) {
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        this.binding = ActivityWorkoutBuilderBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        EdgeToEdgeHelper.applyInsets(this.binding.builderRoot);
        this.binding.builderList.setLayoutManager(new LinearLayoutManager(this));
        this.binding.builderList.setAdapter(this.adapter);
        this.binding.builderClose.setOnClickListener(new WorkoutBuilderClickListener(this, 0));
        this.binding.addExerciseButton.setOnClickListener(new WorkoutBuilderClickListener(this, 1));
        this.binding.saveWorkoutButton.setOnClickListener(new WorkoutBuilderClickListener(this, 2));
        // Registered in onCreate, as the activity result API requires registration before the
        // activity is started.
        this.exercisePicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new 
        DispatchCallback(this, 7));
        if (getIntent().hasExtra("programId")) {
            this.programId = Long.valueOf(getIntent().getLongExtra("programId", 0));
        }
        // Saved state takes precedence over the plan extra, so edits survive recreation instead of
        // being reseeded from the intent.
        if (bundle != null) {
            try {
                // The whole array is parsed before rows is cleared, so an unparseable string
                // leaves rows as it was; any exception is ignored.
                JSONArray extra = new JSONArray(bundle.getString("rows"));
                ArrayList<JSONObject> rowArraylist = this.rows;
                rowArraylist.clear();
                int i = DEFAULT_VALUE;
                while (i < extra.length()) {
                    rowArraylist.add(extra.getJSONObject(i));
                    i++;
                }
            } catch (Exception e) {
            }
            this.binding.nameInput.setText(bundle.getString("name", ""));
        } else if (getIntent().hasExtra("plan")) {
            try {
                JSONObject jSONObject = new JSONObject(getIntent().getStringExtra("plan"));
                this.binding.nameInput.setText(jSONObject.optString("title"));
                JSONArray optJSONArray = jSONObject.optJSONArray("exercises");
                // Entries without a nested exercise object are skipped; sets default to 3 and rest
                // to 60 seconds when missing.
                for (int i2 = 0; optJSONArray != null && i2 < optJSONArray.length(); i2++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i2);
                    JSONObject optJSONObject2 = optJSONObject.optJSONObject("exercise");
                    if (optJSONObject2 != null) {
                        ArrayList<JSONObject> rowArraylist2 = this.rows;
                        // Target fields copied with opt are left out of the row when absent, since
                        // put with a null value removes the key; durationSeconds is kept as JSON
                        // null instead.
                        rowArraylist2.add(new JSONObject().put("exerciseId", optJSONObject2.optLong("id")).put("name", optJSONObject2.optString("name")).put("trackingType", optJSONObject2.optString("trackingType")).put("sets", optJSONObject.optInt("targetSets", 3)).put("targetRepsMin", optJSONObject.opt("targetRepsMin")).put("targetRepsMax", optJSONObject.opt("targetRepsMax")).put("targetTotalReps", optJSONObject.opt("targetTotalReps")).put("repGoalGroup", optJSONObject.opt("repGoalGroup")).put("durationSeconds", optJSONObject.isNull("durationSeconds") ? JSONObject.NULL : Integer.valueOf(optJSONObject.optInt("durationSeconds"))).put("restSeconds", optJSONObject.optInt("restSeconds", 60)));
                    }
                }
            } catch (Exception e2) {
            }
        }
        this.binding.builderTitle.setText(this.programId == null ?  R.string.create_workout : R.string.edit_workout);
        updateState();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Rows go into the bundle as one JSON string under "rows", the form onCreate parses back.
        JSONArray jSONArray = new JSONArray();
        Iterator iterator = this.rows.iterator();
        while (iterator.hasNext()) {
            jSONArray.put((JSONObject) iterator.next());
        }
        bundle.putString("rows", jSONArray.toString());
        bundle.putString("name", String.valueOf(this.binding.nameInput.getText()));
    }
    public final void updateState() {
        this.adapter.notifyDataSetChanged();
        // The empty label is visible (0) with no rows and gone (8) otherwise; saving needs at
        // least one row.
        this.binding.builderEmpty.setVisibility(this.rows.isEmpty() ? DEFAULT_VALUE : 8);
        this.binding.saveWorkoutButton.setEnabled(!this.rows.isEmpty());
    }
    public final void addExercise(JSONObject jSONObject) {
        try {
            // TIME-tracked exercises start at 30 seconds, others keep a JSON null duration; every
            // new row gets 3 sets and 60 seconds of rest.
            boolean equals = "TIME".equals(jSONObject.optString("trackingType"));
            this.rows.add(new JSONObject().put("exerciseId", jSONObject.optLong("id")).put("name", jSONObject.optString("name")).put("trackingType", jSONObject.optString("trackingType")).put("sets", 3).put("durationSeconds", equals ?  30 :  JSONObject.NULL).put("restSeconds", 60));
            // updateState runs after the add so the list and save button reflect the new row;
            // since the row is added only once fully built, an exception while building it adds
            // nothing.
            updateState();
            this.binding.builderList.post(new PostedAction(this, 18));
            DoseSchedule.highlight(this.binding.getRoot());
        } catch (Exception e) {
        }
    }

}
