/*
 * Binds the views of the history layout, whose top element is a LinearLayout, to typed fields.
 * Inflate produces the root and forwards it to bind. Bind fetches the date input, empty text, meal
 * list, previous and next day buttons and summary text by id, stopping at the first one missing
 * with a NullPointerException that names it. getRoot and historyRoot then refer to the same view.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentHistoryBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final TextInputEditText dateInput;

  @NonNull public final TextView emptyText;

  @NonNull public final LinearLayout historyRoot;

  @NonNull public final LinearLayout mealList;

  @NonNull public final MaterialButton nextDay;

  @NonNull public final MaterialButton previousDay;

  @NonNull public final TextView summaryText;

  /**
   * Every argument is already non-null, since bind only reaches this constructor after all lookups
   * succeed.
   */
  private FragmentHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText dateInput, @NonNull TextView emptyText,
      @NonNull LinearLayout historyRoot, @NonNull LinearLayout mealList,
      @NonNull MaterialButton nextDay, @NonNull MaterialButton previousDay,
      @NonNull TextView summaryText) {
    this.rootView = rootView;
    this.dateInput = dateInput;
    this.emptyText = emptyText;
    this.historyRoot = historyRoot;
    this.mealList = mealList;
    this.nextDay = nextDay;
    this.previousDay = previousDay;
    this.summaryText = summaryText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a root without a parent, so it carries no container layout params until something
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. The view is attached separately, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks here to the throw, with id still holding the id that was not found.
    missingId: {
      id = R.id.dateInput;
      TextInputEditText dateInput = ViewBindings.findChildViewById(rootView, id);
      if (dateInput == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // Cast instead of looked up, since the search covers only the root's descendants. It assumes
      // the layout's top element is a LinearLayout and throws a ClassCastException otherwise.
      LinearLayout historyRoot = (LinearLayout) rootView;

      id = R.id.mealList;
      LinearLayout mealList = ViewBindings.findChildViewById(rootView, id);
      if (mealList == null) {
        break missingId;
      }

      id = R.id.nextDay;
      MaterialButton nextDay = ViewBindings.findChildViewById(rootView, id);
      if (nextDay == null) {
        break missingId;
      }

      id = R.id.previousDay;
      MaterialButton previousDay = ViewBindings.findChildViewById(rootView, id);
      if (previousDay == null) {
        break missingId;
      }

      id = R.id.summaryText;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      return new FragmentHistoryBinding((LinearLayout) rootView, dateInput, emptyText, historyRoot,
          mealList, nextDay, previousDay, summaryText);
    }
    // If mealList is missing, dateInput and emptyText were found first, so id equals R.id.mealList
    // and the message ends in "id/mealList".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
