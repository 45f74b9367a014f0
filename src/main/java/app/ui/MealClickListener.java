/*
 * Handles taps on a history meal row, with the action chosen by index. Index 0 opens the
 * repeat-portion dialog for the meal JSON. Any other index asks to confirm deleting the meal,
 * naming it in the message, and hands the delete to a BodyPhotoDeleteListener built with the meal
 * id.
 */
package app.ui;

import app.json.JsonHelper;

import android.view.View;

import com.talrino.nourish.R;

import org.json.JSONObject;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.listeners.BodyPhotoDeleteListener;

public final class MealClickListener implements View.OnClickListener {
    public final int index;
    public final HistoryFragment fragment;
    public final JSONObject meal;

    public MealClickListener(HistoryFragment historyFragment, JSONObject jSONObject, int i) {
        this.index = i;
        this.fragment = historyFragment;
        this.meal = jSONObject;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        JSONObject jSONObject = this.meal;
        androidx.fragment.app.Fragment host = this.fragment;
        int offset;
        switch (i) {
            case 0:
                offset = HistoryFragment.defaultOffset;
                // The PostedAction built with the host fragment and 20 is passed to the repeat
                // dialog.
                RepeatPortionDialog.showRepeatDialog(fragment.requireContext(), jSONObject, new androidx.activity.PostedAction(host, 20));
                return;
            default:
                offset = HistoryFragment.defaultOffset;
                // optLong gives 0 when id is missing or not numeric, and the check below then
                // skips the delete dialog.
                long optLong = jSONObject.optLong("id");
                final String firstString = JsonHelper.optFirst(jSONObject, "displayTitle", "title");
                if (optLong > 0 && host.isAdded()) {
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(fragment.requireContext());
                    alertDialogBuilder.setTitle(R.string.delete_meal);
                    // Fall back to the generic meal label when the title is blank
                    boolean blank = true;
                    // The loop steps by code point, so a surrogate pair is tested as one
                    // character. An empty title is treated as blank.
                    for (int index = 0; index < firstString.length(); index += Character.charCount(firstString.codePointAt(index))) {
                        if (!Character.isWhitespace(firstString.codePointAt(index))) {
                            blank = false;
                            break;
                        }
                    }
                    String title = blank ? host.getString(R.string.meal) : firstString;
                    alertDialogBuilder.setMessage(host.getString(R.string.confirm_delete_meal, title));
                    // A null listener makes Cancel simply dismiss the dialog.
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                    alertDialogBuilder.setPositiveButton(R.string.delete, new BodyPhotoDeleteListener(host, optLong, 1));
                    alertDialogBuilder.show();
                    return;
                }
                return;
        }
    }
}
