/*
 * Holds the root of the activity_achievements layout and its six child views, each looked up once
 * by id when the binding is created.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.talrino.nourish.R;

/**
 * Binding for activity_achievements.
 */
public final class ActivityAchievementsBinding implements ViewBinding {
  private final View rootView;
  public final TextView levelText;
  public final LinearProgressIndicator levelProgress;
  public final TextView summaryText;
  public final ChipGroup filterChips;
  public final TextView emptyText;
  public final RecyclerView achievementList;

  private ActivityAchievementsBinding(View rootView) {
    this.rootView = rootView;
    // findViewById returns null for an id the layout lacks, so each field relies on the layout
    // keeping these ids.
    this.levelText = rootView.findViewById(R.id.levelText);
    this.levelProgress = rootView.findViewById(R.id.levelProgress);
    this.summaryText = rootView.findViewById(R.id.summaryText);
    this.filterChips = rootView.findViewById(R.id.filterChips);
    this.emptyText = rootView.findViewById(R.id.emptyText);
    this.achievementList = rootView.findViewById(R.id.achievementList);
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ActivityAchievementsBinding inflate(LayoutInflater inflater) {
    // Inflated with no parent and not attached; the caller attaches the root, as setContentView
    // does.
    return new ActivityAchievementsBinding(inflater.inflate(R.layout.activity_achievements, null, false));
  }
}
