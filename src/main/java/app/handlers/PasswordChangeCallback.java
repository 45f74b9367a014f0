/*
 * Receives the reply to the password change request, with the dialog's parts handed over through
 * public fields that must be set before the reply arrives. Success closes the dialog and shows a
 * saved toast; an error keeps the dialog open, enables its button again and writes the message
 * into its status text.
 */
package app.handlers;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;

import com.talrino.nourish.R;

import org.json.JSONObject;

import api.ApiCallback;
import api.NourishApi;
import app.ui.ProfileFragment;

/** Reply of PUT /api/users/me/password: closes the dialog, or shows the error in it. */
public final class PasswordChangeCallback implements ApiCallback {
    public ProfileFragment fragment;
    public NourishApi api;
    public AlertDialog dialog;
    public Context context;
    public View button;
    public TextView status;

    @Override
    public void onSuccess(JSONObject response) {
        dialog.dismiss();
        Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String message) {
        // Enabling the button again lets the user retry with the dialog still showing.
        button.setEnabled(true);
        status.setText(message);
    }
}
