package app.chips;

import android.view.View;

import com.google.android.material.chip.ChipGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The rest chips of the workout wish dialog: the checked chip's seconds (its tag) become the round
 * rest of a circuit, or the rest of every exercise otherwise; then the dialog's summary is redrawn.
 */
public final class ChipCheckListener implements ChipGroup.OnCheckedStateChangeListener {
    public final JSONObject draft;
    public final int[] restValue;
    public final Runnable applyMode;

    public ChipCheckListener(JSONObject draft, int[] restValue, Runnable applyMode) {
        this.draft = draft;
        this.restValue = restValue;
        this.applyMode = applyMode;
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        if (checkedIds.isEmpty()) {
            return;
        }
        View chip = group.findViewById(checkedIds.get(0));
        if (chip == null || !(chip.getTag() instanceof Number)) {
            return;
        }
        int seconds = ((Number) chip.getTag()).intValue();
        try {
            if (draft.optBoolean("circuit")) {
                draft.put("roundRestSeconds", seconds);
            } else {
                restValue[0] = seconds;
                JSONArray exercises = draft.optJSONArray("exercises");
                for (int i = 0; exercises != null && i < exercises.length(); i++) {
                    exercises.getJSONObject(i).put("restSeconds", seconds);
                }
            }
        } catch (Exception ignored) {
        }
        applyMode.run();
    }
}
