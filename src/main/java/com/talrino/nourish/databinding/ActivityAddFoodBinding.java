/*
 * Holds typed references to the views of the add-food screen's layout, so callers reach them as
 * fields instead of calling findViewById themselves. The flow starts in one of the two inflate
 * methods, which build the tree from R.layout.activity_add_food and hand its root to bind, or in
 * bind directly for a tree that already exists. bind looks up each required child by its ID and
 * passes all of them to the private constructor. Every field is final and set once, and bind
 * throws as soon as a required view is absent, so a layout change that drops or renames an ID
 * fails at binding time.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrino.nourish.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Instances can only come from bind, because the constructor is private, so every field of a built
 * object has passed bind's null check.
 */
public final class ActivityAddFoodBinding {
  /**
   * The inflated top view, exposed through getRoot. bind casts whatever root it receives to
   * LinearLayout, so a layout whose root is another class throws ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is filled by its own lookup in bind, and the cast used there matches the
   * field type. If the layout declares a view under that ID with a class that is not assignable to
   * the field type, binding fails with ClassCastException rather than returning a wrongly typed
   * reference.
   */
  @NonNull
  public final ScrollView addFoodScroll;

  @NonNull
  public final MaterialToolbar addFoodToolbar;

  @NonNull
  public final MaterialButton addItemButton;

  @NonNull
  public final MaterialButton aiConnectButton;

  @NonNull
  public final TextView analysisSummary;

  @NonNull
  public final MaterialButton analyzeButton;

  @NonNull
  public final LinearLayout baseResults;

  @NonNull
  public final LinearLayout baseSection;

  @NonNull
  public final MaterialButton cameraButton;

  @NonNull
  public final MaterialButton correctButton;

  @NonNull
  public final EditText correctionInput;

  @NonNull
  public final EditText descriptionInput;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView estimatedText;

  @NonNull
  public final ChipGroup frequentChips;

  @NonNull
  public final TextView frequentHint;

  @NonNull
  public final TextView frequentTitle;

  @NonNull
  public final MaterialButton galleryButton;

  @NonNull
  public final MaterialButton historyAskAi;

  @NonNull
  public final TextView historyHead;

  @NonNull
  public final ProgressBar historyProgress;

  @NonNull
  public final LinearLayout historyResults;

  /**
   * Looked up by its own ID, separately from historySearchLayout below. The cast requires this
   * exact Material class, so a plain EditText under this ID would fail to bind.
   */
  @NonNull
  public final TextInputEditText historySearchInput;

  @NonNull
  public final TextInputLayout historySearchLayout;

  @NonNull
  public final LinearLayout historyStatus;

  @NonNull
  public final TextView historyStatusHint;

  @NonNull
  public final TextView historyStatusIcon;

  @NonNull
  public final TextView historyStatusTitle;

  @NonNull
  public final LinearLayout itemList;

  @NonNull
  public final CheckBox labelCheck;

  @NonNull
  public final MaterialButton manualButton;

  @NonNull
  public final TextView manualOnlyHint;

  @NonNull
  public final Spinner mealTypeSpinner;

  @NonNull
  public final ImageView photoPreview;

  @NonNull
  public final MaterialButton portionButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialButton scanButton;

  @NonNull
  public final TextView scanHint;

  @NonNull
  public final TextView stageText;

  @NonNull
  public final EditText titleInput;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final MaterialButton voiceButton;

  @NonNull
  public final MaterialButton voiceEnButton;

  @NonNull
  public final TextView voiceLanguageLabel;

  /**
   * The toggle group and the voiceEnButton and voiceRuButton fields are each bound by their own
   * ID. The binding records no link between them, so any selection logic has to use these separate
   * references.
   */
  @NonNull
  public final MaterialButtonToggleGroup voiceLanguageToggle;

  @NonNull
  public final MaterialButton voiceRuButton;

