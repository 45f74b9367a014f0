/*
 * Gives typed, non-null access to the views of the progress screen's layout that are looked up by
 * ID, so callers avoid repeated findViewById calls and casts. Either inflate overload inflates the
 * layout resource and hands the new root view to bind. bind looks up the required IDs in a fixed
 * order and, once every lookup succeeds, passes all the views to the private constructor. The
 * instance only holds final references to views of the one hierarchy it was built from. A layout
 * change that drops or retypes a referenced view makes bind fail at runtime rather than at compile
 * time.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrino.nourish.R;
import com.talrino.nourish.ui.core.MetricChartView;
import com.talrino.nourish.ui.core.ProgressOverviewView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, since the constructor is private; every public field is final, so
 * a binding always points at the hierarchy it was created for, and a new hierarchy needs a new
 * inflate or bind call.
 */
public final class FragmentProgressBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object that progressRoot holds,
   * because bind passes the cast root in both constructor positions.
   */
  private final ScrollView rootView;

  public final TextView achievementsSummary;

  public final MaterialCardView bodyCard;

  public final MaterialButton bodyOpenButton;

  public final TextView chartHelp;

  public final TextView chartLegend;

  public final TextView chartReadout;

  public final TextView goalsText;

  public final MaterialButton healthConnectButton;

  public final TextView healthSummary;

  public final TextView healthSyncState;

  public final LinearProgressIndicator levelProgress;

  public final TextView levelText;

  public final TextView metricCategory;

  public final TextView metricChange;

  /**
   * A custom view from the app's ui.core package; bind casts the found view to this type, so the
   * element with this ID must be this class or a subclass, or bind throws ClassCastException.
   */
  public final MetricChartView metricChart;

  public final Spinner metricGroup;

  public final TextView metricLabel;

  public final Spinner metricSelect;

  public final TextView metricValue;

  public final TextView motivationHeadline;

  public final TextView motivationText;

  public final MaterialButton openAchievementsButton;

  public final LinearLayout progressExplorerPanel;

  public final MaterialButton progressExplorerToggle;

  public final LinearLayout progressGoalsPanel;

  public final MaterialButton progressGoalsTab;

  public final LinearLayout progressHealthPanel;

  public final MaterialButton progressHealthToggle;

  public final LinearLayout progressMilestonesPanel;

  public final MaterialButton progressMilestonesTab;

  /**
   * Also a ui.core view, checked by the same cast in bind, so swapping its element type in the
   * layout breaks binding at runtime.
   */
  public final ProgressOverviewView progressOverview;

  /**
   * Not found by ID: bind assigns the layout root itself here, so this field and getRoot return
   * the same ScrollView.
   */
  public final ScrollView progressRoot;

  /**
   * bind checks only that a view with this ID exists and has this type; it does not check which
   * buttons, such as progressGoalsTab or progressTrendsTab, sit inside this group.
   */
  public final MaterialButtonToggleGroup progressTabs;

  public final LinearLayout progressTrendsPanel;

  public final MaterialButton progressTrendsTab;

  public final LinearLayout progressWeightPanel;

  public final MaterialButton progressWeightToggle;

  public final MaterialButton range30;

  public final MaterialButton range365;

  public final MaterialButton range90;

  public final MaterialButtonToggleGroup rangeToggle;

  public final LinearLayout recentAchievements;

  public final MaterialButton saveWeightButton;

  public final TextView statAverage;

  public final TextView statBest;

  public final TextView statDays;

  public final TextView statTrend;

  public final MaterialButton watchesButton;

  /**
   * weightInput and weightInputLayout come from separate lookups; bind never derives one from the
   * other, so both IDs must be present in the layout.
   */
  public final TextInputEditText weightInput;

  public final TextInputLayout weightInputLayout;

  /**
   * Takes the root plus one argument per public field, in alphabetical order of field name; bind
   * must pass them in exactly this order, because neighbouring parameters often share a type
   * (chartHelp, chartLegend and chartReadout are all TextView), so a swap would still compile.
   */
  private FragmentProgressBinding(ScrollView rootView,
      TextView achievementsSummary, MaterialCardView bodyCard,
      MaterialButton bodyOpenButton, TextView chartHelp,
      TextView chartLegend, TextView chartReadout, TextView goalsText,
      MaterialButton healthConnectButton, TextView healthSummary,
      TextView healthSyncState, LinearProgressIndicator levelProgress,
      TextView levelText, TextView metricCategory, TextView metricChange,
      MetricChartView metricChart, Spinner metricGroup,
      TextView metricLabel, Spinner metricSelect, TextView metricValue,
      TextView motivationHeadline, TextView motivationText,
      MaterialButton openAchievementsButton,
      LinearLayout progressExplorerPanel,
      MaterialButton progressExplorerToggle,
      LinearLayout progressGoalsPanel, MaterialButton progressGoalsTab,
      LinearLayout progressHealthPanel,
      MaterialButton progressHealthToggle,
      LinearLayout progressMilestonesPanel,
      MaterialButton progressMilestonesTab,
      ProgressOverviewView progressOverview, ScrollView progressRoot,
      MaterialButtonToggleGroup progressTabs,
      LinearLayout progressTrendsPanel, MaterialButton progressTrendsTab,
      LinearLayout progressWeightPanel, MaterialButton progressWeightToggle,
      MaterialButton range30, MaterialButton range365,
      MaterialButton range90, MaterialButtonToggleGroup rangeToggle,
      LinearLayout recentAchievements, MaterialButton saveWeightButton,
      TextView statAverage, TextView statBest, TextView statDays,
      TextView statTrend, MaterialButton watchesButton,
      TextInputEditText weightInput, TextInputLayout weightInputLayout) {
    // Plain assignments with no null checks; the non-null guarantee rests entirely on bind having
    // verified each lookup before calling.
    this.rootView = rootView;
    this.achievementsSummary = achievementsSummary;
    this.bodyCard = bodyCard;
    this.bodyOpenButton = bodyOpenButton;
    this.chartHelp = chartHelp;
    this.chartLegend = chartLegend;
    this.chartReadout = chartReadout;
    this.goalsText = goalsText;
    this.healthConnectButton = healthConnectButton;
    this.healthSummary = healthSummary;
    this.healthSyncState = healthSyncState;
    this.levelProgress = levelProgress;
    this.levelText = levelText;
    this.metricCategory = metricCategory;
    this.metricChange = metricChange;
    this.metricChart = metricChart;
    this.metricGroup = metricGroup;
    this.metricLabel = metricLabel;
    this.metricSelect = metricSelect;
    this.metricValue = metricValue;
    this.motivationHeadline = motivationHeadline;
    this.motivationText = motivationText;
    this.openAchievementsButton = openAchievementsButton;
    this.progressExplorerPanel = progressExplorerPanel;
    this.progressExplorerToggle = progressExplorerToggle;
    this.progressGoalsPanel = progressGoalsPanel;
    this.progressGoalsTab = progressGoalsTab;
    this.progressHealthPanel = progressHealthPanel;
    this.progressHealthToggle = progressHealthToggle;
    this.progressMilestonesPanel = progressMilestonesPanel;
    this.progressMilestonesTab = progressMilestonesTab;
    this.progressOverview = progressOverview;
    this.progressRoot = progressRoot;
    this.progressTabs = progressTabs;
    this.progressTrendsPanel = progressTrendsPanel;
    this.progressTrendsTab = progressTrendsTab;
    this.progressWeightPanel = progressWeightPanel;
    this.progressWeightToggle = progressWeightToggle;
    this.range30 = range30;
    this.range365 = range365;
    this.range90 = range90;
    this.rangeToggle = rangeToggle;
    this.recentAchievements = recentAchievements;
    this.saveWeightButton = saveWeightButton;
    this.statAverage = statAverage;
    this.statBest = statBest;
    this.statDays = statDays;
    this.statTrend = statTrend;
    this.watchesButton = watchesButton;
    this.weightInput = weightInput;
    this.weightInputLayout = weightInputLayout;
  }

  /**
   * Returns the view that bind received, typed as ScrollView rather than View so callers need no
   * cast.
   */
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater cannot build layout parameters from the root element's
   * layout attributes, and the returned view is left detached.
   */
  public static FragmentProgressBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because it is dereferenced
   * by addView; when false, parent may be null and serves only to build layout parameters for the
   * root.
   */
  public static FragmentProgressBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that LayoutInflater returns the inflated root itself rather than
    // the parent, which is what bind needs; parent still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_progress, parent, false);
    // Attaching by hand after inflation keeps the returned view equal to the layout root while
    // still honouring the flag; addView with a single argument appends it after parent's existing
    // children.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind may throw for a missing or mistyped child; when attachToParent was true, the view has
    // by then already been added to parent.
    return bind(root);
  }

  /**
   * Works on any already-inflated view, not only one from inflate; rootView must be a ScrollView
   * holding every required ID, otherwise a ClassCastException or NullPointerException is thrown
   * and no binding is returned.
   */
  public static FragmentProgressBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // The labelled block lets every failed lookup jump past the return with id still holding the
    // ID that failed; the code after the block runs only through such a break, because the block's
    // normal end is the return.
    missingId: {
      // id is reassigned before every lookup so that, at a break, it names the view just searched
      // for; for example, if only bodyCard is absent, id equals R.id.bodyCard when control leaves
      // the block.
      id = R.id.achievementsSummary;
      // The cast runs before the null check; a null result casts without error, but a view of
      // another type with this ID throws ClassCastException here instead of reaching the
      // missing-ID message.
      TextView achievementsSummary = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (achievementsSummary == null) {
        break missingId;
      }

      id = R.id.bodyCard;
      MaterialCardView bodyCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (bodyCard == null) {
        break missingId;
      }

      id = R.id.bodyOpenButton;
      MaterialButton bodyOpenButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (bodyOpenButton == null) {
        break missingId;
      }

      id = R.id.chartHelp;
      TextView chartHelp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chartHelp == null) {
        break missingId;
      }

      id = R.id.chartLegend;
      TextView chartLegend = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chartLegend == null) {
        break missingId;
      }

      id = R.id.chartReadout;
      TextView chartReadout = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chartReadout == null) {
        break missingId;
      }

      id = R.id.goalsText;
      TextView goalsText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (goalsText == null) {
        break missingId;
      }

      id = R.id.healthConnectButton;
      MaterialButton healthConnectButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (healthConnectButton == null) {
        break missingId;
      }

      id = R.id.healthSummary;
      TextView healthSummary = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (healthSummary == null) {
        break missingId;
      }

      id = R.id.healthSyncState;
      TextView healthSyncState = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (healthSyncState == null) {
        break missingId;
      }

      // Lookups stop at the first failure, so if several views are missing only the earliest in
      // this order is reported; with both levelProgress and weightInput absent, the message names
      // levelProgress.
      id = R.id.levelProgress;
      LinearProgressIndicator levelProgress = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (levelProgress == null) {
        break missingId;
      }

      id = R.id.levelText;
      TextView levelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (levelText == null) {
        break missingId;
      }

      id = R.id.metricCategory;
      TextView metricCategory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (metricCategory == null) {
        break missingId;
      }

      id = R.id.metricChange;
      TextView metricChange = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (metricChange == null) {
        break missingId;
      }

      id = R.id.metricChart;
      MetricChartView metricChart = (MetricChartView) ViewBindings.findChildViewById(rootView, id);
      if (metricChart == null) {
        break missingId;
      }

      id = R.id.metricGroup;
      Spinner metricGroup = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (metricGroup == null) {
        break missingId;
      }

      id = R.id.metricLabel;
      TextView metricLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (metricLabel == null) {
        break missingId;
      }

      id = R.id.metricSelect;
      Spinner metricSelect = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (metricSelect == null) {
        break missingId;
      }

      id = R.id.metricValue;
      TextView metricValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (metricValue == null) {
        break missingId;
      }

      id = R.id.motivationHeadline;
      TextView motivationHeadline = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (motivationHeadline == null) {
        break missingId;
      }

      id = R.id.motivationText;
      TextView motivationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (motivationText == null) {
        break missingId;
      }

      id = R.id.openAchievementsButton;
      MaterialButton openAchievementsButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (openAchievementsButton == null) {
        break missingId;
      }

      id = R.id.progressExplorerPanel;
      LinearLayout progressExplorerPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressExplorerPanel == null) {
        break missingId;
      }

      id = R.id.progressExplorerToggle;
      MaterialButton progressExplorerToggle = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (progressExplorerToggle == null) {
        break missingId;
      }

      id = R.id.progressGoalsPanel;
      LinearLayout progressGoalsPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressGoalsPanel == null) {
        break missingId;
      }

      id = R.id.progressGoalsTab;
      MaterialButton progressGoalsTab = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (progressGoalsTab == null) {
        break missingId;
      }

      id = R.id.progressHealthPanel;
      LinearLayout progressHealthPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressHealthPanel == null) {
        break missingId;
      }

      id = R.id.progressHealthToggle;
      MaterialButton progressHealthToggle = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (progressHealthToggle == null) {
        break missingId;
      }

      id = R.id.progressMilestonesPanel;
      LinearLayout progressMilestonesPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressMilestonesPanel == null) {
        break missingId;
      }

      id = R.id.progressMilestonesTab;
      MaterialButton progressMilestonesTab = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (progressMilestonesTab == null) {
        break missingId;
      }

      id = R.id.progressOverview;
      ProgressOverviewView progressOverview = (ProgressOverviewView) ViewBindings.findChildViewById(rootView, id);
      if (progressOverview == null) {
        break missingId;
      }

      // The root is cast directly rather than searched for, so this step cannot break out of the
      // block; a root that is not a ScrollView throws ClassCastException here, but only after
      // every earlier lookup has passed.
      ScrollView progressRoot = (ScrollView) rootView;

      id = R.id.progressTabs;
      MaterialButtonToggleGroup progressTabs = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (progressTabs == null) {
        break missingId;
      }

      id = R.id.progressTrendsPanel;
      LinearLayout progressTrendsPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressTrendsPanel == null) {
        break missingId;
      }

      id = R.id.progressTrendsTab;
      MaterialButton progressTrendsTab = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (progressTrendsTab == null) {
        break missingId;
      }

      id = R.id.progressWeightPanel;
      LinearLayout progressWeightPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressWeightPanel == null) {
        break missingId;
      }

      id = R.id.progressWeightToggle;
      MaterialButton progressWeightToggle = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (progressWeightToggle == null) {
        break missingId;
      }

      // The range buttons follow string order of their names, so range365 is looked up before
      // range90, matching the constructor's parameter order.
      id = R.id.range30;
      MaterialButton range30 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (range30 == null) {
        break missingId;
      }

      id = R.id.range365;
      MaterialButton range365 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (range365 == null) {
        break missingId;
      }

      id = R.id.range90;
      MaterialButton range90 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (range90 == null) {
        break missingId;
      }

      id = R.id.rangeToggle;
      MaterialButtonToggleGroup rangeToggle = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (rangeToggle == null) {
        break missingId;
      }

      id = R.id.recentAchievements;
      LinearLayout recentAchievements = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (recentAchievements == null) {
        break missingId;
      }

      id = R.id.saveWeightButton;
      MaterialButton saveWeightButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (saveWeightButton == null) {
        break missingId;
      }

      id = R.id.statAverage;
      TextView statAverage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statAverage == null) {
        break missingId;
      }

      id = R.id.statBest;
      TextView statBest = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statBest == null) {
        break missingId;
      }

      id = R.id.statDays;
      TextView statDays = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statDays == null) {
        break missingId;
      }

      id = R.id.statTrend;
      TextView statTrend = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statTrend == null) {
        break missingId;
      }

      id = R.id.watchesButton;
      MaterialButton watchesButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (watchesButton == null) {
        break missingId;
      }

      id = R.id.weightInput;
      TextInputEditText weightInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (weightInput == null) {
        break missingId;
      }

      // The last required lookup; passing it means every local is non-null, which is the condition
      // the constructor relies on.
      id = R.id.weightInputLayout;
      TextInputLayout weightInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (weightInputLayout == null) {
        break missingId;
      }

      // rootView is cast to ScrollView a second time here for the private rootView field, while
      // progressRoot carries the earlier cast; both refer to the same object.
      return new FragmentProgressBinding((ScrollView) rootView, achievementsSummary, bodyCard,
          bodyOpenButton, chartHelp, chartLegend, chartReadout, goalsText, healthConnectButton,
          healthSummary, healthSyncState, levelProgress, levelText, metricCategory, metricChange,
          metricChart, metricGroup, metricLabel, metricSelect, metricValue, motivationHeadline,
          motivationText, openAchievementsButton, progressExplorerPanel, progressExplorerToggle,
          progressGoalsPanel, progressGoalsTab, progressHealthPanel, progressHealthToggle,
          progressMilestonesPanel, progressMilestonesTab, progressOverview, progressRoot,
          progressTabs, progressTrendsPanel, progressTrendsTab, progressWeightPanel,
          progressWeightToggle, range30, range365, range90, rangeToggle, recentAchievements,
          saveWeightButton, statAverage, statBest, statDays, statTrend, watchesButton, weightInput,
          weightInputLayout);
    }
    // Turns the numeric ID into its full resource name, in package:type/entry form, so the message
    // names the view instead of an opaque integer.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so neither bind nor the inflate overloads that call it
    // have to declare it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
