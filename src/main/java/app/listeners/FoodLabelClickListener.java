package app.listeners;

import android.view.View;

import com.talrino.nourish.AddFoodActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

/**
 * Puts the portion's grams into the amount field while flags[0] is set, so the amount watcher keeps the
 * label, then stores the portion's label in labelOut (null when noLabel is set) and checks the chip.
 */
public final class FoodLabelClickListener implements View.OnClickListener {
    public final JSONObject food;

    public final Chip chip;

    public final AddFoodActivity activity;

    public final TextInputEditText amountField;

    public final boolean noLabel;

    public final String[] labelOut;

    public final boolean[] flags;



    public FoodLabelClickListener(final AddFoodActivity activity, final boolean[] flags, final TextInputEditText amountField, final JSONObject food,
                                  final String[] labelOut, final boolean noLabel, final Chip chip) {
        this.activity = activity;
        this.flags = flags;
        this.amountField = amountField;
        this.food = food;
        this.labelOut = labelOut;
        this.noLabel = noLabel;
        this.chip = chip;
    }



    @Override
    public void onClick(View v) {
        this.flags[0] = true;
        this.amountField.setText(AddFoodActivity.formatNumber(this.food.optDouble("grams")));
        this.flags[0] = false;
        this.labelOut[0] = this.noLabel ? null : this.food.optString("label");
        this.chip.setChecked(true);
    }
}
