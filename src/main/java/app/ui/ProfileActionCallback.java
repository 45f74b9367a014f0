/*
 * Turns account-action API results into profile-screen UI. In mode 0, a success response opens a
 * delete-account confirmation dialog. Its input is either a masked password field or, when the
 * response's passwordEnabled flag is false, a six-digit numeric code field with a button that
 * sends the code. Errors in mode 0 become a long toast while the fragment is attached. Any other
 * mode passes success data to the fragment's scene-card renderer and ignores errors.
 */
package app.ui;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

import api.ApiCallback;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.listeners.ActionClickListener2;

public final class ProfileActionCallback implements ApiCallback {
    /**
     * 0 selects the delete-account flow; any other value renders a scene card on success and does
     * nothing on error.
     */
    public final int mode;

    public ProfileActionCallback(ProfileFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    public final ProfileFragment fragment;

    @Override
    public final void onError(String message) {
        switch (mode) {
            case 0:
                ProfileFragment fragment = this.fragment;
                if (fragment.isAdded()) {
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject object) {
        switch (mode) {
            case 0:
                ProfileFragment fragment = this.fragment;
                if (fragment.isAdded()) {
                    // A missing passwordEnabled key counts as true, so needsPassword is false and
                    // the plain password field is shown.
                    boolean needsPassword = !object.optBoolean("passwordEnabled", true);
                    if (fragment.isAdded()) {
                        EditText input = new EditText(fragment.requireContext());
                        // The password variation masks typed characters.
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        input.setHint(R.string.password);
                        input.setAutofillHints("password");
                        LinearLayout dialog = new LinearLayout(fragment.requireContext());
                        dialog.setOrientation(LinearLayout.VERTICAL);
                        int padding = fragment.getResources().getDimensionPixelSize(R.dimen.gap_l);
                        dialog.setPadding(padding, 0, padding, 0);
                        // The same EditText is switched from password entry to a numeric field
                        // limited to 6 characters, and a send button and status line are added
                        // above it.
                        if (needsPassword) {
                            input.setHint(R.string.signin_code);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                            TextView status = new TextView(fragment.requireContext());
                            MaterialButton send = new MaterialButton(fragment.requireContext(), null);
                            send.setText(R.string.signin_security_code);
                            send.setOnClickListener(new ActionClickListener2(fragment, send, status, input));
                            dialog.addView(send);
                            dialog.addView(status);
                        }
                        dialog.addView(input);
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                        builder.setTitle(R.string.delete_account_confirm_title);
                        // The warning text follows the same flag that chose the input type.
                        builder.setMessage(needsPassword ? R.string.signin_delete_warning : R.string.delete_account_warning);
                        builder.setView(dialog);
                        builder.setNegativeButton(R.string.cancel, null);
                        // No click listener is given here; the show listener attached below
                        // receives the dialog, the input and mode 0.
                        builder.setPositiveButton(R.string.delete_account_forever, null);
                        // create() is used instead of show() so the show listener can be attached
                        // before the dialog appears.
                        AlertDialog alert = builder.create();
                        alert.setOnShowListener(new DialogShowListener2(fragment, alert, input, 0));
                        alert.show();
                    }
                }
                break;
            default:
                // Scene cards are rendered only while the fragment is attached and its view
                // binding exists.
                if (this.fragment.isAdded() && this.fragment.binding != null) {
                    ProfileFragment.renderSceneCard(this.fragment, object);
                }
                break;
        }
    }
}
