/*
 * Binds R.layout.item_analysis_food, a LinearLayout holding seven TextInputEditText inputs, to
 * typed references. inflate creates the tree and passes its root to bind, which searches each id
 * beneath the root, casts it and hands all seven to the private constructor, or throws a
 * NullPointerException naming the first id it could not find. Each inflated copy needs its own
 * binding, since the fields point at that copy's views.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.talrino.nourish.R;
import com.google.android.material.textfield.TextInputEditText;

public final class ItemAnalysisFoodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * All seven inputs share one type, so bind checks only presence and type, not which box is
   * which; each field is whatever view carries its id.
   */
  @NonNull
  public final TextInputEditText amountInput;

  @NonNull
  public final TextInputEditText calorieInput;

  @NonNull
  public final TextInputEditText carbsInput;

  @NonNull
  public final TextInputEditText fatInput;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputEditText proteinInput;

  @NonNull
  public final TextInputEditText unitInput;

  private ItemAnalysisFoodBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText amountInput, @NonNull TextInputEditText calorieInput,
      @NonNull TextInputEditText carbsInput, @NonNull TextInputEditText fatInput,
      @NonNull TextInputEditText nameInput, @NonNull TextInputEditText proteinInput,
      @NonNull TextInputEditText unitInput) {
    this.rootView = rootView;
    this.amountInput = amountInput;
    this.calorieInput = calorieInput;
    this.carbsInput = carbsInput;
    this.fatInput = fatInput;
    this.nameInput = nameInput;
    this.proteinInput = proteinInput;
    this.unitInput = unitInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAnalysisFoodBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout attributes that need a parent are not applied to the root; the
    // caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAnalysisFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_analysis_food, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAnalysisFoodBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id: with both unitInput and fatInput missing,
      // fatInput is reported because it is checked earlier.
      id = R.id.amountInput;
      TextInputEditText amountInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (amountInput == null) {
        break missingId;
      }

      id = R.id.calorieInput;
      TextInputEditText calorieInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (calorieInput == null) {
        break missingId;
      }

      id = R.id.carbsInput;
      TextInputEditText carbsInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (carbsInput == null) {
        break missingId;
      }

      id = R.id.fatInput;
      TextInputEditText fatInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (fatInput == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.proteinInput;
      TextInputEditText proteinInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (proteinInput == null) {
        break missingId;
      }

      id = R.id.unitInput;
      TextInputEditText unitInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (unitInput == null) {
        break missingId;
      }

      // All seven lookups returned non-null views by this point; the root cast throws
      // ClassCastException if bind was handed a view that is not a LinearLayout.
      return new ItemAnalysisFoodBinding((LinearLayout) rootView, amountInput, calorieInput,
          carbsInput, fatInput, nameInput, proteinInput, unitInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
