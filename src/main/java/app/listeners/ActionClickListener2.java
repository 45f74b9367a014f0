/*
 * Runs one of four form actions when a view is clicked, chosen by the mode fixed at construction.
 * The four untyped fields hold different objects in each mode, and onClick casts them back, so a
 * caller must pass the types its mode expects or a ClassCastException follows. Modes 0, 2 and the
 * default disable their button and send a request through the NourishApi singleton, handing the
 * button to the result callback. Mode 1 only updates a history view and sends nothing.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;

import api.NourishApi;
import app.account.AccountDeleteHandler;
import app.auth.SignInCodeCallback;
import androidx.appcompat.app.AlertDialog;
import app.dispatch.ApiRequest;
import androidx.appcompat.app.AppCompatDialog;
import app.training.HistoryView;
import app.ui.ProfileFragment;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Click handler for several forms; the mode selects the action. Empty required fields get an error
 * instead of a request.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * mode 0 saves an AI provider key, 1 applies a date range filter, 2 requests a sign-in code, 3 deletes
     * the account after asking for the password.
     */
    public final int mode;

    /**
     * The object the action works on: the AiConnectActivity in mode 0, the HistoryView in mode 1,
     * and the ProfileFragment in the other modes.
     */
    public final Object target;

    /**
     * The provider name String in mode 0, a two-element from/to String array in mode 1, the status
     * TextView in mode 2, and the delete Button otherwise.
     */
    public final Object extra;

    /**
     * The key field in mode 0, the text view that shows the range error in mode 1, the code field
     * in mode 2, and the password field otherwise.
     */
    public final TextView input;

    /**
     * The save MaterialButton in mode 0, the AlertDialog to close in mode 1, the request
     * MaterialButton in mode 2, and the AlertDialog otherwise.
     */
    public final KeyEvent.Callback dialog;

    /**
     * Used for modes 0 and 1. The first argument is stored in target and the fourth in dialog, so
     * callers pass the owning object first and the button or dialog fourth.
     */
    public ActionClickListener2(KeyEvent.Callback dialog, Serializable extra, TextView input, KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = dialog;
        this.extra = extra;
        this.input = input;
        this.dialog = target;
    }

    public ActionClickListener2(ProfileFragment fragment, EditText dialog, Button button, AlertDialog alertDialog) {
        this.mode = 3;
        this.target = fragment;
        this.input = dialog;
        this.extra = button;
        this.dialog = alertDialog;
    }

    public ActionClickListener2(ProfileFragment fragment, MaterialButton dialog, TextView extra, EditText input) {
        this.mode = 2;
        this.target = fragment;
        this.dialog = dialog;
        this.extra = extra;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
        case 0:
            AiConnectActivity activity = (AiConnectActivity) target;
            String provider = (String) extra;
            EditText keyEdit = (EditText) input;
            MaterialButton saveButton = (MaterialButton) dialog;
            String key = keyEdit.getText().toString().trim();
            if (key.isEmpty()) {
                keyEdit.setError(activity.getString(R.string.field_required));
            } else {
                saveButton.setEnabled(false);
                JSONObject json = new JSONObject();
                try {
                    json.put("apiKey", key);
                } catch (Exception ignored) {
                }

                // Locale.ROOT keeps the lower-cased provider in the path the same whatever the
                // device locale is. ApiRequest gets code 11 together with the button and the
                // field.
                NourishApi.getInstance(activity).putRequest("/api/users/me/ai/keys/" + provider.toLowerCase(Locale.ROOT), json, new ApiRequest(activity, saveButton, keyEdit, 11));
            }

            break;
        case 1: {
            HistoryView historyView = (HistoryView) target;
            String[] range = (String[]) extra;
            AppCompatDialog baseDialog = (AlertDialog) dialog;
            // The check runs only when both bounds are set and the from value sorts after the to
            // value as a string. In that case the error text is shown and the dialog stays open.
            // If either bound is empty, the range is accepted.
            if (!range[0].isEmpty() && !range[1].isEmpty() && range[0].compareTo(range[1]) > 0) {
                input.setText(R.string.comfort_daterange);
            } else {
                // Both bounds are stored, empty ones included, before reload runs, so the reload
                // reads the new range.
                historyView.from = range[0];
                historyView.to = range[1];
                baseDialog.dismiss();
                historyView.reload();
            }

            break;
        }
        case 2: {
            ProfileFragment fragment = (ProfileFragment) target;
            MaterialButton button = (MaterialButton) dialog;
            TextView status = (TextView) extra;
            EditText codeOut = (EditText) input;
            String[] languages = ProfileFragment.LANGUAGES;
            // Mode 2 checks no input. It disables the button and posts an empty JSON body, and
            // SignInCodeCallback with code 6 gets the status view, the code field and the button.
            button.setEnabled(false);
            NourishApi.getInstance(fragment.requireContext()).postRequest("/api/users/me/sign-in-code", new JSONObject(), new SignInCodeCallback(fragment, status, codeOut, button, 6));
            break;
        }
        default:
            ProfileFragment fragment1 = (ProfileFragment) target;
            EditText password = (EditText) input;
            Button deleteButton = (Button) extra;
            AlertDialog alertDialog = (AlertDialog) dialog;
            String[] languages1 = ProfileFragment.LANGUAGES;
            // Unlike the key in mode 0, the password is not trimmed. A password made only of
            // spaces passes the empty check and is sent as typed.
            String pwd = password.getText().toString();
            if (pwd.isEmpty()) {
                password.setError(fragment1.getString(R.string.delete_account_password_required));
            } else {
                deleteButton.setEnabled(false);
                JSONObject json = new JSONObject();
                try {
                    json.put("password", pwd);
                } catch (Exception ignored) {
                }

                // Any mode other than 0 to 2 reaches this account deletion, which sends the
                // password in the DELETE body. AccountDeleteHandler with code 4 gets the dialog,
                // the button and the field.
                NourishApi.getInstance(fragment1.requireContext()).delete("/api/users/me", json, new AccountDeleteHandler(fragment1, alertDialog, deleteButton, password, 4));
            }
        }
    }
}
