/*
 * Adjusts a workout's exercises when a button in a toggle group is checked. Checking the circuit
 * button turns the workout into a circuit, and checking any other button restores each exercise's
 * values from the template. Unchecked events do nothing. After the JSON is rewritten, the consumer
 * receives the rest time and then the completion action runs, in that order.
 */
package app.ui;

import com.google.android.material.button.MaterialButton;

import app.background.CompletionRunnable;
import app.material.OnToggleListener;
import app.training.OptionSelectConsumer;

import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CircuitToggleListener implements OnToggleListener {
    public final JSONObject template;
    public final JSONObject workout;
    public final MaterialButton circuitButton;
    public final IntConsumer restConsumer;
    /**
     * Holds one element that is read at toggle time, so whatever value sits there then is used
     * rather than the value present at construction.
     */
    public final int[] defaultRest;
    public final Runnable onDone;

    public CircuitToggleListener(JSONObject prescription,
                                 JSONObject circuit,
                                 MaterialButton picker,
                                 OptionSelectConsumer restConsumer,
                                 int[] memory,
                                 CompletionRunnable onDone) {
        this.workout = prescription;
        this.template = circuit;
        this.circuitButton = picker;
        this.restConsumer = restConsumer;
        this.defaultRest = memory;
        this.onDone = onDone;
    }

    @Override
    public final void onToggle(int checkedGroupId, boolean isChecked) {
        JSONObject workout = this.workout;
        JSONObject template = this.template;
        if (isChecked) {
            MaterialButton picker = this.circuitButton;
            int circuitId = picker.getId();
            try {
                boolean circuit = checkedGroupId == circuitId;
                JSONArray exercises = workout.getJSONArray("exercises");
                JSONArray templates = template.getJSONArray("exercises");
                int rounds = 0;
                // Rounds is the largest set count among the templates, with each missing count
                // taken as 3; templates with 3, 5 and none give 5.
                for (int i2 = 0; i2 < templates.length(); i2++) {
                    rounds = Math.max(rounds, templates.getJSONObject(i2).optInt("targetSets", 3));
                }
                // Exercises pair with templates by position. If a template is missing or any read
                // fails, the empty catch ends the updates and later exercises keep their old
                // values, but the rest and completion steps still run.
                for (int i2 = 0; i2 < exercises.length(); i2++) {
                    JSONObject steps = exercises.getJSONObject(i2);
                    JSONObject item = templates.getJSONObject(i2);
                    steps.put("targetSets", circuit ? rounds : item.optInt("targetSets", 3));
                    // In circuit mode rest is capped at 15 s, so a template rest of 60 gives 15
                    // and 10 gives 10. Otherwise the template rest is restored, defaulting to 90.
                    steps.put("restSeconds", circuit ? Math.min(15, item.optInt("restSeconds", 15)) : item.optInt("restSeconds", 90));
                }
                workout.put("circuit", circuit);
                workout.put("rounds", circuit ? rounds : 0);
                if (circuit && workout.optInt("roundRestSeconds") <= 0) {
                    workout.put("roundRestSeconds", 90);
                }
            } catch (Exception e) {
            }
            // Reads the flag just written; if the try failed before that write, the earlier value
            // decides.
            int rest = workout.optBoolean("circuit") ? workout.optInt("roundRestSeconds", 90) : this.defaultRest[0];
            restConsumer.accept(rest);
            onDone.run();
        }
    }
}
