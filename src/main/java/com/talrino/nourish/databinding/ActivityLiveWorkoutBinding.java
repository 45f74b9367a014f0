/*
 * Gives typed access to every view of R.layout.activity_live_workout through 30 public final
 * fields. inflate builds the tree and calls bind. bind makes 29 id lookups in a fixed order, casts
 * each result to its field's class, and stops at the first one not found to report its resource
 * name. The 30th field, liveRoot, is not a lookup but the root LinearLayout itself, so liveRoot
 * and getRoot always refer to one object. Instances come only from bind, so every field is
 * non-null once a binding exists.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLiveWorkoutBinding implements ViewBinding {
  /**
   * Set only by the constructor and returned by getRoot. It holds the view passed to bind, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addRestButton;

  @NonNull
  public final MaterialButton completeSetButton;

  /**
   * Holds whatever view carries R.id.exerciseCard. bind requires it to be a MaterialCardView or a
   * subclass, or the cast fails.
   */
  @NonNull
  public final MaterialCardView exerciseCard;

  @NonNull
  public final MaterialButton finishButton;

  @NonNull
  public final LinearLayout inputRow;

  @NonNull
  public final MaterialButton liveClose;

  @NonNull
  public final TextView liveElapsed;

  @NonNull
  public final TextView liveExerciseName;

  @NonNull
  public final TextView livePreviousLabel;

  @NonNull
  public final LinearLayout livePreviousSets;

  /**
   * The cast in bind needs a Material LinearProgressIndicator at this id; a plain ProgressBar
   * would throw ClassCastException.
   */
  @NonNull
  public final LinearProgressIndicator liveProgress;

  /**
   * Filled by casting the root rather than by an id lookup, so it is identical to rootView.
   */
  @NonNull
  public final LinearLayout liveRoot;

  /**
   * Found with findChildViewById, so it is a descendant of the LinearLayout root, not the root
   * itself.
   */
  @NonNull
  public final ScrollView liveScroll;

  @NonNull
  public final TextView liveSetLabel;

  @NonNull
  public final TextView liveTargetLabel;

  @NonNull
  public final TextView liveWorkoutTitle;

  @NonNull
  public final LinearLayout optionalStageBox;

  @NonNull
  public final TextView queueHint;

  @NonNull
  public final LinearLayout queueList;

  @NonNull
  public final TextView queueTitle;

  /**
   * The TextInputLayout and its TextInputEditText below are separate lookups, so each needs its
   * own id in the layout.
   */
  @NonNull
  public final TextInputLayout repsField;

  @NonNull
  public final TextInputEditText repsInput;

  /**
   * A second MaterialCardView, looked up independently of exerciseCard under R.id.restCard.
   */
  @NonNull
  public final MaterialCardView restCard;

  @NonNull
  public final TextView restNext;

  @NonNull
  public final TextView restTimer;

  @NonNull
  public final LinearLayout setDots;

  @NonNull
  public final MaterialButton skipRestButton;

  @NonNull
  public final TextView timerValue;

  /**
   * Paired with weightInput in the same way repsField pairs with repsInput: two ids and two
   * lookups.
   */
  @NonNull
  public final TextInputLayout weightField;

  @NonNull
  public final TextInputEditText weightInput;

  /**
   * Private so that bind, having already rejected any null lookup, is the only way to build one.
   * Each field is assigned once here and never changes.
   */
  private ActivityLiveWorkoutBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addRestButton, @NonNull MaterialButton completeSetButton,
      @NonNull MaterialCardView exerciseCard, @NonNull MaterialButton finishButton,
      @NonNull LinearLayout inputRow, @NonNull MaterialButton liveClose,
      @NonNull TextView liveElapsed, @NonNull TextView liveExerciseName,
      @NonNull TextView livePreviousLabel, @NonNull LinearLayout livePreviousSets,
      @NonNull LinearProgressIndicator liveProgress, @NonNull LinearLayout liveRoot,
      @NonNull ScrollView liveScroll, @NonNull TextView liveSetLabel,
      @NonNull TextView liveTargetLabel, @NonNull TextView liveWorkoutTitle,
      @NonNull LinearLayout optionalStageBox, @NonNull TextView queueHint,
      @NonNull LinearLayout queueList, @NonNull TextView queueTitle,
      @NonNull TextInputLayout repsField, @NonNull TextInputEditText repsInput,
      @NonNull MaterialCardView restCard, @NonNull TextView restNext, @NonNull TextView restTimer,
      @NonNull LinearLayout setDots, @NonNull MaterialButton skipRestButton,
      @NonNull TextView timerValue, @NonNull TextInputLayout weightField,
      @NonNull TextInputEditText weightInput) {
    this.rootView = rootView;
    this.addRestButton = addRestButton;
    this.completeSetButton = completeSetButton;
    this.exerciseCard = exerciseCard;
    this.finishButton = finishButton;
    this.inputRow = inputRow;
    this.liveClose = liveClose;
    this.liveElapsed = liveElapsed;
    this.liveExerciseName = liveExerciseName;
    this.livePreviousLabel = livePreviousLabel;
    this.livePreviousSets = livePreviousSets;
    this.liveProgress = liveProgress;
    this.liveRoot = liveRoot;
    this.liveScroll = liveScroll;
    this.liveSetLabel = liveSetLabel;
    this.liveTargetLabel = liveTargetLabel;
    this.liveWorkoutTitle = liveWorkoutTitle;
    this.optionalStageBox = optionalStageBox;
    this.queueHint = queueHint;
    this.queueList = queueList;
    this.queueTitle = queueTitle;
    this.repsField = repsField;
    this.repsInput = repsInput;
    this.restCard = restCard;
    this.restNext = restNext;
    this.restTimer = restTimer;
    this.setDots = setDots;
    this.skipRestButton = skipRestButton;
    this.timerValue = timerValue;
    this.weightField = weightField;
    this.weightInput = weightInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout held in liveRoot.
    return rootView;
  }

  @NonNull
  public static ActivityLiveWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching. The caller decides where getRoot() goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveWorkoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so parent only shapes the layout params. Attaching, when
    // asked for, is the explicit addView below.
    View root = inflater.inflate(R.layout.activity_live_workout, parent, false);
    if (attachToParent) {
      // Runs before bind, so the root is already in parent when the lookups happen. The lookups
      // search only below the root, so the order does not change their result.
      parent.addView(root);
    }
    // bind performs every lookup and throws if any is missing, so inflate never returns a partial
    // binding.
    return bind(root);
  }

  @NonNull
  public static ActivityLiveWorkoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The labeled block lets any of the 29 failed lookups leave with a single break. The block's
    // last statement is a return, so control reaches the code after it only through a break.
    missingId: {
      id = R.id.addRestButton;
      // findChildViewById returns null when no descendant has the id. The null check then breaks
      // with id still set to this lookup.
      MaterialButton addRestButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (addRestButton == null) {
        break missingId;
      }

      id = R.id.completeSetButton;
      MaterialButton completeSetButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (completeSetButton == null) {
        break missingId;
      }

      id = R.id.exerciseCard;
      MaterialCardView exerciseCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (exerciseCard == null) {
        break missingId;
      }

      id = R.id.finishButton;
      MaterialButton finishButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (finishButton == null) {
        break missingId;
      }

      id = R.id.inputRow;
      LinearLayout inputRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (inputRow == null) {
        break missingId;
      }

      id = R.id.liveClose;
      MaterialButton liveClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (liveClose == null) {
        break missingId;
      }

      id = R.id.liveElapsed;
      TextView liveElapsed = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (liveElapsed == null) {
        break missingId;
      }

      id = R.id.liveExerciseName;
      TextView liveExerciseName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (liveExerciseName == null) {
        break missingId;
      }

      id = R.id.livePreviousLabel;
      TextView livePreviousLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (livePreviousLabel == null) {
        break missingId;
      }

      id = R.id.livePreviousSets;
      LinearLayout livePreviousSets = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (livePreviousSets == null) {
        break missingId;
      }

      id = R.id.liveProgress;
      LinearProgressIndicator liveProgress =
          (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (liveProgress == null) {
        break missingId;
      }

      // No id is assigned here, so a later failure still reports the id of the failing lookup,
      // never the root.
      LinearLayout liveRoot = (LinearLayout) rootView;

      id = R.id.liveScroll;
      ScrollView liveScroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (liveScroll == null) {
        break missingId;
      }

      id = R.id.liveSetLabel;
      TextView liveSetLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (liveSetLabel == null) {
        break missingId;
      }

      id = R.id.liveTargetLabel;
      TextView liveTargetLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (liveTargetLabel == null) {
        break missingId;
      }

      id = R.id.liveWorkoutTitle;
      TextView liveWorkoutTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (liveWorkoutTitle == null) {
        break missingId;
      }

      id = R.id.optionalStageBox;
      LinearLayout optionalStageBox = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionalStageBox == null) {
        break missingId;
      }

      id = R.id.queueHint;
      TextView queueHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (queueHint == null) {
        break missingId;
      }

      id = R.id.queueList;
      LinearLayout queueList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (queueList == null) {
        break missingId;
      }

      id = R.id.queueTitle;
      TextView queueTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (queueTitle == null) {
        break missingId;
      }

      id = R.id.repsField;
      TextInputLayout repsField = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (repsField == null) {
        break missingId;
      }

      id = R.id.repsInput;
      // Lookups run top to bottom. If both repsField and repsInput were absent, only repsField
      // would be named in the exception.
      TextInputEditText repsInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (repsInput == null) {
        break missingId;
      }

      id = R.id.restCard;
      MaterialCardView restCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (restCard == null) {
        break missingId;
      }

      id = R.id.restNext;
      TextView restNext = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (restNext == null) {
        break missingId;
      }

      id = R.id.restTimer;
      TextView restTimer = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (restTimer == null) {
        break missingId;
      }

      id = R.id.setDots;
      LinearLayout setDots = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (setDots == null) {
        break missingId;
      }

      id = R.id.skipRestButton;
      MaterialButton skipRestButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (skipRestButton == null) {
        break missingId;
      }

      id = R.id.timerValue;
      TextView timerValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timerValue == null) {
        break missingId;
      }

      id = R.id.weightField;
      TextInputLayout weightField = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (weightField == null) {
        break missingId;
      }

      id = R.id.weightInput;
      // Last lookup. Reaching the return below means all 29 children were found and cast.
      TextInputEditText weightInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (weightInput == null) {
        break missingId;
      }

      // Argument order must match the constructor parameters exactly. Most arguments are views, so
      // a swap between two of the same class would compile and silently bind the wrong widget.
      return new ActivityLiveWorkoutBinding((LinearLayout) rootView, addRestButton, completeSetButton,
          exerciseCard, finishButton, inputRow, liveClose, liveElapsed, liveExerciseName,
          livePreviousLabel, livePreviousSets, liveProgress, liveRoot, liveScroll, liveSetLabel,
          liveTargetLabel, liveWorkoutTitle, optionalStageBox, queueHint, queueList, queueTitle,
          repsField, repsInput, restCard, restNext, restTimer, setDots, skipRestButton, timerValue,
          weightField, weightInput);
    }
    // id is the first missing one, and getResourceName gives its package:id/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a layout that lacks a required view as soon as bind runs.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
