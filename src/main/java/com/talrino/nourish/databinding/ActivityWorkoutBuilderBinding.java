/*
 * Binds the views of the workout builder layout, which has a LinearLayout at its top, to typed
 * fields. Both inflate methods inflate the layout and then hand the root to bind. Bind looks up
 * each required child by id in declaration order and throws on the first one that is absent,
 * naming it. The resulting holder is immutable, and builderRoot and getRoot give back the same
 * LinearLayout.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityWorkoutBuilderBinding implements ViewBinding {
  /**
   * Same object as builderRoot; getRoot returns it.
   */
  @NonNull private final LinearLayout rootView;

  public final MaterialButton addExerciseButton;

  @NonNull public final LinearLayout builderActions;

  public final MaterialButton builderClose;

  @NonNull public final TextView builderEmpty;

  @NonNull public final RecyclerView builderList;

  @NonNull public final LinearLayout builderRoot;

  @NonNull public final TextView builderTitle;

  @NonNull public final TextInputEditText nameInput;

  public final MaterialButton saveWorkoutButton;

  private ActivityWorkoutBuilderBinding(@NonNull LinearLayout rootView,
      MaterialButton addExerciseButton, @NonNull LinearLayout builderActions,
      MaterialButton builderClose, @NonNull TextView builderEmpty,
      @NonNull RecyclerView builderList, @NonNull LinearLayout builderRoot,
      @NonNull TextView builderTitle, @NonNull TextInputEditText nameInput,
      MaterialButton saveWorkoutButton) {
    this.rootView = rootView;
    this.addExerciseButton = addExerciseButton;
    this.builderActions = builderActions;
    this.builderClose = builderClose;
    this.builderEmpty = builderEmpty;
    this.builderList = builderList;
    this.builderRoot = builderRoot;
    this.builderTitle = builderTitle;
    this.nameInput = nameInput;
    this.saveWorkoutButton = saveWorkoutButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWorkoutBuilderBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a detached root with no parent, which the caller must attach itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkoutBuilderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the parent supply layout params.
    // Attachment then happens only when the flag is set, which needs a non-null parent or addView
    // throws.
    View root = inflater.inflate(R.layout.activity_workout_builder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWorkoutBuilderBinding bind(@NonNull View rootView) {
    // Tracks the id being searched, so a break reports exactly the view that failed.
    int id;
    // A break from anywhere in this labeled block skips the constructor call and lands on the
    // throw below.
    missingId: {
      id = R.id.addExerciseButton;
      MaterialButton addExerciseButton = ViewBindings.findChildViewById(rootView, id);
      if (addExerciseButton == null) {
        break missingId;
      }

      id = R.id.builderActions;
      LinearLayout builderActions = ViewBindings.findChildViewById(rootView, id);
      if (builderActions == null) {
        break missingId;
      }

      id = R.id.builderClose;
      MaterialButton builderClose = ViewBindings.findChildViewById(rootView, id);
      if (builderClose == null) {
        break missingId;
      }

      id = R.id.builderEmpty;
      TextView builderEmpty = ViewBindings.findChildViewById(rootView, id);
      if (builderEmpty == null) {
        break missingId;
      }

      id = R.id.builderList;
      RecyclerView builderList = ViewBindings.findChildViewById(rootView, id);
      if (builderList == null) {
        break missingId;
      }

      // The root is cast, not searched for, because findChildViewById only looks below the root.
      // If the layout's top view were not a LinearLayout, this line would throw a
      // ClassCastException.
      LinearLayout builderRoot = (LinearLayout) rootView;

      id = R.id.builderTitle;
      TextView builderTitle = ViewBindings.findChildViewById(rootView, id);
      if (builderTitle == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.saveWorkoutButton;
      MaterialButton saveWorkoutButton = ViewBindings.findChildViewById(rootView, id);
      if (saveWorkoutButton == null) {
        break missingId;
      }

      return new ActivityWorkoutBuilderBinding((LinearLayout) rootView, addExerciseButton,
          builderActions, builderClose, builderEmpty, builderList, builderRoot, builderTitle,
          nameInput, saveWorkoutButton);
    }
    // Example: with nameInput absent, every earlier lookup succeeds, id holds R.id.nameInput, and
    // the message ends with its name "id/nameInput".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
