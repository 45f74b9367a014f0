/*
 * Binds the views of the running screen's layout to typed fields so callers can reach them without
 * repeated lookups. A caller either inflates the layout through one of the two inflate methods,
 * which both end in bind, or passes an already inflated root straight to bind. Bind looks up each
 * required child by id in a fixed order and stops at the first one that is absent, throwing with
 * that id's resource name. Otherwise it builds one immutable holder whose getRoot returns the
 * layout's top ScrollView.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class ActivityRunningBinding implements ViewBinding {
  /**
   * Top of the inflated hierarchy; runScroll refers to this same ScrollView object.
   */
  @NonNull private final ScrollView rootView;

  public final MaterialButton runBack;

  public final MaterialButton runDiscard;

  @NonNull public final TextView runDistance;

  @NonNull public final TextView runError;

  public final MaterialButton runFinish;

  @NonNull public final LinearLayout runHistory;

  @NonNull public final MaterialCheckBox runKeepRoute;

  @NonNull public final TextView runPace;

  public final MaterialButton runPause;

  @NonNull public final FrameLayout runRouteContainer;

  @NonNull public final ScrollView runScroll;

  public final MaterialButton runStart;

  @NonNull public final TextView runStatus;

  @NonNull public final TextView runTime;

  /**
   * Private, so instances only come from bind, which has already checked that every child view is
   * present.
   */
  private ActivityRunningBinding(@NonNull ScrollView rootView, MaterialButton runBack,
      MaterialButton runDiscard, @NonNull TextView runDistance, @NonNull TextView runError,
      MaterialButton runFinish, @NonNull LinearLayout runHistory,
      @NonNull MaterialCheckBox runKeepRoute, @NonNull TextView runPace, MaterialButton runPause,
      @NonNull FrameLayout runRouteContainer, @NonNull ScrollView runScroll,
      MaterialButton runStart, @NonNull TextView runStatus, @NonNull TextView runTime) {
    this.rootView = rootView;
    this.runBack = runBack;
    this.runDiscard = runDiscard;
    this.runDistance = runDistance;
    this.runError = runError;
    this.runFinish = runFinish;
    this.runHistory = runHistory;
    this.runKeepRoute = runKeepRoute;
    this.runPace = runPace;
    this.runPause = runPause;
    this.runRouteContainer = runRouteContainer;
    this.runScroll = runScroll;
    this.runStart = runStart;
    this.runStatus = runStatus;
    this.runTime = runTime;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRunningBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRunningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view afterwards lets the parent supply layout params during
    // inflation while keeping attachment under the flag. A true flag with a null parent fails at
    // addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_running, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRunningBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that when a lookup breaks out of the block the id still
    // names the view that was not found.
    int id;
    // Each failed lookup breaks out of this block to the throw below. The block cannot be left any
    // other way because it ends in a return.
    missingId: {
      id = R.id.runBack;
      MaterialButton runBack = ViewBindings.findChildViewById(rootView, id);
      if (runBack == null) {
        break missingId;
      }

      id = R.id.runDiscard;
      MaterialButton runDiscard = ViewBindings.findChildViewById(rootView, id);
      if (runDiscard == null) {
        break missingId;
      }

      id = R.id.runDistance;
      TextView runDistance = ViewBindings.findChildViewById(rootView, id);
      if (runDistance == null) {
        break missingId;
      }

      id = R.id.runError;
      TextView runError = ViewBindings.findChildViewById(rootView, id);
      if (runError == null) {
        break missingId;
      }

      id = R.id.runFinish;
      MaterialButton runFinish = ViewBindings.findChildViewById(rootView, id);
      if (runFinish == null) {
        break missingId;
      }

      id = R.id.runHistory;
      LinearLayout runHistory = ViewBindings.findChildViewById(rootView, id);
      if (runHistory == null) {
        break missingId;
      }

      id = R.id.runKeepRoute;
      MaterialCheckBox runKeepRoute = ViewBindings.findChildViewById(rootView, id);
      if (runKeepRoute == null) {
        break missingId;
      }

      id = R.id.runPace;
      TextView runPace = ViewBindings.findChildViewById(rootView, id);
      if (runPace == null) {
        break missingId;
      }

      id = R.id.runPause;
      MaterialButton runPause = ViewBindings.findChildViewById(rootView, id);
      if (runPause == null) {
        break missingId;
      }

      id = R.id.runRouteContainer;
      FrameLayout runRouteContainer = ViewBindings.findChildViewById(rootView, id);
      if (runRouteContainer == null) {
        break missingId;
      }

      // The root is cast rather than looked up, since findChildViewById searches the root's
      // children and not the root itself. A layout whose root is not a ScrollView fails here with
      // a ClassCastException.
      ScrollView runScroll = (ScrollView) rootView;

      id = R.id.runStart;
      MaterialButton runStart = ViewBindings.findChildViewById(rootView, id);
      if (runStart == null) {
        break missingId;
      }

      id = R.id.runStatus;
      TextView runStatus = ViewBindings.findChildViewById(rootView, id);
      if (runStatus == null) {
        break missingId;
      }

      id = R.id.runTime;
      TextView runTime = ViewBindings.findChildViewById(rootView, id);
      if (runTime == null) {
        break missingId;
      }

      return new ActivityRunningBinding((ScrollView) rootView, runBack, runDiscard, runDistance,
          runError, runFinish, runHistory, runKeepRoute, runPace, runPause, runRouteContainer,
          runScroll, runStart, runStatus, runTime);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, with
    // runPace missing, every earlier lookup succeeds, id holds R.id.runPace, and the message ends
    // in "id/runPace".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
