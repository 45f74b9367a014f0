/*
 * Turns the fragment_today layout into a typed holder of its views, so callers reach each widget
 * through a field instead of repeated lookups. Both inflate overloads inflate the layout and hand
 * its root to bind. bind resolves every required id under that root in a fixed order, casts each
 * result to its expected widget type, and passes them all to the private constructor. If any id
 * resolves to nothing, bind throws instead of returning a partial holder, so every instance that
 * exists has all of its fields set. The layout's root must be a SwipeRefreshLayout, which serves
 * both as the root and as the refresh field.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.talrino.nourish.R;
import com.talrino.nourish.ui.core.MatteArtworkView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, since the constructor is private. All fields are final, so a
 * holder points into exactly one view tree and a new holder is needed for each tree.
 */
public final class FragmentTodayBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is the same object as the public refresh field,
   * because bind passes the root in for both.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayout aiActions;

  @NonNull
  public final LinearLayout aiNotice;

  @NonNull
  public final MaterialButton aiNoticeButton;

  @NonNull
  public final TextView aiNoticeText;

  @NonNull
  public final TextView avatarButton;

  @NonNull
  public final TextView burnedText;

  @NonNull
  public final CircularProgressIndicator calorieRing;

  @NonNull
  public final TextView caloriesRemaining;

  @NonNull
  public final TextView caloriesValue;

  @NonNull
  public final TextView dayCoachAdvice;

  @NonNull
  public final MaterialButton dayCoachOpen;

  @NonNull
  public final TextView dayCoachTitle;

  @NonNull
  public final MaterialCardView dosesCard;

  @NonNull
  public final LinearLayout dosesList;

  @NonNull
  public final MaterialButton dosesManageButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView greetingEyebrow;

  @NonNull
  public final TextView greetingTitle;

  @NonNull
  public final MaterialCardView heroCard;

  @NonNull
  public final LinearLayout heroContent;

  @NonNull
  public final LinearLayout macroRow;

  @NonNull
  public final LinearLayout mealList;

  @NonNull
  public final MaterialButton openTrainingButton;

  @NonNull
  public final MaterialButton photoButton;

  /**
   * Not looked up by id. bind assigns the root view itself here, so refresh and getRoot() are one
   * object, and a listener set on either affects the same widget.
   */
  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final MaterialButton scanButton;

  /**
   * bind casts the found view to this app class, so the layout must declare this class or a
   * subclass for the id sceneImage.
   */
  @NonNull
  public final MatteArtworkView sceneImage;

  /**
   * Typed as plain View, so bind does no cast for it and any widget class with the id sceneScrim
   * is accepted.
   */
  @NonNull
  public final View sceneScrim;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final MaterialButton startWorkoutButton;

  @NonNull
  public final MaterialButton typeButton;

  @NonNull
  public final MaterialButton voiceButton;

  @NonNull
  public final LinearLayout weekStrip;

  @NonNull
  public final TextView weekSummary;

  @NonNull
  public final TextView workoutEyebrow;

  @NonNull
  public final LinearProgressIndicator workoutProgress;

  @NonNull
  public final TextView workoutSubtitle;

  @NonNull
  public final TextView workoutTitle;

  /**
   * Stores each argument as given. bind is the only caller and has already rejected nulls, so the
   * NonNull annotations hold for every field.
   */
  private FragmentTodayBinding(@NonNull SwipeRefreshLayout rootView, @NonNull LinearLayout aiActions,
      @NonNull LinearLayout aiNotice, @NonNull MaterialButton aiNoticeButton,
      @NonNull TextView aiNoticeText, @NonNull TextView avatarButton, @NonNull TextView burnedText,
      @NonNull CircularProgressIndicator calorieRing, @NonNull TextView caloriesRemaining,
      @NonNull TextView caloriesValue, @NonNull TextView dayCoachAdvice,
      @NonNull MaterialButton dayCoachOpen, @NonNull TextView dayCoachTitle,
      @NonNull MaterialCardView dosesCard, @NonNull LinearLayout dosesList,
      @NonNull MaterialButton dosesManageButton, @NonNull TextView errorText,
      @NonNull TextView greetingEyebrow, @NonNull TextView greetingTitle,
      @NonNull MaterialCardView heroCard, @NonNull LinearLayout heroContent,
      @NonNull LinearLayout macroRow, @NonNull LinearLayout mealList,
      @NonNull MaterialButton openTrainingButton, @NonNull MaterialButton photoButton,
      @NonNull SwipeRefreshLayout refresh, @NonNull MaterialButton scanButton,
      @NonNull MatteArtworkView sceneImage, @NonNull View sceneScrim, @NonNull ScrollView scroll,
      @NonNull MaterialButton startWorkoutButton, @NonNull MaterialButton typeButton,
      @NonNull MaterialButton voiceButton, @NonNull LinearLayout weekStrip,
      @NonNull TextView weekSummary, @NonNull TextView workoutEyebrow,
      @NonNull LinearProgressIndicator workoutProgress, @NonNull TextView workoutSubtitle,
      @NonNull TextView workoutTitle) {
    this.rootView = rootView;
    this.aiActions = aiActions;
    this.aiNotice = aiNotice;
    this.aiNoticeButton = aiNoticeButton;
    this.aiNoticeText = aiNoticeText;
    this.avatarButton = avatarButton;
    this.burnedText = burnedText;
    this.calorieRing = calorieRing;
    this.caloriesRemaining = caloriesRemaining;
    this.caloriesValue = caloriesValue;
    this.dayCoachAdvice = dayCoachAdvice;
    this.dayCoachOpen = dayCoachOpen;
    this.dayCoachTitle = dayCoachTitle;
    this.dosesCard = dosesCard;
    this.dosesList = dosesList;
    this.dosesManageButton = dosesManageButton;
    this.errorText = errorText;
    this.greetingEyebrow = greetingEyebrow;
    this.greetingTitle = greetingTitle;
    this.heroCard = heroCard;
    this.heroContent = heroContent;
    this.macroRow = macroRow;
    this.mealList = mealList;
    this.openTrainingButton = openTrainingButton;
    this.photoButton = photoButton;
    this.refresh = refresh;
    this.scanButton = scanButton;
    this.sceneImage = sceneImage;
    this.sceneScrim = sceneScrim;
    this.scroll = scroll;
    this.startWorkoutButton = startWorkoutButton;
    this.typeButton = typeButton;
    this.voiceButton = voiceButton;
    this.weekStrip = weekStrip;
    this.weekSummary = weekSummary;
    this.workoutEyebrow = workoutEyebrow;
    this.workoutProgress = workoutProgress;
    this.workoutSubtitle = workoutSubtitle;
    this.workoutTitle = workoutTitle;
  }

  /**
   * Returns the same view that bind received, typed as SwipeRefreshLayout and identical to the
   * refresh field.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attach. With a null parent, LayoutInflater cannot build
   * layout params for the root, so the root element's layout_ attributes are dropped and whoever
   * places the view supplies its params.
   */
  @NonNull
  public static FragmentTodayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added to it
   * directly; passing true with a null parent fails with a NullPointerException at addView.
   */
  @NonNull
  public static FragmentTodayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment, so inflate returns the layout's own root rather than the
    // parent. A non-null parent still supplies layout params for the root, and attachment is done
    // by hand below if requested.
    View root = inflater.inflate(R.layout.fragment_today, parent, false);
    // Adding after inflation keeps the layout's root, not the parent, as the view handed to bind,
    // so bind searches the same tree either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view that is the root of this layout's tree, not only one inflated here. The root
   * is cast to SwipeRefreshLayout during the refresh step, so a root of another type throws
   * ClassCastException once the lookups before that step succeed.
   */
  @NonNull
  public static FragmentTodayBinding bind(@NonNull View rootView) {
    // Any missing required view jumps to the error below with its id.
    int id;
    // The labeled block gives failure a single exit. Each break skips the return at the end, so
    // the lines after the block run only when a lookup came back null, and id then still holds the
    // id being looked up.
    missingId: {
      // id is reassigned before every lookup so that, on a break, it names the exact view that was
      // missing. Lookups run in field-name order, so when several views are absent only the first
      // is reported; with both dosesList and mealList missing, the error names dosesList.
      id = R.id.aiActions;
      // Casting a null result succeeds, so a missing view reaches the null check below. A view
      // found under this id but of another class throws ClassCastException here instead of the
      // missing-view error.
      LinearLayout aiActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (aiActions == null) {
        break missingId;
      }

      id = R.id.aiNotice;
      LinearLayout aiNotice = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (aiNotice == null) {
        break missingId;
      }

      id = R.id.aiNoticeButton;
      MaterialButton aiNoticeButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (aiNoticeButton == null) {
        break missingId;
      }

      id = R.id.aiNoticeText;
      TextView aiNoticeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (aiNoticeText == null) {
        break missingId;
      }

      id = R.id.avatarButton;
      TextView avatarButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (avatarButton == null) {
        break missingId;
      }

      id = R.id.burnedText;
      TextView burnedText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (burnedText == null) {
        break missingId;
      }

      id = R.id.calorieRing;
      CircularProgressIndicator calorieRing =
          (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (calorieRing == null) {
        break missingId;
      }

      id = R.id.caloriesRemaining;
      TextView caloriesRemaining = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (caloriesRemaining == null) {
        break missingId;
      }

      id = R.id.caloriesValue;
      TextView caloriesValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (caloriesValue == null) {
        break missingId;
      }

      id = R.id.dayCoachAdvice;
      TextView dayCoachAdvice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayCoachAdvice == null) {
        break missingId;
      }

      id = R.id.dayCoachOpen;
      MaterialButton dayCoachOpen = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (dayCoachOpen == null) {
        break missingId;
      }

      id = R.id.dayCoachTitle;
      TextView dayCoachTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayCoachTitle == null) {
        break missingId;
      }

      id = R.id.dosesCard;
      MaterialCardView dosesCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (dosesCard == null) {
        break missingId;
      }

      id = R.id.dosesList;
      LinearLayout dosesList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (dosesList == null) {
        break missingId;
      }

      id = R.id.dosesManageButton;
      MaterialButton dosesManageButton =
          (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (dosesManageButton == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.greetingEyebrow;
      TextView greetingEyebrow = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (greetingEyebrow == null) {
        break missingId;
      }

      id = R.id.greetingTitle;
      TextView greetingTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (greetingTitle == null) {
        break missingId;
      }

      id = R.id.heroCard;
      MaterialCardView heroCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (heroCard == null) {
        break missingId;
      }

      id = R.id.heroContent;
      LinearLayout heroContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (heroContent == null) {
        break missingId;
      }

      id = R.id.macroRow;
      LinearLayout macroRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (macroRow == null) {
        break missingId;
      }

      id = R.id.mealList;
      LinearLayout mealList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mealList == null) {
        break missingId;
      }

      id = R.id.openTrainingButton;
      MaterialButton openTrainingButton =
          (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (openTrainingButton == null) {
        break missingId;
      }

      id = R.id.photoButton;
      MaterialButton photoButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (photoButton == null) {
        break missingId;
      }

      // No lookup and no null check: the root itself is used, so this step cannot break out of the
      // block, and this cast is where a root of the wrong type fails.
      SwipeRefreshLayout refresh = (SwipeRefreshLayout) rootView;

      id = R.id.scanButton;
      MaterialButton scanButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.sceneImage;
      MatteArtworkView sceneImage = (MatteArtworkView) ViewBindings.findChildViewById(rootView, id);
      if (sceneImage == null) {
        break missingId;
      }

      id = R.id.sceneScrim;
      // No cast is needed since the field is a plain View; only the null check can reject it.
      View sceneScrim = ViewBindings.findChildViewById(rootView, id);
      if (sceneScrim == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.startWorkoutButton;
      MaterialButton startWorkoutButton =
          (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (startWorkoutButton == null) {
        break missingId;
      }

      id = R.id.typeButton;
      MaterialButton typeButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (typeButton == null) {
        break missingId;
      }

      id = R.id.voiceButton;
      MaterialButton voiceButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (voiceButton == null) {
        break missingId;
      }

      id = R.id.weekStrip;
      LinearLayout weekStrip = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (weekStrip == null) {
        break missingId;
      }

      id = R.id.weekSummary;
      TextView weekSummary = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (weekSummary == null) {
        break missingId;
      }

      id = R.id.workoutEyebrow;
      TextView workoutEyebrow = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (workoutEyebrow == null) {
        break missingId;
      }

      id = R.id.workoutProgress;
      LinearProgressIndicator workoutProgress =
          (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (workoutProgress == null) {
        break missingId;
      }

      id = R.id.workoutSubtitle;
      TextView workoutSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (workoutSubtitle == null) {
        break missingId;
      }

      // Last required lookup. Reaching the return below means every earlier id was found and every
      // local is non-null.
      id = R.id.workoutTitle;
      TextView workoutTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (workoutTitle == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, so rootView and refresh receive the
      // same object. Argument order must match the constructor's parameter list exactly: many
      // neighbours share a type, so a swap would compile but bind the wrong widget.
      return new FragmentTodayBinding((SwipeRefreshLayout) rootView, aiActions, aiNotice,
          aiNoticeButton, aiNoticeText, avatarButton, burnedText, calorieRing, caloriesRemaining,
          caloriesValue, dayCoachAdvice, dayCoachOpen, dayCoachTitle, dosesCard, dosesList,
          dosesManageButton, errorText, greetingEyebrow, greetingTitle, heroCard, heroContent,
          macroRow, mealList, openTrainingButton, photoButton, refresh, scanButton, sceneImage,
          sceneScrim, scroll, startWorkoutButton, typeButton, voiceButton, weekStrip, weekSummary,
          workoutEyebrow, workoutProgress, workoutSubtitle, workoutTitle);
    }
    // Converts the numeric id into its full resource name in the form package:id/entry. For
    // example, it gives com.talrino.nourish:id/mealList if the meal list was the first view not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name rather than the integer id, so it points straight at
    // the layout element that is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
