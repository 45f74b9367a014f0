package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;

import org.json.JSONObject;

/**
 * CheckInSpinnerListener -- marks the coach day as changed when an energy or soreness
 * spinner moves away from the saved check-in value.
 */
public final class CheckInSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final CoachActivity activity;
    public final int labelRes;

    public CheckInSpinnerListener(CoachActivity activity, int labelRes) {
        this.activity = activity;
        this.labelRes = labelRes;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
        JSONObject folder = activity.currentDay;
        // There is nothing to compare before the day loads, and the phase spinner never marks the
        // day changed.
        if (folder == null || labelRes == R.string.diary_phase) {
            return;
        }
        JSONObject check = folder.optJSONObject("checkIn");
        // Any spinner other than the energy one edits soreness.
        boolean energySpinner = labelRes == R.string.day_energy;
        String payload = check != null
                ? check.optString(energySpinner ? "energy" : "soreness")
                : "";
        // Spinner position maps to these values, with position 0 unset. A saved energy of OK sits
        // at 2, so selecting 2 leaves the flag as is.
        String[] valueOrder = energySpinner
                ? new String[]{"", "LOW", "OK", "HIGH"}
                : new String[]{"", "NONE", "SOME", "STRONG"};
        // Spinners also report selections set in code, so only a position that differs from the
        // saved value marks the day dirty. The flag is never cleared here.
        if (position != CoachActivity.indexOfChoice(payload, valueOrder)) {
            activity.checkInDirty = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
