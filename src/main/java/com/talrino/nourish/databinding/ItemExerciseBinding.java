/*
 * Binds the item_exercise layout's card root and four TextViews into final fields. Both inflate
 * methods delegate to bind, which fails fast if any of the four ids is absent beneath the root.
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
import com.google.android.material.card.MaterialCardView;

public final class ItemExerciseBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView exerciseAction;

  @NonNull
  public final TextView exerciseBadge;

  @NonNull
  public final TextView exerciseMeta;

  @NonNull
  public final TextView exerciseName;

  private ItemExerciseBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView exerciseAction, @NonNull TextView exerciseBadge,
      @NonNull TextView exerciseMeta, @NonNull TextView exerciseName) {
    this.rootView = rootView;
    this.exerciseAction = exerciseAction;
    this.exerciseBadge = exerciseBadge;
    this.exerciseMeta = exerciseMeta;
    this.exerciseName = exerciseName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExerciseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so that the parent's layout params apply, then adds the root itself
   * only when attachToParent is true.
   */
  @NonNull
  public static ItemExerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_exercise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExerciseBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. If exerciseBadge is missing, the break leaves id at
    // R.id.exerciseBadge, and exerciseMeta and exerciseName are never searched.
    missingId: {
      id = R.id.exerciseAction;
      TextView exerciseAction = ViewBindings.findChildViewById(rootView, id);
      if (exerciseAction == null) {
        break missingId;
      }

      id = R.id.exerciseBadge;
      TextView exerciseBadge = ViewBindings.findChildViewById(rootView, id);
      if (exerciseBadge == null) {
        break missingId;
      }

      id = R.id.exerciseMeta;
      TextView exerciseMeta = ViewBindings.findChildViewById(rootView, id);
      if (exerciseMeta == null) {
        break missingId;
      }

      id = R.id.exerciseName;
      TextView exerciseName = ViewBindings.findChildViewById(rootView, id);
      if (exerciseName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a MaterialCardView.
      return new ItemExerciseBinding((MaterialCardView) rootView, exerciseAction, exerciseBadge,
          exerciseMeta, exerciseName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
