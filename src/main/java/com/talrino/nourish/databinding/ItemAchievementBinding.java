/*
 * Binds R.layout.item_achievement, whose root must be a MaterialCardView, to typed fields for six
 * child views. inflate builds the tree and calls bind, which looks up each view by id and either
 * builds the binding or throws naming the first absent id. One instance holds the references for
 * one inflated card, so each inflated copy of the layout needs its own binding.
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
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ItemAchievementBinding implements ViewBinding {
  /**
   * Root card, returned by getRoot; bind casts the passed view to MaterialCardView, so a different
   * root type fails with ClassCastException.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView icon;

  /**
   * Must be a LinearProgressIndicator in the layout; any other widget under the id progress fails
   * the cast in bind.
   */
  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView tier;

  @NonNull
  public final TextView title;

  private ItemAchievementBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView description, @NonNull TextView icon,
      @NonNull LinearProgressIndicator progress, @NonNull TextView status, @NonNull TextView tier,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.icon = icon;
    this.progress = progress;
    this.status = status;
    this.tier = tier;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAchievementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAchievementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent shape the root's LayoutParams while
    // inflate still returns the card itself; the add happens next only when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_achievement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAchievementBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon;
      TextView icon = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // Lookups go in the order written, so if both tier and title are missing, tier is checked
      // first and is the id reported.
      id = R.id.tier;
      TextView tier = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tier == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemAchievementBinding((MaterialCardView) rootView, description, icon, progress,
          status, tier, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
