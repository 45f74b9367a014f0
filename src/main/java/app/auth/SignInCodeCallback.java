package app.auth;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.reminders.RemindersActivity;

import org.json.JSONObject;

import api.ApiCallback;
import app.ui.ProfileFragment;

/**
 * Reply of a request sent from a form. Kind 4: a food picked from the food base (a: AddFoodActivity,
 * b: the dialog, c: the add button, d: the grams field's layout); kind 5: a reminder saved (a:
 * RemindersActivity, b: the sheet, c: the save button, d: the error text); kind 6: a sign-in code
 * requested from the profile's dialogs (a: ProfileFragment, b: the status text, c: the code field,
 * d: the request button).
 */
public final class SignInCodeCallback implements ApiCallback {
    public final int kind;
    public final Object a, b, c, d;

    public SignInCodeCallback(Object a, Object b, Object c, Object d, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public void onSuccess(JSONObject response) {
        switch (kind) {
            case 4: {
                AddFoodActivity activity = (AddFoodActivity) a;
                if (activity.isFinishing()) return;
                ((Dialog) b).dismiss();
                JSONObject item = response.optJSONObject("item");
                activity.addFoodItem(item != null ? item : response, response.optString("name"));
                return;
            }
            case 5: {
                RemindersActivity activity = (RemindersActivity) a;
                if (activity.isFinishing()) return;
                ((Dialog) b).dismiss();
                activity.loadReminders();
                return;
            }
            default: {
                ProfileFragment fragment = (ProfileFragment) a;
                ((View) d).setEnabled(true);
                if (!fragment.isAdded()) return;
                ((TextView) b).setText(R.string.signin_verify_email);
                ((EditText) c).requestFocus();
                return;
            }
        }
    }

    @Override
    public void onError(String message) {
        switch (kind) {
            case 4:
                ((View) c).setEnabled(true);
                ((TextInputLayout) d).setError(message);
                return;
            case 5:
                ((View) c).setEnabled(true);
                ((TextView) d).setText(message);
                return;
            default:
                ((View) d).setEnabled(true);
                ((TextView) b).setText(message);
                return;
        }
    }
}
