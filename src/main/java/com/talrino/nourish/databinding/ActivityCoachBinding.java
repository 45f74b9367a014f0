/*
 * Binds the coach screen's layout, whose root is a ScrollView, to typed fields. The inflate
 * methods build R.layout.activity_coach and pass its root to bind, which looks up each required
 * child and hands them to the private constructor. Unlike the other fields, coachScroll is not
 * searched for; it is the root cast to ScrollView, so it and getRoot() return the same object. A
 * missing child stops binding with a NullPointerException that names the first absent ID.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ActivityCoachBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton adoptButton;

  @NonNull
  public final TextView adoptHint;

  @NonNull
  public final LinearLayout balanceBox;

  @NonNull
  public final LinearLayout checkInBox;

  /**
   * Refers to the same ScrollView as rootView, because bind fills both from the root object.
   */
  @NonNull
  public final ScrollView coachScroll;

  @NonNull
  public final LinearLayout dayBox;

  @NonNull
  public final LinearLayout diaryBox;

  @NonNull
  public final LinearLayout insightBox;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final LinearLayout planBox;

  @NonNull
  public final MaterialButton planButton;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final TextView statsText;

  /**
   * Stores references only. The argument order in bind must match these parameters, because
   * several of them are LinearLayout or MaterialButton and a swap would still compile.
   */
  private ActivityCoachBinding(@NonNull ScrollView rootView, @NonNull MaterialButton adoptButton,
      @NonNull TextView adoptHint, @NonNull LinearLayout balanceBox,
      @NonNull LinearLayout checkInBox, @NonNull ScrollView coachScroll,
      @NonNull LinearLayout dayBox, @NonNull LinearLayout diaryBox,
      @NonNull LinearLayout insightBox, @NonNull ProgressBar loading,
      @NonNull LinearLayout planBox, @NonNull MaterialButton planButton,
      @NonNull MaterialButton refreshButton, @NonNull TextView statsText) {
    this.rootView = rootView;
    this.adoptButton = adoptButton;
    this.adoptHint = adoptHint;
    this.balanceBox = balanceBox;
    this.checkInBox = checkInBox;
    this.coachScroll = coachScroll;
    this.dayBox = dayBox;
    this.diaryBox = diaryBox;
    this.insightBox = insightBox;
    this.loading = loading;
    this.planBox = planBox;
    this.planButton = planButton;
    this.refreshButton = refreshButton;
    this.statsText = statsText;
  }

  @NonNull
  public static ActivityCoachBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCoachBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the inflater returns the ScrollView itself and not the
    // parent that bind would then fail to cast.
    View root = inflater.inflate(R.layout.activity_coach, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoachBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in field order and stop at the first null, so id names only the earliest missing
    // view.
    missingId: {
      id = R.id.adoptButton;
      MaterialButton adoptButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (adoptButton == null) {
        break missingId;
      }

      id = R.id.adoptHint;
      TextView adoptHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (adoptHint == null) {
        break missingId;
      }

      id = R.id.balanceBox;
      LinearLayout balanceBox = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (balanceBox == null) {
        break missingId;
      }

      id = R.id.checkInBox;
      LinearLayout checkInBox = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (checkInBox == null) {
        break missingId;
      }

      // There is no lookup or null check here, because findChildViewById searches only below
      // rootView and would not match the root. The cast throws ClassCastException if the root is
      // not a ScrollView.
      ScrollView coachScroll = (ScrollView) rootView;

      id = R.id.dayBox;
      LinearLayout dayBox = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dayBox == null) {
        break missingId;
      }

      id = R.id.diaryBox;
      LinearLayout diaryBox = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (diaryBox == null) {
        break missingId;
      }

      id = R.id.insightBox;
      LinearLayout insightBox = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (insightBox == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.planBox;
      LinearLayout planBox = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (planBox == null) {
        break missingId;
      }

      id = R.id.planButton;
      MaterialButton planButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (planButton == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      MaterialButton refreshButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.statsText;
      TextView statsText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statsText == null) {
        break missingId;
      }

      // The root is passed twice, once as the ScrollView root and once as coachScroll.
      return new ActivityCoachBinding((ScrollView) rootView, adoptButton, adoptHint, balanceBox,
          checkInBox, coachScroll, dayBox, diaryBox, insightBox, loading, planBox, planButton,
          refreshButton, statsText);
    }
    // Converts the failing numeric ID into its resource name for the error message, for example a
    // name ending in id/planBox if that view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
