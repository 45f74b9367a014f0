/*
 * Holds typed references to the twelve child views of the item_builder_exercise layout and to its
 * card root. Both inflate methods end in bind, which looks up every id beneath the given root and
 * builds an instance only when all twelve are found. After that, callers read the public final
 * fields and getRoot, and no further lookups happen.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ItemBuilderExerciseBinding implements ViewBinding {
  /**
   * The card is private and reachable only through getRoot, which returns it typed as
   * MaterialCardView rather than plain View.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView builderExerciseName;

  @NonNull
  public final TextInputEditText durationInput;

  @NonNull
  public final TextInputLayout durationWrapper;

  @NonNull
  public final MaterialButton moveDown;

  @NonNull
  public final MaterialButton moveUp;

  @NonNull
  public final MaterialButton removeExercise;

  @NonNull
  public final TextInputEditText repGoalInput;

  @NonNull
  public final MaterialSwitch repGoalSwitch;

  @NonNull
  public final TextInputLayout repGoalWrapper;

  @NonNull
  public final TextInputEditText restInput;

  @NonNull
  public final TextInputEditText setsInput;

  @NonNull
  public final TextInputLayout setsWrapper;

  /**
   * Private, so instances come only from bind, which has already checked that each argument is
   * non-null.
   */
  private ItemBuilderExerciseBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView builderExerciseName, @NonNull TextInputEditText durationInput,
      @NonNull TextInputLayout durationWrapper, @NonNull MaterialButton moveDown,
      @NonNull MaterialButton moveUp, @NonNull MaterialButton removeExercise,
      @NonNull TextInputEditText repGoalInput, @NonNull MaterialSwitch repGoalSwitch,
      @NonNull TextInputLayout repGoalWrapper, @NonNull TextInputEditText restInput,
      @NonNull TextInputEditText setsInput, @NonNull TextInputLayout setsWrapper) {
    this.rootView = rootView;
    this.builderExerciseName = builderExerciseName;
    this.durationInput = durationInput;
    this.durationWrapper = durationWrapper;
    this.moveDown = moveDown;
    this.moveUp = moveUp;
    this.removeExercise = removeExercise;
    this.repGoalInput = repGoalInput;
    this.repGoalSwitch = repGoalSwitch;
    this.repGoalWrapper = repGoalWrapper;
    this.restInput = restInput;
    this.setsInput = setsInput;
    this.setsWrapper = setsWrapper;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBuilderExerciseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until a caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBuilderExerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given. The parent still supplies layout params
    // for the root, and attaching is left to the next step.
    View root = inflater.inflate(R.layout.item_builder_exercise, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBuilderExerciseBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block straight to the error code, skipping the
    // return. Because id always holds the last id tried, the message names the first missing view
    // in this order.
    missingId: {
      id = R.id.builderExerciseName;
      TextView builderExerciseName = ViewBindings.findChildViewById(rootView, id);
      if (builderExerciseName == null) {
        break missingId;
      }

      id = R.id.durationInput;
      TextInputEditText durationInput = ViewBindings.findChildViewById(rootView, id);
      if (durationInput == null) {
        break missingId;
      }

      id = R.id.durationWrapper;
      TextInputLayout durationWrapper = ViewBindings.findChildViewById(rootView, id);
      if (durationWrapper == null) {
        break missingId;
      }

      id = R.id.moveDown;
      MaterialButton moveDown = ViewBindings.findChildViewById(rootView, id);
      if (moveDown == null) {
        break missingId;
      }

      id = R.id.moveUp;
      MaterialButton moveUp = ViewBindings.findChildViewById(rootView, id);
      if (moveUp == null) {
        break missingId;
      }

      id = R.id.removeExercise;
      MaterialButton removeExercise = ViewBindings.findChildViewById(rootView, id);
      if (removeExercise == null) {
        break missingId;
      }

      id = R.id.repGoalInput;
      TextInputEditText repGoalInput = ViewBindings.findChildViewById(rootView, id);
      if (repGoalInput == null) {
        break missingId;
      }

      id = R.id.repGoalSwitch;
      MaterialSwitch repGoalSwitch = ViewBindings.findChildViewById(rootView, id);
      if (repGoalSwitch == null) {
        break missingId;
      }

      id = R.id.repGoalWrapper;
      TextInputLayout repGoalWrapper = ViewBindings.findChildViewById(rootView, id);
      if (repGoalWrapper == null) {
        break missingId;
      }

      id = R.id.restInput;
      TextInputEditText restInput = ViewBindings.findChildViewById(rootView, id);
      if (restInput == null) {
        break missingId;
      }

      id = R.id.setsInput;
      TextInputEditText setsInput = ViewBindings.findChildViewById(rootView, id);
      if (setsInput == null) {
        break missingId;
      }

      id = R.id.setsWrapper;
      TextInputLayout setsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (setsWrapper == null) {
        break missingId;
      }

      // rootView must be a MaterialCardView, or this cast throws ClassCastException even after all
      // twelve lookups have succeeded.
      return new ItemBuilderExerciseBinding((MaterialCardView) rootView, builderExerciseName,
          durationInput, durationWrapper, moveDown, moveUp, removeExercise, repGoalInput,
          repGoalSwitch, repGoalWrapper, restInput, setsInput, setsWrapper);
    }
    // getResourceName gives the full name, so a missing durationInput yields "Missing required
    // view with ID: <package>:id/durationInput". A missing view throws here; bind never returns
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