  /**
   * Stores references only and checks nothing, relying on bind to have rejected nulls. Many
   * parameters share a type, such as the many MaterialButton and TextView parameters, so the
   * argument order in bind must match this parameter order exactly. A swap would still compile but
   * would put the wrong view behind a field.
   */
  private ActivityAddFoodBinding(@NonNull LinearLayout rootView, @NonNull ScrollView addFoodScroll,
      @NonNull MaterialToolbar addFoodToolbar, @NonNull MaterialButton addItemButton,
      @NonNull MaterialButton aiConnectButton, @NonNull TextView analysisSummary,
      @NonNull MaterialButton analyzeButton, @NonNull LinearLayout baseResults,
      @NonNull LinearLayout baseSection, @NonNull MaterialButton cameraButton,
      @NonNull MaterialButton correctButton, @NonNull EditText correctionInput,
      @NonNull EditText descriptionInput, @NonNull TextView errorText,
      @NonNull TextView estimatedText, @NonNull ChipGroup frequentChips,
      @NonNull TextView frequentHint, @NonNull TextView frequentTitle,
      @NonNull MaterialButton galleryButton, @NonNull MaterialButton historyAskAi,
      @NonNull TextView historyHead, @NonNull ProgressBar historyProgress,
      @NonNull LinearLayout historyResults, @NonNull TextInputEditText historySearchInput,
      @NonNull TextInputLayout historySearchLayout, @NonNull LinearLayout historyStatus,
      @NonNull TextView historyStatusHint, @NonNull TextView historyStatusIcon,
      @NonNull TextView historyStatusTitle, @NonNull LinearLayout itemList,
      @NonNull CheckBox labelCheck, @NonNull MaterialButton manualButton,
      @NonNull TextView manualOnlyHint, @NonNull Spinner mealTypeSpinner,
      @NonNull ImageView photoPreview, @NonNull MaterialButton portionButton,
      @NonNull ProgressBar progress, @NonNull MaterialButton saveButton,
      @NonNull MaterialButton scanButton, @NonNull TextView scanHint, @NonNull TextView stageText,
      @NonNull EditText titleInput, @NonNull TextView totalText,
      @NonNull MaterialButton voiceButton, @NonNull MaterialButton voiceEnButton,
      @NonNull TextView voiceLanguageLabel, @NonNull MaterialButtonToggleGroup voiceLanguageToggle,
      @NonNull MaterialButton voiceRuButton) {
    this.rootView = rootView;
    this.addFoodScroll = addFoodScroll;
    this.addFoodToolbar = addFoodToolbar;
    this.addItemButton = addItemButton;
    this.aiConnectButton = aiConnectButton;
    this.analysisSummary = analysisSummary;
    this.analyzeButton = analyzeButton;
    this.baseResults = baseResults;
    this.baseSection = baseSection;
    this.cameraButton = cameraButton;
    this.correctButton = correctButton;
    this.correctionInput = correctionInput;
    this.descriptionInput = descriptionInput;
    this.errorText = errorText;
    this.estimatedText = estimatedText;
    this.frequentChips = frequentChips;
    this.frequentHint = frequentHint;
    this.frequentTitle = frequentTitle;
    this.galleryButton = galleryButton;
    this.historyAskAi = historyAskAi;
    this.historyHead = historyHead;
    this.historyProgress = historyProgress;
    this.historyResults = historyResults;
    this.historySearchInput = historySearchInput;
    this.historySearchLayout = historySearchLayout;
    this.historyStatus = historyStatus;
    this.historyStatusHint = historyStatusHint;
    this.historyStatusIcon = historyStatusIcon;
    this.historyStatusTitle = historyStatusTitle;
    this.itemList = itemList;
    this.labelCheck = labelCheck;
    this.manualButton = manualButton;
    this.manualOnlyHint = manualOnlyHint;
    this.mealTypeSpinner = mealTypeSpinner;
    this.photoPreview = photoPreview;
    this.portionButton = portionButton;
    this.progress = progress;
    this.saveButton = saveButton;
    this.scanButton = scanButton;
    this.scanHint = scanHint;
    this.stageText = stageText;
    this.titleInput = titleInput;
    this.totalText = totalText;
    this.voiceButton = voiceButton;
    this.voiceEnButton = voiceEnButton;
    this.voiceLanguageLabel = voiceLanguageLabel;
    this.voiceLanguageToggle = voiceLanguageToggle;
    this.voiceRuButton = voiceRuButton;
  }

