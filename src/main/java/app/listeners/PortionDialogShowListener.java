/*
 * Runs when the portion dialog appears. It replaces the positive button's click handler with a
 * PortionConfirmClickListener that carries the same dialog, input, layout, food and portions, so
 * validation and the request happen before the dialog closes.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.talrino.nourish.AddFoodActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public final class PortionDialogShowListener implements DialogInterface.OnShowListener {
    public final AddFoodActivity activity;
    public final AlertDialog dialog;
    public final TextInputEditText input;
    public final TextInputLayout layout;
    public final JSONObject food;
    public final String[] portions;

    public PortionDialogShowListener(AlertDialog dialog, AddFoodActivity activity, TextInputEditText input, TextInputLayout layout, JSONObject food, String[] portions) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
        this.layout = layout;
        this.food = food;
        this.portions = portions;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        TextInputEditText input = this.input;
        TextInputLayout layout = this.layout;
        JSONObject food = this.food;
        String[] portions = this.portions;
        AddFoodActivity activity = this.activity;
        AlertDialog dialog1 = this.dialog;
        // Replace the positive button's handler so the dialog stays open until the portion is valid
        dialog1.getButton(-1).setOnClickListener(new PortionConfirmClickListener(dialog1, activity, input, layout, food, portions));
    }
}
