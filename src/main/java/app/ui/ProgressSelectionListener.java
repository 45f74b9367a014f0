/*
 * Reacts to spinner selections on the progress screen. Index 0 handles the category spinner and
 * any other index the metric spinner. Either way, the chart series is reloaded only when metricKey
 * actually changes. Selections made while the fragment is loading are ignored.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

public final class ProgressSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int index;
    public final ProgressFragment fragment;

    public ProgressSelectionListener(ProgressFragment progressFragment, int i) {
        this.index = i;
        this.fragment = progressFragment;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        int which = this.index;
        ProgressFragment progressFragment = this.fragment;
        switch (which) {
            case 0:
                // Reselecting the current category does nothing. A new category may keep the same
                // metric, and then no reload happens.
                if (!progressFragment.loading && i != progressFragment.selectedCategory) {
                    String str = progressFragment.metricKey;
                    progressFragment.filterByCategory(i);
                    if (!progressFragment.metricKey.equals(str)) {
                        progressFragment.loadSeries();
                        return;
                    }
                    return;
                }
                return;
            default:
                // The bounds check guards against positions past the end of filteredEntries.
                if (!progressFragment.loading && i < progressFragment.filteredEntries.size()) {
                    String optString = ((JSONObject) progressFragment.filteredEntries.get(i)).optString("metric");
                    if (!progressFragment.metricKey.equals(optString)) {
                        progressFragment.metricKey = optString;
                        progressFragment.loadSeries();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
