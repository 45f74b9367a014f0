/*
 * Binds the layout R.layout.fragment_training to typed references. inflate builds the view tree
 * and hands its root to bind, which finds each required descendant by id, casts it to its widget
 * type and passes them all to the private constructor. The result keeps those views in public
 * final fields beside the root, so callers reach widgets without their own lookups. The root must
 * itself be a SwipeRefreshLayout, and it fills both rootView and refresh. If a required view is
 * absent, bind stops at the first one and throws a NullPointerException naming its resource id
 * instead of returning a partial binding.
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

import androidx.viewbinding.ViewBindings;
import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentTrainingBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot; bind casts the incoming
   * view to SwipeRefreshLayout, so any other root type fails with ClassCastException before this
   * field is ever set.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton coachButton;

  @NonNull
  public final MaterialButton createWorkoutButton;

  @NonNull
  public final MaterialButton discardButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final MaterialButton exploreProgramsButton;

  @NonNull
  public final MaterialButton heartRateButton;

  @NonNull
  public final MaterialCardView heartRateCard;

  @NonNull
  public final TextView heartRateText;

  @NonNull
  public final TextView heartRateTitle;

  @NonNull
  public final LinearLayout historyList;

  @NonNull
  public final MaterialButton leaveProgramButton;

  @NonNull
  public final MaterialButton libraryButton;

  @NonNull
  public final LinearLayout myWorkoutList;

  @NonNull
  public final MaterialCardView nextCard;

  @NonNull
  public final TextView nextEyebrow;

  @NonNull
  public final TextView nextSubtitle;

  @NonNull
  public final TextView nextTitle;

  @NonNull
  public final LinearLayout programList;

  /**
   * The same object as rootView: bind takes it by casting the root rather than by an id lookup, so
   * it has no null check and can never be the view named in the missing-view error.
   */
  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final MaterialButton resumeButton;

  @NonNull
  public final MaterialCardView resumeCard;

  @NonNull
  public final TextView resumeTitle;

  @NonNull
  public final MaterialButton runningButton;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final MaterialButton startNextButton;

  @NonNull
  public final LinearLayout statRow;

  @NonNull
  public final LinearLayout trainingCalendarPanel;

  @NonNull
  public final MaterialButton trainingCalendarTab;

  @NonNull
  public final LinearLayout trainingHistoryPanel;

  @NonNull
  public final MaterialButton trainingHistoryTab;

  @NonNull
  public final LinearLayout trainingLibraryPanel;

  @NonNull
  public final MaterialButton trainingLibraryTab;

  @NonNull
  public final MaterialButtonToggleGroup trainingTabs;

  @NonNull
  public final LinearLayout trainingTodayPanel;

  @NonNull
  public final MaterialButton trainingTodayTab;

  @NonNull
  public final MaterialButton wearButton;

  @NonNull
  public final MaterialCardView wishCard;

  /**
   * Typed as TextInputEditText, so the view with id wishInput must be that class or a subclass; a
   * plain EditText under that id would fail the cast in bind.
   */
  @NonNull
  public final TextInputEditText wishInput;

  @NonNull
  public final TextInputLayout wishLayout;

  @NonNull
  public final MaterialButton wishPickButton;

  @NonNull
  public final TextView wishStatus;

  /**
   * Private, so instances come only from bind in this class; it stores each argument unchanged and
   * checks nothing, relying on bind to have rejected nulls first.
   */
  private FragmentTrainingBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton coachButton, @NonNull MaterialButton createWorkoutButton,
      @NonNull MaterialButton discardButton, @NonNull TextView errorText,
      @NonNull MaterialButton exploreProgramsButton, @NonNull MaterialButton heartRateButton,
      @NonNull MaterialCardView heartRateCard, @NonNull TextView heartRateText,
      @NonNull TextView heartRateTitle, @NonNull LinearLayout historyList,
      @NonNull MaterialButton leaveProgramButton, @NonNull MaterialButton libraryButton,
      @NonNull LinearLayout myWorkoutList, @NonNull MaterialCardView nextCard,
      @NonNull TextView nextEyebrow, @NonNull TextView nextSubtitle, @NonNull TextView nextTitle,
      @NonNull LinearLayout programList, @NonNull SwipeRefreshLayout refresh,
      @NonNull MaterialButton resumeButton, @NonNull MaterialCardView resumeCard,
      @NonNull TextView resumeTitle, @NonNull MaterialButton runningButton,
      @NonNull ScrollView scroll, @NonNull MaterialButton startNextButton,
      @NonNull LinearLayout statRow, @NonNull LinearLayout trainingCalendarPanel,
      @NonNull MaterialButton trainingCalendarTab, @NonNull LinearLayout trainingHistoryPanel,
      @NonNull MaterialButton trainingHistoryTab, @NonNull LinearLayout trainingLibraryPanel,
      @NonNull MaterialButton trainingLibraryTab,
      @NonNull MaterialButtonToggleGroup trainingTabs, @NonNull LinearLayout trainingTodayPanel,
      @NonNull MaterialButton trainingTodayTab, @NonNull MaterialButton wearButton,
      @NonNull MaterialCardView wishCard, @NonNull TextInputEditText wishInput,
      @NonNull TextInputLayout wishLayout, @NonNull MaterialButton wishPickButton,
      @NonNull TextView wishStatus) {
    this.rootView = rootView;
    this.coachButton = coachButton;
    this.createWorkoutButton = createWorkoutButton;
    this.discardButton = discardButton;
    this.errorText = errorText;
    this.exploreProgramsButton = exploreProgramsButton;
    this.heartRateButton = heartRateButton;
    this.heartRateCard = heartRateCard;
    this.heartRateText = heartRateText;
    this.heartRateTitle = heartRateTitle;
    this.historyList = historyList;
    this.leaveProgramButton = leaveProgramButton;
    this.libraryButton = libraryButton;
    this.myWorkoutList = myWorkoutList;
    this.nextCard = nextCard;
    this.nextEyebrow = nextEyebrow;
    this.nextSubtitle = nextSubtitle;
    this.nextTitle = nextTitle;
    this.programList = programList;
    this.refresh = refresh;
    this.resumeButton = resumeButton;
    this.resumeCard = resumeCard;
    this.resumeTitle = resumeTitle;
    this.runningButton = runningButton;
    this.scroll = scroll;
    this.startNextButton = startNextButton;
    this.statRow = statRow;
    this.trainingCalendarPanel = trainingCalendarPanel;
    this.trainingCalendarTab = trainingCalendarTab;
    this.trainingHistoryPanel = trainingHistoryPanel;
    this.trainingHistoryTab = trainingHistoryTab;
    this.trainingLibraryPanel = trainingLibraryPanel;
    this.trainingLibraryTab = trainingLibraryTab;
    this.trainingTabs = trainingTabs;
    this.trainingTodayPanel = trainingTodayPanel;
    this.trainingTodayTab = trainingTodayTab;
    this.wearButton = wearButton;
    this.wishCard = wishCard;
    this.wishInput = wishInput;
    this.wishLayout = wishLayout;
    this.wishPickButton = wishPickButton;
    this.wishStatus = wishStatus;
  }

  /**
   * Narrows the ViewBinding return type from View to SwipeRefreshLayout, and returns the same
   * reference that is held in refresh.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so layout attributes that need a parent are not
   * turned into LayoutParams; the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static FragmentTrainingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout against parent and binds the result; attachToParent decides whether the
   * new root is added to parent here.
   */
  @NonNull
  public static FragmentTrainingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the new root itself rather than parent;
    // parent, when given, still supplies LayoutParams built from the layout's attributes.
    View root = inflater.inflate(R.layout.fragment_training, parent, false);
    // Attaching is done by hand after inflation; with attachToParent true the parent must not be
    // null, since addView is called on it directly. For example inflate(inflater, container, true)
    // adds the root as the last child of container.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so a missing view throws while the root is already inside
    // parent.
    return bind(root);
  }

  /**
   * Accepts any view, not only one from inflate, so it can wrap a tree that already exists; that
   * view must be a SwipeRefreshLayout containing every id looked up below, or this throws.
   */
  @NonNull
  public static FragmentTrainingBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its id.
    int id;
    // The labeled block gives one exit for every failed lookup: each null check breaks out with id
    // still holding the id that failed, and only the final return leaves the block normally.
    missingId: {
      // id is written before each lookup so that, on a break, it names exactly the view searched
      // for last.
      id = R.id.coachButton;
      // ViewBindings.findChildViewById searches the views below rootView for the id and returns
      // null when none matches; if a match is of another type, the cast throws ClassCastException
      // instead of the missing-view error.
      MaterialButton coachButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (coachButton == null) {
        break missingId;
      }

      id = R.id.createWorkoutButton;
      MaterialButton createWorkoutButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (createWorkoutButton == null) {
        break missingId;
      }

      id = R.id.discardButton;
      MaterialButton discardButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (discardButton == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.exploreProgramsButton;
      MaterialButton exploreProgramsButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (exploreProgramsButton == null) {
        break missingId;
      }

      id = R.id.heartRateButton;
      MaterialButton heartRateButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (heartRateButton == null) {
        break missingId;
      }

      id = R.id.heartRateCard;
      MaterialCardView heartRateCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (heartRateCard == null) {
        break missingId;
      }

      id = R.id.heartRateText;
      TextView heartRateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (heartRateText == null) {
        break missingId;
      }

      id = R.id.heartRateTitle;
      TextView heartRateTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (heartRateTitle == null) {
        break missingId;
      }

      id = R.id.historyList;
      LinearLayout historyList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.leaveProgramButton;
      MaterialButton leaveProgramButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (leaveProgramButton == null) {
        break missingId;
      }

      id = R.id.libraryButton;
      MaterialButton libraryButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (libraryButton == null) {
        break missingId;
      }

      id = R.id.myWorkoutList;
      LinearLayout myWorkoutList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (myWorkoutList == null) {
        break missingId;
      }

      id = R.id.nextCard;
      MaterialCardView nextCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (nextCard == null) {
        break missingId;
      }

      id = R.id.nextEyebrow;
      TextView nextEyebrow = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nextEyebrow == null) {
        break missingId;
      }

      id = R.id.nextSubtitle;
      TextView nextSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nextSubtitle == null) {
        break missingId;
      }

      // Checks run in the order written here, not layout order: if both nextTitle and wishStatus
      // are missing, nextTitle is hit first and is the one reported.
      id = R.id.nextTitle;
      TextView nextTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nextTitle == null) {
        break missingId;
      }

      id = R.id.programList;
      LinearLayout programList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (programList == null) {
        break missingId;
      }

      // refresh is the root itself, so it is cast here rather than searched for; findChildViewById
      // looks only below the root and would not find it. Its place between programList and
      // resumeButton changes nothing, as this cast cannot break out of the block.
      SwipeRefreshLayout refresh = (SwipeRefreshLayout) rootView;

      id = R.id.resumeButton;
      MaterialButton resumeButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (resumeButton == null) {
        break missingId;
      }

      id = R.id.resumeCard;
      MaterialCardView resumeCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (resumeCard == null) {
        break missingId;
      }

      id = R.id.resumeTitle;
      TextView resumeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (resumeTitle == null) {
        break missingId;
      }

      id = R.id.runningButton;
      MaterialButton runningButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (runningButton == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.startNextButton;
      MaterialButton startNextButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (startNextButton == null) {
        break missingId;
      }

      id = R.id.statRow;
      LinearLayout statRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (statRow == null) {
        break missingId;
      }

      id = R.id.trainingCalendarPanel;
      LinearLayout trainingCalendarPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (trainingCalendarPanel == null) {
        break missingId;
      }

      id = R.id.trainingCalendarTab;
      MaterialButton trainingCalendarTab = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (trainingCalendarTab == null) {
        break missingId;
      }

      id = R.id.trainingHistoryPanel;
      LinearLayout trainingHistoryPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (trainingHistoryPanel == null) {
        break missingId;
      }

      id = R.id.trainingHistoryTab;
      MaterialButton trainingHistoryTab = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (trainingHistoryTab == null) {
        break missingId;
      }

      id = R.id.trainingLibraryPanel;
      LinearLayout trainingLibraryPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (trainingLibraryPanel == null) {
        break missingId;
      }

      id = R.id.trainingLibraryTab;
      MaterialButton trainingLibraryTab = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (trainingLibraryTab == null) {
        break missingId;
      }

      // The toggle group is found by its own id like any other view; the tab buttons after it are
      // looked up from rootView too, not from this group, so they are found wherever they sit
      // beneath the root.
      id = R.id.trainingTabs;
      MaterialButtonToggleGroup trainingTabs = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (trainingTabs == null) {
        break missingId;
      }

      id = R.id.trainingTodayPanel;
      LinearLayout trainingTodayPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (trainingTodayPanel == null) {
        break missingId;
      }

      id = R.id.trainingTodayTab;
      MaterialButton trainingTodayTab = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (trainingTodayTab == null) {
        break missingId;
      }

      id = R.id.wearButton;
      MaterialButton wearButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (wearButton == null) {
        break missingId;
      }

      id = R.id.wishCard;
      MaterialCardView wishCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (wishCard == null) {
        break missingId;
      }

      id = R.id.wishInput;
      TextInputEditText wishInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (wishInput == null) {
        break missingId;
      }

      id = R.id.wishLayout;
      TextInputLayout wishLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (wishLayout == null) {
        break missingId;
      }

      id = R.id.wishPickButton;
      MaterialButton wishPickButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (wishPickButton == null) {
        break missingId;
      }

      id = R.id.wishStatus;
      TextView wishStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (wishStatus == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so each argument is non-null as the @NonNull
      // fields require; the root is cast again for the rootView parameter and is the same object
      // passed as refresh.
      return new FragmentTrainingBinding((SwipeRefreshLayout) rootView, coachButton,
          createWorkoutButton, discardButton, errorText, exploreProgramsButton, heartRateButton,
          heartRateCard, heartRateText, heartRateTitle, historyList, leaveProgramButton,
          libraryButton, myWorkoutList, nextCard, nextEyebrow, nextSubtitle, nextTitle,
          programList, refresh, resumeButton, resumeCard, resumeTitle, runningButton, scroll,
          startNextButton, statRow, trainingCalendarPanel, trainingCalendarTab, trainingHistoryPanel,
          trainingHistoryTab, trainingLibraryPanel, trainingLibraryTab, trainingTabs,
          trainingTodayPanel, trainingTodayTab, wearButton, wishCard, wishInput, wishLayout,
          wishPickButton, wishStatus);
    }
    // This is only reached through a break, so id is the first missing view in lookup order. The
    // resource name has the form package:type/entry, for example
    // "com.talrino.nourish:id/coachButton" when coachButton is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null means callers of bind and inflate never receive a
    // binding with some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
