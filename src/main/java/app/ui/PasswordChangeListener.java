/*
 * Validates a password change form on submit and stops at the first check that fails, setting an
 * error on that field. The checks run in order: current password present, new password at least 10
 * characters, confirmation equal to the new one. When all pass, it disables the submit button and
 * sends a PUT with the current and new passwords. The reply goes to a PasswordChangeCallback that
 * is handed the fragment, API, dialog, context, button and status view.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.nourish.R;

import org.json.JSONObject;

import api.NourishApi;
import androidx.appcompat.app.AlertDialog;
import app.handlers.PasswordChangeCallback;

/** Submit handler: clears the message, validates the fields and sends the password change. */
public final class PasswordChangeListener implements View.OnClickListener {
    public final ProfileFragment fragment;
    public final TextView title;
    public final EditText currentPassword;
    public final EditText newPassword;
    public final EditText confirmPassword;
    public final Button submitButton;
    public final Context context;
    /**
     * The dialog passed on to PasswordChangeCallback as its dialog.
     */
    public final AlertDialog callback;

    public PasswordChangeListener(ProfileFragment fragment, TextView title, EditText currentPassword, EditText newPassword, EditText confirmPassword, Button submitButton, Context context, AlertDialog callback) {
        this.fragment = fragment;
        this.title = title;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
        this.submitButton = submitButton;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        String[] languages = ProfileFragment.LANGUAGES;
        ProfileFragment fragment = this.fragment;
        TextView title = this.title;
        // Clears any earlier status message first, so an old result is not left showing beside new
        // field errors.
        title.setText("");
        EditText currentField = currentPassword;
        String current = currentField.getText().toString(), newPass = this.newPassword.getText().toString();
        if (current.isEmpty()) {
            currentField.setError(fragment.getString(R.string.field_required));
            return;
        }
        // length() counts UTF-16 chars, so 9 characters is rejected and 10 passes.
        if (newPass.length() < 10) {
            this.newPassword.setError(fragment.getString(R.string.password_too_short));
            return;
        }
        // Only the new password and the confirmation are compared; the current password was
        // already checked above, so each tap shows at most one field error.
        if (!newPass.equals(this.confirmPassword.getText().toString())) {
            this.confirmPassword.setError(fragment.getString(R.string.passwords_differ));
            return;
        }
        View submit = submitButton;
        // The button is disabled only after every check passes, so a failed validation leaves it
        // usable. The callback receives this button.
        submit.setEnabled(false);
        JSONObject body = new JSONObject();
        // With two non-null names and String values, put cannot throw here; the catch exists only
        // for the checked JSONException.
        try {
            body.put("currentPassword", current).put("newPassword", newPass);
        } catch (Exception ignored) {}
        Context context = this.context;
        NourishApi api = NourishApi.getInstance(context);
        PasswordChangeCallback passwordCallback = new PasswordChangeCallback();
        passwordCallback.fragment = fragment;
        passwordCallback.api = api;
        passwordCallback.dialog = callback;
        passwordCallback.context = context;
        passwordCallback.button = submit;
        passwordCallback.status = title;
        api.putRequest("/api/users/me/password", body, passwordCallback);
    }
}
