/*
 * Binds the views of the exercise library layout to typed final fields so callers reach them
 * without their own lookups. Either inflate overload builds the tree from
 * R.layout.activity_exercise_library and hands its root to bind. bind finds six required children
 * by id, casts each one and passes them to the private constructor, so no binding exists with a
 * required view missing. The root is a LinearLayout, and both getRoot and libraryRoot return that
 * same object.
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
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityExerciseLibraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroup categoryChips;

  @NonNull
  public final RecyclerView exerciseList;

  @NonNull
  public final MaterialButton libraryClose;

  @NonNull
  public final TextView libraryEmpty;

  /**
   * Not looked up by id: bind casts the root view itself, so this is the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout libraryRoot;

  @NonNull
  public final TextView libraryTitle;

  @NonNull
  public final TextInputEditText searchInput;

  private ActivityExerciseLibraryBinding(@NonNull LinearLayout rootView,
      @NonNull ChipGroup categoryChips, @NonNull RecyclerView exerciseList,
      @NonNull MaterialButton libraryClose, @NonNull TextView libraryEmpty,
      @NonNull LinearLayout libraryRoot, @NonNull TextView libraryTitle,
      @NonNull TextInputEditText searchInput) {
    this.rootView = rootView;
    this.categoryChips = categoryChips;
    this.exerciseList = exerciseList;
    this.libraryClose = libraryClose;
    this.libraryEmpty = libraryEmpty;
    this.libraryRoot = libraryRoot;
    this.libraryTitle = libraryTitle;
    this.searchInput = searchInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExerciseLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and is left unattached, so the
    // caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExerciseLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so the inflater uses parent only to build layout params.
    // Attaching happens through the explicit addView below, and bind runs on the same root either
    // way.
    View root = inflater.inflate(R.layout.activity_exercise_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExerciseLibraryBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.categoryChips;
      // findChildViewById searches below rootView and yields null when nothing carries the id.
      // That null jumps to the error path with id still naming this view.
      ChipGroup categoryChips = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (categoryChips == null) {
        break missingId;
      }

      id = R.id.exerciseList;
      RecyclerView exerciseList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (exerciseList == null) {
        break missingId;
      }

      id = R.id.libraryClose;
      MaterialButton libraryClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (libraryClose == null) {
        break missingId;
      }

      id = R.id.libraryEmpty;
      TextView libraryEmpty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (libraryEmpty == null) {
        break missingId;
      }

      // The root needs no lookup. The cast throws ClassCastException if bind is given a view that
      // is not a LinearLayout.
      LinearLayout libraryRoot = (LinearLayout) rootView;

      id = R.id.libraryTitle;
      TextView libraryTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (libraryTitle == null) {
        break missingId;
      }

      id = R.id.searchInput;
      TextInputEditText searchInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      return new ActivityExerciseLibraryBinding((LinearLayout) rootView, categoryChips,
          exerciseList, libraryClose, libraryEmpty, libraryRoot, libraryTitle, searchInput);
    }
    // Reached only through a break, so id holds the first id that was not found. getResourceName
    // turns it into the full package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking any required view fails here at bind time instead of later, when a field is
    // first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
