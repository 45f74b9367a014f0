/*
 * Wires the password dialog's positive button once the dialog is shown, passing every view and the
 * context it was built with to a PasswordChangeListener. The fields only carry these references
 * from construction to onShow. The button is read from the dialog held here, not from the
 * DialogInterface passed in.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class DialogSetupListener implements DialogInterface.OnShowListener {
  public final ProfileFragment fragment;
  public final AlertDialog dialog;
  public final TextView messageText;
  public final EditText firstField;
  public final EditText secondField;
  public final EditText thirdField;
  public final Context context;

  public DialogSetupListener(ProfileFragment fragment, AlertDialog dialog, TextView messageText, EditText firstPasswordInput, EditText currentPasswordInput, EditText newPasswordInput,Context context) {
    this.fragment = fragment;
    this.dialog = dialog;
    this.messageText = messageText;
    // The three inputs keep their order as first, second and third field: the first password
    // input, then the current password, then the new password.
    this.firstField = firstPasswordInput;
    this.secondField = currentPasswordInput;
    this.thirdField = newPasswordInput;
    this.context = context;
  }

  @Override
  public void onShow(DialogInterface d) {
    TextView messageText = this.messageText;
    EditText firstPasswordInput = this.firstField;
    EditText currentPasswordInput = this.secondField;
    EditText newPasswordInput = this.thirdField;
    Context context = this.context;
    ProfileFragment fragment = this.fragment;
    AlertDialog dialog = this.dialog;
      // The button exists only after the dialog is shown. Setting the listener on the button
      // itself replaces the dialog's own click handling, so PasswordChangeListener decides when
      // to close.
      Button savePassword = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      // Each show attaches a fresh listener to the same views, replacing any earlier one if the
      // dialog is shown again.
      savePassword.setOnClickListener(
          new PasswordChangeListener(
              fragment,
              messageText,
              firstPasswordInput,
              currentPasswordInput,
              newPasswordInput,
              savePassword,
              context,
              dialog));
    }

}
