package app.account;

import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import api.ApiCallback;
import app.ui.ProfileFragment;

/**
 * Reply of DELETE /api/users/me (kind 4): the account is gone, so the session ends and sign-in
 * opens; on an error the dialog stays with the message on the password field.
 */
public final class AccountDeleteHandler implements ApiCallback {
    public final int kind;
    public final ProfileFragment fragment;
    public final AlertDialog dialog;
    public final Button button;
    public final EditText input;

    public AccountDeleteHandler(ProfileFragment fragment, AlertDialog dialog, Button button, EditText input, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.dialog = dialog;
        this.button = button;
        this.input = input;
    }

    @Override
    public void onSuccess(JSONObject response) {
        dialog.dismiss();
        if (fragment.isAdded()) fragment.finishLogout();
    }

    @Override
    public void onError(String message) {
        button.setEnabled(true);
        input.setError(message);
    }
}
