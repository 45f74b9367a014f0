/*
 * Binds R.layout.item_achievement_header, rooted in a LinearLayout, to its two text views. inflate
 * builds the tree and calls bind; bind looks up categoryCount then categoryLabel and either
 * returns a binding holding both or throws a NullPointerException naming the first id not found.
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

public final class ItemAchievementHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryCount;

  @NonNull
  public final TextView categoryLabel;

  private ItemAchievementHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryCount, @NonNull TextView categoryLabel) {
    this.rootView = rootView;
    this.categoryCount = categoryCount;
    this.categoryLabel = categoryLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAchievementHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAchievementHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the LinearLayout root is what gets returned and bound; parent,
    // if given, only supplies LayoutParams unless attachToParent adds the root to it afterwards.
    View root = inflater.inflate(R.layout.item_achievement_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAchievementHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      id = R.id.categoryCount;
      TextView categoryCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (categoryCount == null) {
        break missingId;
      }

      id = R.id.categoryLabel;
      TextView categoryLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (categoryLabel == null) {
        break missingId;
      }

      // Both lookups have succeeded here; the root cast throws ClassCastException if the passed
      // view is not a LinearLayout. Had both text views been missing, categoryCount would be the
      // one reported, since it is checked first.
      return new ItemAchievementHeaderBinding((LinearLayout) rootView, categoryCount,
          categoryLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
