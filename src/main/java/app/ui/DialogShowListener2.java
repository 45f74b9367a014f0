/*
 * Sets up a dialog's buttons after it is shown, and kind decides both the setup and how target and
 * extra are cast. Kind 0 treats them as a profile fragment and a password input, then restyles and
 * rewires the positive button. Any other kind treats them as an API response handler and a workout
 * JSON object, then adds a long-press listener to the neutral button.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import app.listeners.ActionClickListener2;
import app.listeners.ApiResponseHandler;

import com.talrino.nourish.R;

import org.json.JSONObject;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
  public final int kind;
  public final Object target;
  public final AlertDialog dialog;
  public final Object extra;

  public DialogShowListener2(Object target, AlertDialog dialog, Object extra, int kind) {
    this.kind = kind;
    this.target = target;
    this.dialog = dialog;
    this.extra = extra;
  }

  @Override
  public void onShow(DialogInterface d) {
    switch (kind) {
      case 0:
        {
          // If kind does not match the argument types, the cast fails with a ClassCastException
          // when the dialog shows.
          ProfileFragment fragment = (ProfileFragment) target;
          EditText firstPasswordInput = (EditText) extra;
          Button setPassword = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
          Context context = fragment.requireContext();
          // A listener set on the button itself replaces the dialog's own click handling, so that
          // press no longer closes the dialog by itself.
          setPassword.setTextColor(ContextCompat.getColor(context, R.color.danger));
          setPassword.setOnClickListener(
              new ActionClickListener2(fragment, firstPasswordInput, setPassword, dialog));
          return;
        }
      default:
        {
          ApiResponseHandler handler = (ApiResponseHandler) target;
          JSONObject workout = (JSONObject) extra;
          // Only a long press deletes; a normal tap on the neutral button keeps whatever listener
          // the builder gave it.
          dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
              .setOnLongClickListener(new WorkoutDeleteListener(handler, workout, dialog));
          return;
        }
    }
  }
}
