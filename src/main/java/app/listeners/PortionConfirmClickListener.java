/*
 * Validates the gram amount typed into the portion dialog. If it is in range, it posts the food
 * id, the grams and an optional portion value to the food base pick endpoint. The confirm button
 * is disabled while the request is pending. SignInCodeCallback receives the dialog, button and
 * layout to finish the flow. Unreadable or out-of-range input only sets an error on the layout and
 * leaves the dialog open.
 */
package app.listeners;

import android.view.View;

import api.NourishApi;

import androidx.appcompat.app.AlertDialog;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

import requests.SignInCodeCallback;

public final class PortionConfirmClickListener implements View.OnClickListener {
    public final AddFoodActivity activity;
    public final TextInputEditText input;
    public final TextInputLayout layout;
    public final JSONObject food;
    public final String[] portions;
    public final AlertDialog dialog;

    public PortionConfirmClickListener(AlertDialog dialog, AddFoodActivity activity, TextInputEditText input, TextInputLayout layout, JSONObject food, String[] portions) {
        this.activity = activity;
        this.input = input;
        this.layout = layout;
        this.food = food;
        this.portions = portions;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        TextInputEditText input = this.input;
        JSONObject food = this.food;
        String[] portions = this.portions;
        AlertDialog dialog = this.dialog;
        AddFoodActivity activity = this.activity;
        double grams = 0.0;
        try {
            // A comma decimal works: "12,5" parses to 12.5. Unparseable text leaves grams at 0,
            // which fails the range check.
            grams = Double.parseDouble(String.valueOf(input.getText()).replace(',', '.'));
        } catch (Exception e) {
        }
        TextInputLayout layout = this.layout;
        // Accepts 1 to 5000 grams inclusive. NaN fails both comparisons and gets the error.
        if (grams >= 1.0 && grams <= 5000.0) {
            layout.setError((CharSequence) null);
            // Blocks double submits while the request runs. In this method the button is enabled
            // again only when building the request fails.
            view.setEnabled(false);
            try {
                JSONObject request = new JSONObject().put("id", food.optString("id")).put("grams", grams);
                // Only the first element of portions is read, and the portion key is sent only
                // when that element is set.
                if (portions[0] != null) {
                    request.put("portion", (Object) portions[0]);
                }
                NourishApi.getInstance(activity).postRequest("/api/food/base/pick", request, new SignInCodeCallback(activity, dialog, view, layout, 4));
                return;
            } catch (Exception e) {
                view.setEnabled(true);
                return;
            }
        }
        layout.setError(activity.getString(R.string.base_portion_invalid));
    }
}
