/*
 * Handles taps on a food in the add-food screen: kind 0 and the default add the food directly, and
 * kind 1 opens a portion dialog. The dialog offers one checkable chip per entry in the food's
 * portions array, a grams field and a status line below them. The chip listeners, the text watcher
 * and the dialog's show listener share state through one-element arrays, an editing flag and the
 * current status, so each can change what the others read.
 */
package app.listeners;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import app.background.BackgroundTask;
import app.views.ViewFactory;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class FoodClickHandler implements View.OnClickListener {
    public final int kind;
    public final AddFoodActivity activity;
    public final JSONObject food;

    public FoodClickHandler(AddFoodActivity activity, JSONObject food, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.food = food;
    }

    @Override
    public final void onClick(View v) {
        JSONObject food = this.food;
        AddFoodActivity addFoodActivity = activity;
        switch (this.kind) {
            case 0:
                addFoodActivity.addRememberedItem(food);
                return;
            case 1:
                // Side padding of 20 dp and top padding of 8 dp, converted to pixels for this
                // screen.
                int dp = ViewFactory.dp(addFoodActivity, 20);
                LinearLayout linearLayout = new LinearLayout(addFoodActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(dp, ViewFactory.dp(addFoodActivity, 8), dp, 0);

                ChipGroup portionsRow = new ChipGroup(addFoodActivity, null);
                // Single selection keeps at most one portion checked at a time.
                portionsRow.setSingleSelection(true);
                linearLayout.addView(portionsRow);

                TextInputLayout sizeLayout = new TextInputLayout(addFoodActivity, null);
                sizeLayout.setHint(addFoodActivity.getString(R.string.portion_grams));
                TextInputEditText gramsInput = new TextInputEditText(sizeLayout.getContext(), null);
                gramsInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                sizeLayout.addView(gramsInput);

                // Full width and wrapped height, placed 10 dp below the chips.
                LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(-1, -2);
                sizeParams.topMargin = ViewFactory.dp(addFoodActivity, 10);
                linearLayout.addView(sizeLayout, sizeParams);

                TextView statusText = ViewFactory.createText(addFoodActivity, "", 14, R.color.text_primary, true);
                statusText.setPadding(0, ViewFactory.dp(addFoodActivity, 8), 0, 0);
                statusText.setAccessibilityLiveRegion(1);
                linearLayout.addView(statusText);

                // One-element arrays let the listeners created below share and replace these
                // values after this method returns.
                String[] statusRef = new String[]{null};
                boolean[] editing = new boolean[]{false};
                // Updates the status from the entered grams; the watcher gets it together with the
                // shared flag, the status and the chip row.
                BackgroundTask updateLabel = new BackgroundTask(addFoodActivity, gramsInput, statusText, food, 2);
                gramsInput.addTextChangedListener(new ChipTextWatcher(editing, statusRef, portionsRow, updateLabel));

                JSONArray portions = food.optJSONArray("portions");
                // A missing portions array yields no chips, and null entries are skipped.
                for (int i = 0; portions != null && i < portions.length(); i++) {
                    JSONObject p = portions.optJSONObject(i);
                    if (p == null) {
                        continue;
                    }
                    Chip chip = new Chip(addFoodActivity, null);
                    // The first portion shows only its label, while later ones add their grams;
                    // for example, Slice with 30 grams shows Slice, a dot, the formatted 30 and
                    // the short gram unit.
                    String label = i == 0
                            ? p.optString("label")
                            : p.optString("label") + " · " + AddFoodActivity.formatNumber(p.optDouble("grams")) + " " + addFoodActivity.getString(R.string.unit_g_short);
                    chip.setText(label);
                    chip.setCheckable(true);
                    chip.setEnsureMinTouchTargetSize(true);
                    // Each chip listener gets the portion, the grams field, the shared flag and
                    // status, the chip itself and whether this is the first portion.
                    chip.setOnClickListener(new FoodLabelClickListener(addFoodActivity, editing, gramsInput, p, statusRef, i == 0, chip));
                    portionsRow.addView(chip);
                }

                // Preselect the second chip when there are several portions, otherwise the first
                int preselected = portions != null && portions.length() > 1 ? 1 : 0;
                if (portionsRow.getChildCount() > preselected) {
                    // performClick runs the chip's listener as a tap would, so the chosen portion
                    // is handled before the dialog is shown.
                    portionsRow.getChildAt(preselected).performClick();
                }

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(addFoodActivity);
                builder.setTitle(food.optString("name"));
                builder.setView(linearLayout);
                builder.setNegativeButton(R.string.cancel, null);
                // The add button gets no listener here; the show listener attached below receives
                // the field, the layout, the food and the status.
                builder.setPositiveButton(R.string.portion_add, null);
                AlertDialog dialog = builder.create();

                dialog.setOnShowListener(new PortionDialogShowListener(dialog, addFoodActivity, gramsInput, sizeLayout, food, statusRef));
                dialog.show();
                return;
            default:
                addFoodActivity.addRememberedItem(food);
                return;
        }
    }
}