  /**
   * Inflates with no parent. LayoutInflater then has no container to build the root's layout
   * params from, so the root's layout_ attributes are not applied, and nothing is attached.
   */
  @NonNull
  public static ActivityAddFoodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Returns the same LinearLayout that bind received, not a copy.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A non-null parent is used to build layout params for the root, and attachToParent decides
   * whether the root is also added to that parent.
   */
  @NonNull
  public static ActivityAddFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attaching. With true, LayoutInflater returns
    // the parent rather than the inflated root, and bind would then search the wrong tree.
    // Attachment is done by hand below instead.
    View root = inflater.inflate(R.layout.activity_add_food, parent, false);
    // When attachToParent is true, parent must be non-null: a null parent makes parent.addView
    // throw NullPointerException before any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attachment, so the views are already in the parent when the binding
    // object is returned.
    return bind(root);
  }

  /**
   * Accepts any inflated tree whose root is a LinearLayout containing all 47 required child IDs.
   * It either returns a fully populated binding or throws: a NullPointerException for a missing
   * view, or a ClassCastException for a root or view of the wrong class.
   */
  @NonNull
  public static ActivityAddFoodBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed, which the code after the block reports.
    int id;
    // The labeled block acts as a single failure exit. Each step assigns id and then breaks out on
    // null, skipping the constructor call. Lookups run in a fixed order and stop at the first
    // miss, so if both addFoodScroll and addFoodToolbar were absent, only addFoodScroll would be
    // named in the error.
    missingId: {
      id = R.id.addFoodScroll;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when nothing matches. The cast throws ClassCastException if a view with this ID
      // exists but is not a ScrollView.
      ScrollView addFoodScroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (addFoodScroll == null) {
        break missingId;
      }

      id = R.id.addFoodToolbar;
      MaterialToolbar addFoodToolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (addFoodToolbar == null) {
        break missingId;
      }

      id = R.id.addItemButton;
      MaterialButton addItemButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (addItemButton == null) {
        break missingId;
      }

      id = R.id.aiConnectButton;
      MaterialButton aiConnectButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (aiConnectButton == null) {
        break missingId;
      }

      id = R.id.analysisSummary;
      TextView analysisSummary = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (analysisSummary == null) {
        break missingId;
      }

      id = R.id.analyzeButton;
      MaterialButton analyzeButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (analyzeButton == null) {
        break missingId;
      }

      id = R.id.baseResults;
      LinearLayout baseResults = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (baseResults == null) {
        break missingId;
      }

      id = R.id.baseSection;
      LinearLayout baseSection = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (baseSection == null) {
        break missingId;
      }

      id = R.id.cameraButton;
      MaterialButton cameraButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.correctButton;
      MaterialButton correctButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (correctButton == null) {
        break missingId;
      }

      id = R.id.correctionInput;
      EditText correctionInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (correctionInput == null) {
        break missingId;
      }

      id = R.id.descriptionInput;
      EditText descriptionInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (descriptionInput == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.estimatedText;
      TextView estimatedText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (estimatedText == null) {
        break missingId;
      }

      id = R.id.frequentChips;
      ChipGroup frequentChips = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (frequentChips == null) {
        break missingId;
      }

      id = R.id.frequentHint;
      TextView frequentHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (frequentHint == null) {
        break missingId;
      }

      id = R.id.frequentTitle;
      TextView frequentTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (frequentTitle == null) {
        break missingId;
      }

      id = R.id.galleryButton;
      MaterialButton galleryButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (galleryButton == null) {
        break missingId;
      }

      id = R.id.historyAskAi;
      MaterialButton historyAskAi = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (historyAskAi == null) {
        break missingId;
      }

      id = R.id.historyHead;
      TextView historyHead = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (historyHead == null) {
        break missingId;
      }

      id = R.id.historyProgress;
      ProgressBar historyProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (historyProgress == null) {
        break missingId;
      }

      id = R.id.historyResults;
      LinearLayout historyResults = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (historyResults == null) {
        break missingId;
      }

      id = R.id.historySearchInput;
      // TextInputEditText is a subclass of EditText, so this cast is stricter than the EditText
      // casts used for titleInput and the other plain inputs.
      TextInputEditText historySearchInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (historySearchInput == null) {
        break missingId;
      }

      id = R.id.historySearchLayout;
      TextInputLayout historySearchLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (historySearchLayout == null) {
        break missingId;
      }

      id = R.id.historyStatus;
      LinearLayout historyStatus = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (historyStatus == null) {
        break missingId;
      }

      id = R.id.historyStatusHint;
      TextView historyStatusHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (historyStatusHint == null) {
        break missingId;
      }

      id = R.id.historyStatusIcon;
      TextView historyStatusIcon = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (historyStatusIcon == null) {
        break missingId;
      }

      id = R.id.historyStatusTitle;
      TextView historyStatusTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (historyStatusTitle == null) {
        break missingId;
      }

      id = R.id.itemList;
      LinearLayout itemList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.labelCheck;
      CheckBox labelCheck = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (labelCheck == null) {
        break missingId;
      }

      id = R.id.manualButton;
      MaterialButton manualButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (manualButton == null) {
        break missingId;
      }

      id = R.id.manualOnlyHint;
      TextView manualOnlyHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (manualOnlyHint == null) {
        break missingId;
      }

      id = R.id.mealTypeSpinner;
      // Binding only finds the Spinner; its adapter and entries are not set here, so the spinner
      // holds whatever the layout gives it until other code fills it.
      Spinner mealTypeSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (mealTypeSpinner == null) {
        break missingId;
      }

      id = R.id.photoPreview;
      ImageView photoPreview = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (photoPreview == null) {
        break missingId;
      }

      id = R.id.portionButton;
      MaterialButton portionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (portionButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scanButton;
      MaterialButton scanButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scanHint;
      TextView scanHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scanHint == null) {
        break missingId;
      }

      id = R.id.stageText;
      TextView stageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stageText == null) {
        break missingId;
      }

      id = R.id.titleInput;
      EditText titleInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }

      id = R.id.totalText;
      TextView totalText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      id = R.id.voiceButton;
      MaterialButton voiceButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (voiceButton == null) {
        break missingId;
      }

      id = R.id.voiceEnButton;
      MaterialButton voiceEnButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (voiceEnButton == null) {
        break missingId;
      }

      id = R.id.voiceLanguageLabel;
      TextView voiceLanguageLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (voiceLanguageLabel == null) {
        break missingId;
      }

      id = R.id.voiceLanguageToggle;
      MaterialButtonToggleGroup voiceLanguageToggle = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (voiceLanguageToggle == null) {
        break missingId;
      }

      id = R.id.voiceRuButton;
      // This is the last lookup. Moving a view to a later position in this sequence changes which
      // ID is reported when several views are missing at once, but not whether binding succeeds.
      MaterialButton voiceRuButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (voiceRuButton == null) {
        break missingId;
      }

      // Reached only when all 47 lookups returned non-null. The rootView argument is cast to
      // LinearLayout here, the one place where the root's class is checked.
      return new ActivityAddFoodBinding((LinearLayout) rootView, addFoodScroll, addFoodToolbar,
          addItemButton, aiConnectButton, analysisSummary, analyzeButton, baseResults, baseSection,
          cameraButton, correctButton, correctionInput, descriptionInput, errorText, estimatedText,
          frequentChips, frequentHint, frequentTitle, galleryButton, historyAskAi, historyHead,
          historyProgress, historyResults, historySearchInput, historySearchLayout, historyStatus,
          historyStatusHint, historyStatusIcon, historyStatusTitle, itemList, labelCheck,
          manualButton, manualOnlyHint, mealTypeSpinner, photoPreview, portionButton, progress,
          saveButton, scanButton, scanHint, stageText, titleInput, totalText, voiceButton,
          voiceEnButton, voiceLanguageLabel, voiceLanguageToggle, voiceRuButton);
    }
    // getResourceName turns the numeric ID left in id into its full resource name. For example, if
    // titleInput were the first missing view, the name would end in id/titleInput.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException to match the null lookup that caused the break. Code
    // catching a different exception type will not intercept it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
