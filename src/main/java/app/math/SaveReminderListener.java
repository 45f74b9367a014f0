/*
 * Saves the reminder edit sheet: it reads and validates the form, builds the JSON body, then posts
 * a new reminder or puts over an existing one by its id. Validation runs in two stages, first the
 * text and days and then the numeric fields. Any failure writes a message to the error text and
 * returns before the button is disabled or a request is made. Once the form is valid, the save
 * button is disabled and a SignInCodeCallback built with the activity, the sheet, the button and
 * the error text receives the response.
 */
package app.math;

import android.view.View;
import android.widget.TextView;

import com.talrino.nourish.R;
import com.talrino.nourish.reminders.RemindersActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

import app.auth.SignInCodeCallback;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import api.NourishApi;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SaveReminderListener implements View.OnClickListener {
    public final RemindersActivity activity;
    public final TextInputEditText nameInput;
    public final TextView errorText;
    /**
     * Null when creating; otherwise its id picks the PUT path and its startsOn is carried over.
     */
    public final JSONObject existing;
    public final TextInputEditText stockInput;
    public final TextInputEditText perDoseInput;
    public final MaterialButton saveButton;
    public final BottomSheetDialog dialog;
    public final ChipGroup daysGroup;
    public final ChipGroup kindGroup;
    public final TextInputEditText doseInput;
    /**
     * The set's ordering sends the times sorted and without duplicates.
     */
    public final TreeSet times;
    public final ChipGroup foodGroup;
    public final TextInputEditText notesInput;
    public final MaterialSwitch activeSwitch;
    /**
     * One-element array shared with the date listeners; index 0 is null when no end date is set.
     */
    public final String[] endDate;

    public SaveReminderListener(RemindersActivity remindersActivity, TextInputEditText textInputEditText, TextView textView, ChipGroup chipGroup, ChipGroup chipGroup2, TextInputEditText textInputEditText2, TreeSet treeSet, ChipGroup chipGroup3, TextInputEditText textInputEditText3, MaterialSwitch materialSwitch, String[] strArr, JSONObject jSONObject, TextInputEditText textInputEditText4, TextInputEditText textInputEditText5, MaterialButton materialButton, BottomSheetDialog sheet) {
        this.activity = remindersActivity;
        this.nameInput = textInputEditText;
        this.errorText = textView;
        this.daysGroup = chipGroup;
        this.kindGroup = chipGroup2;
        this.doseInput = textInputEditText2;
        this.times = treeSet;
        this.foodGroup = chipGroup3;
        this.notesInput = textInputEditText3;
        this.activeSwitch = materialSwitch;
        this.endDate = strArr;
        this.existing = jSONObject;
        this.stockInput = textInputEditText4;
        this.perDoseInput = textInputEditText5;
        this.saveButton = materialButton;
        this.dialog = sheet;
    }

    @Override
    public final void onClick(View view) {
        TextInputEditText textInputEditText = this.nameInput;
        TextView textView = this.errorText;
        ChipGroup chipGroup = this.daysGroup;
        ChipGroup chipGroup2 = this.kindGroup;
        TextInputEditText textInputEditText2 = this.doseInput;
        TreeSet treeSet = this.times;
        ChipGroup chipGroup3 = this.foodGroup;
        TextInputEditText textInputEditText3 = this.notesInput;
        MaterialSwitch materialSwitch = this.activeSwitch;
        String[] strArr = this.endDate;
        TextInputEditText textInputEditText4 = this.stockInput;
        TextInputEditText textInputEditText5 = this.perDoseInput;
        BottomSheetDialog sheet = this.dialog;
        String[] strArr2 = RemindersActivity.KIND_VALUES;
        RemindersActivity remindersActivity = this.activity;
        JSONObject jSONObject = new JSONObject();
        try {
            String trim = String.valueOf(textInputEditText.getText()).trim();
            // A blank name stops the save with a message, and nothing is sent.
            if (trim.isEmpty()) {
                textView.setText(R.string.reminder_name_needed);
                return;
            }
            JSONArray jSONArray = new JSONArray();
            // Collects the Integer tags of the checked day chips in child order; at least one day
            // is required.
            for (int i = 0; i < chipGroup.getChildCount(); i++) {
                Chip chip = (Chip) chipGroup.getChildAt(i);
                if (chip.isChecked()) {
                    jSONArray.put(((Integer) chip.getTag()).intValue());
                }
            }
            if (jSONArray.length() == 0) {
                textView.setText(R.string.reminder_days_needed);
                return;
            }
            // getCheckedTag gets OTHER and ANY as the fallbacks for kind and food; dose and notes
            // are trimmed and may be empty.
            jSONObject.put("kind", RemindersActivity.getCheckedTag(chipGroup2, "OTHER")).put("name", trim).put("dose", String.valueOf(textInputEditText2.getText()).trim()).put("times", new JSONArray(new ArrayList(treeSet))).put("days", jSONArray).put("food", RemindersActivity.getCheckedTag(chipGroup3, "ANY")).put("notes", String.valueOf(textInputEditText3.getText()).trim()).put("active", materialSwitch.isChecked());
            // No endsOn is sent when the date was never picked or was cleared by a long press.
            if (strArr[0] != null) {
                jSONObject.put("endsOn", strArr[0]);
            }
        } catch (Exception unused2) {
            textView.setText(R.string.reminder_check_numbers);
            return;
        }
        JSONObject jSONObject2 = this.existing;
        try {
            if (jSONObject2 != null) {
                // startsOn is copied from the existing reminder; optString gives an empty string
                // when it has none.
                jSONObject.put("startsOn", jSONObject2.optString("startsOn"));
            }
            // A comma decimal is accepted by turning it into a dot, so "2,5" becomes 2.5; a blank
            // stock is left out.
            String replace = String.valueOf(textInputEditText4.getText()).trim().replace(',', '.');
            if (!replace.isEmpty()) {
                jSONObject.put("stock", Double.parseDouble(replace));
            }
            String replace2 = String.valueOf(textInputEditText5.getText()).trim().replace(',', '.');
            // A blank per-dose amount defaults to 1.0. Text that does not parse, such as "abc",
            // throws NumberFormatException into the catch below.
            jSONObject.put("perDose", replace2.isEmpty() ? 1.0d : Double.parseDouble(replace2));
        } catch (Exception unused) {
            textView.setText(R.string.reminder_check_numbers);
            return;
        }
        MaterialButton materialButton = this.saveButton;
        // Disabled only after validation passes, so a rejected form leaves the button usable.
        materialButton.setEnabled(false);
        SignInCodeCallback signInCodeCallback = new SignInCodeCallback(remindersActivity, sheet, materialButton, textView, 5);
        // A new reminder is created, an existing one is replaced
        if (jSONObject2 == null) {
            NourishApi.getInstance(remindersActivity).postRequest("/api/reminders", jSONObject, signInCodeCallback);
            return;
        }
        // optLong gives 0 when the existing reminder has no id.
        NourishApi.getInstance(remindersActivity).putRequest("/api/reminders/" + jSONObject2.optLong("id"), jSONObject, signInCodeCallback);
    }
}
