package app.chart;

import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import com.talrino.nourish.ui.core.ProgressOverviewView;

/**
 * Holds a view group: the overview pager whose page follows the selected tab.
 */
public final class ViewGroupHolder implements TabLayout.OnTabSelectedListener {
    /**
     * Set once in the constructor. Null is not checked.
     */
    public final ViewGroup container;

    public ViewGroupHolder(ViewGroup container) {
        this.container = container;
    }

    /**
     * A tab picked by the user shows its series; a selection made by showSeries itself is skipped.
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        ProgressOverviewView view = (ProgressOverviewView) container;
        if (!view.selectingTab)
            view.showSeries(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
