/*
 * Binds the login layout R.layout.activity_login to 18 typed, non-null view fields. inflate
 * creates the tree and passes its root to bind. bind looks up each of the 18 views by id in a
 * fixed order, casts it, and builds the binding only when all are present; otherwise it throws,
 * naming the first missing id. The root is a ScrollView available only through getRoot, because no
 * public field points at it.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to ScrollView. The cast throws ClassCastException for any
   * other root class.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton appleButton;

  /**
   * The MaterialButtonToggleGroup is bound as its own field. loginToggle and registerToggle are
   * separate lookups from the root, not obtained through this group.
   */
  @NonNull
  public final MaterialButtonToggleGroup authToggle;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final MaterialButton emailCodeButton;

  @NonNull
  public final TextView emailCodeHint;

  /**
   * Typed as plain EditText, so any EditText subclass in the layout, such as a TextInputEditText,
   * passes the cast.
   */
  @NonNull
  public final EditText emailCodeInput;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final MaterialButton forgotButton;

  @NonNull
  public final MaterialButton googleButton;

  @NonNull
  public final MaterialButton loginToggle;

  @NonNull
  public final MaterialButton microsoftButton;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final MaterialButton passwordModeButton;

  /**
   * Typed as ProgressBar, the broadest class the cast accepts here, so any ProgressBar subclass in
   * the layout binds.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton registerToggle;

  @NonNull
  public final MaterialButton resendCodeButton;

  /**
   * Private so instances arise only from bind after every lookup succeeded. Each field is final
   * and set once.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton appleButton,
      @NonNull MaterialButtonToggleGroup authToggle, @NonNull MaterialButton continueButton,
      @NonNull MaterialButton emailCodeButton, @NonNull TextView emailCodeHint,
      @NonNull EditText emailCodeInput, @NonNull EditText emailInput, @NonNull TextView errorText,
      @NonNull MaterialButton forgotButton, @NonNull MaterialButton googleButton,
      @NonNull MaterialButton loginToggle, @NonNull MaterialButton microsoftButton,
      @NonNull EditText nameInput, @NonNull EditText passwordInput,
      @NonNull MaterialButton passwordModeButton, @NonNull ProgressBar progress,
      @NonNull MaterialButton registerToggle, @NonNull MaterialButton resendCodeButton) {
    this.rootView = rootView;
    this.appleButton = appleButton;
    this.authToggle = authToggle;
    this.continueButton = continueButton;
    this.emailCodeButton = emailCodeButton;
    this.emailCodeHint = emailCodeHint;
    this.emailCodeInput = emailCodeInput;
    this.emailInput = emailInput;
    this.errorText = errorText;
    this.forgotButton = forgotButton;
    this.googleButton = googleButton;
    this.loginToggle = loginToggle;
    this.microsoftButton = microsoftButton;
    this.nameInput = nameInput;
    this.passwordInput = passwordInput;
    this.passwordModeButton = passwordModeButton;
    this.progress = progress;
    this.registerToggle = registerToggle;
    this.resendCodeButton = resendCodeButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // No public field duplicates this root, unlike the bindings whose root also appears as a
    // field.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching. The caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so parent only supplies layout params. The addView below
    // does the attaching when asked.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // All 18 lookups happen inside bind, so a missing view throws here instead of returning a
    // partial binding.
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block. The block ends in a return, so the code
    // after it runs only after a break.
    missingId: {
      id = R.id.appleButton;
      // findChildViewById returns null when no descendant has the id, and the null check then
      // breaks with id left on this view.
      MaterialButton appleButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (appleButton == null) {
        break missingId;
      }

      id = R.id.authToggle;
      MaterialButtonToggleGroup authToggle =
          (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (authToggle == null) {
        break missingId;
      }

      id = R.id.continueButton;
      MaterialButton continueButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.emailCodeButton;
      MaterialButton emailCodeButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (emailCodeButton == null) {
        break missingId;
      }

      id = R.id.emailCodeHint;
      TextView emailCodeHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emailCodeHint == null) {
        break missingId;
      }

      id = R.id.emailCodeInput;
      EditText emailCodeInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (emailCodeInput == null) {
        break missingId;
      }

      id = R.id.emailInput;
      EditText emailInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.forgotButton;
      MaterialButton forgotButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (forgotButton == null) {
        break missingId;
      }

      id = R.id.googleButton;
      MaterialButton googleButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (googleButton == null) {
        break missingId;
      }

      id = R.id.loginToggle;
      MaterialButton loginToggle = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (loginToggle == null) {
        break missingId;
      }

      id = R.id.microsoftButton;
      MaterialButton microsoftButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (microsoftButton == null) {
        break missingId;
      }

      id = R.id.nameInput;
      EditText nameInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      EditText passwordInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.passwordModeButton;
      MaterialButton passwordModeButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (passwordModeButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.registerToggle;
      MaterialButton registerToggle = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (registerToggle == null) {
        break missingId;
      }

      id = R.id.resendCodeButton;
      // Final lookup. Getting past it means every required view exists with the expected class.
      MaterialButton resendCodeButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (resendCodeButton == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Several share MaterialButton or
      // EditText, so a swap would compile and bind the wrong view.
      return new ActivityLoginBinding((ScrollView) rootView, appleButton, authToggle,
          continueButton, emailCodeButton, emailCodeHint, emailCodeInput, emailInput, errorText,
          forgotButton, googleButton, loginToggle, microsoftButton, nameInput, passwordInput,
          passwordModeButton, progress, registerToggle, resendCodeButton);
    }
    // Reached only via break, so id is the first id not found. getResourceName gives its
    // package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at bind time, naming the missing view, rather than leaving a null field to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
