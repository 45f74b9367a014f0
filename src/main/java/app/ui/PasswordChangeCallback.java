/*
 * Handles two kinds of API reply for the profile screen, chosen by the index given at
 * construction. Index 0 opens a password dialog built from the reply, and its passwordEnabled flag
 * decides whether the user changes an existing password or sets one using a sign-in code. Any
 * other index finishes a test push request, and both of its outcomes re-enable the test push
 * button. Each path checks that the fragment is still added or its binding still exists before
 * touching views.
 */
package app.ui;

import android.text.InputFilter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import api.ApiCallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.listeners.ActionClickListener2;

import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentProfileBinding;
import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

public final class PasswordChangeCallback implements ApiCallback {
    public final int callbackIndex;
    public final ProfileFragment fragment;

    public PasswordChangeCallback(ProfileFragment fragment, int callbackIndex) {
        this.callbackIndex = callbackIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onError(String message) {
        int callbackIndex = this.callbackIndex;
        ProfileFragment fragment = this.fragment;
        switch (callbackIndex) {
            case 0:
                // Index 0 only toasts, and only while the fragment is attached, since
                // requireContext throws when it is not.
                if (fragment.isAdded()) {
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show();
                }
                break;
            // Any other index shows the error in the message line and lets the user try the test
            // push again.
            default:
                FragmentProfileBinding binding = fragment.binding;
                if (binding != null) {
                    binding.testPushButton.setEnabled(true);
                    fragment.binding.messageText.setText(message);
                }
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject json) {
        int callbackIndex = this.callbackIndex;
        ProfileFragment fragment = this.fragment;
        switch (callbackIndex) {
            case 0:
                if (!fragment.isAdded()) {
                    break;
                }
                // A missing passwordEnabled counts as true, so only an explicit false switches to
                // sign-in code mode.
                boolean useSigninCode = !json.optBoolean("passwordEnabled", true);
                if (fragment.isAdded()) {
                    var context = fragment.requireContext();
                    var form = new LinearLayout(context);
                    form.setOrientation(LinearLayout.VERTICAL);
                    var pad = fragment.getResources().getDimensionPixelSize(R.dimen.gap_l);
                    form.setPadding(pad, 0, pad, 0);
                    var current = ProfileFragment.passwordField(R.string.current_password, context, "password");
                    // In code mode the first field takes numbers only and at most 6 characters.
                    if (useSigninCode) {
                        current.setHint(R.string.signin_code);
                        current.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                        current.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    }
                    // Both new-password fields are created with "newPassword", while the current
                    // field uses "password".
                    var replacement = ProfileFragment.passwordField(R.string.new_password, context, "newPassword");
                    var confirm = ProfileFragment.passwordField(R.string.repeat_password, context, "newPassword");
                    var error = new TextView(context);
                    error.setTextColor(ContextCompat.getColor(context,
                            R.color.danger));
                    error.setPadding(0, fragment.getResources().getDimensionPixelSize(R.dimen.gap_s), 0, 0);
                    // In code mode a button with the sign-in security code text comes first in the
                    // form, and its listener receives the error label and the code field.
                    if (useSigninCode) {
                        var setupButton = new MaterialButton(fragment.requireContext(), null);
                        setupButton.setText(R.string.signin_security_code);
                        setupButton.setOnClickListener(
                                new ActionClickListener2(fragment, setupButton, error, current));
                        form.addView(setupButton);
                    }
                    // The view order is fixed: the optional code button, then the current, new and
                    // repeat fields, then the error label at the bottom.
                    form.addView(current);
                    form.addView(replacement);
                    form.addView(confirm);
                    form.addView(error);
                    // The positive button is created without a listener. DialogSetupListener
                    // receives the dialog, the error label, all three fields and the context when
                    // the dialog is shown.
                    var builder = new MaterialAlertDialogBuilder(context);
                    builder.setTitle(useSigninCode ? R.string.signin_set_password : R.string.change_password)
                            .setMessage(R.string.change_password_hint).setView(form)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.change_password, null);
                    var dialog = builder.create();
                    dialog.setOnShowListener(new DialogSetupListener(fragment, dialog, error, current, replacement, confirm, context));
                    dialog.show();
                }
                break;
            default:
                if (fragment.binding == null || !fragment.isAdded()) {
                    break;
                }
                fragment.binding.testPushButton.setEnabled(true);
                // A test counts as sent only when delivered is above zero; a missing or zero count
                // shows the not-configured text. The duration 1 equals Toast.LENGTH_LONG.
                Toast.makeText(fragment.requireContext(),
                        json.optInt("delivered") > 0 ? R.string.test_notification_sent
                                : R.string.push_not_configured, 1).show();
                break;
        }
    }
}
