/*
 * Handles taps on a coach diary entry. Mode 0 shows the entry's originalText in an OK-only dialog.
 * Any other mode loads the entry into the activity's check-in form for editing by writing directly
 * to the activity's public fields and views. It does this only while the activity's saving flag is
 * false; otherwise the tap is ignored.
 */
package app.listeners;

import android.view.View;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

/**
 * mode 0 shows a diary entry's original text; other modes load the entry into the check-in form for
 * editing, unless the activity is busy.
 */
public final class CoachEntryClickListener implements View.OnClickListener {
    public final CoachActivity activity;

    public final JSONObject json;

    public final int mode;

    public CoachEntryClickListener(CoachActivity activity, JSONObject json, int mode) {
        this.activity = activity;
        this.json = json;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        JSONObject json = this.json;
        switch (mode) {
        case 0:
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            builder.setTitle(R.string.diary_original);
            builder.setMessage(json.optString("originalText"));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
            break;
        default:
            // Any running speech input is released before the form is overwritten.
            if (!activity.saving) {
                SpeechInput speechInput = activity.speechInput;
                if (speechInput != null) {
                    speechInput.release();
                }

                activity.draftVersion++;
                // diaryEdit keeps the whole JSON object of the entry being edited, and
                // checkInDirty marks the form as changed.
                activity.diaryEdit = json;
                activity.diaryInput.setText(json.optString("text"));
                // indexOfChoice maps the stored value to a spinner position, so each choice array
                // must follow its spinner's item order. Energy and soreness start with an empty
                // string for an unset value, while phase has no empty option.
                activity.energySpinner.setSelection(CoachActivity.indexOfChoice(json.optString("energy"), new String[]{"", "LOW", "OK", "HIGH"}));
                activity.sorenessSpinner.setSelection(CoachActivity.indexOfChoice(json.optString("soreness"), new String[]{"", "NONE", "SOME", "STRONG"}));
                activity.phaseSpinner.setSelection(CoachActivity.indexOfChoice(json.optString("phase"), new String[]{"DAY", "BEFORE_TRAINING", "AFTER_TRAINING"}));
                activity.checkInDirty = true;
                activity.cancelButton.setVisibility(View.VISIBLE);
                activity.voiceStatus.setText(activity.getString(R.string.diary_editing, json.optString("date")));
                // Scrolls the coach view so the top of the check-in box is in view.
                activity.binding.coachScroll.smoothScrollTo(0, activity.binding.checkInBox.getTop());
            }
        }
    }
}
