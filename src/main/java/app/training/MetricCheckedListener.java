/*
 * Switches a ProgressMetricView to a new metric when that metric's chip becomes checked, then runs
 * the supplied task.
 */
package app.training;

import android.widget.CompoundButton;

import app.background.BackgroundTask;

public final class MetricCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final ProgressMetricView view;
    public final String metric;
    public final Runnable onSelected;

    public MetricCheckedListener(ProgressMetricView progressMetricView, String str, BackgroundTask backgroundTask) {
        this.view = progressMetricView;
        this.metric = str;
        this.onSelected = backgroundTask;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        ProgressMetricView progressMetricView = this.view;
        // Unchecking is ignored, and checking the metric that is already active does nothing. So
        // when one chip is unchecked and another checked, the task runs at most once.
        if (!z) {
        } else if (!this.metric.equals(progressMetricView.metric)) {
            progressMetricView.metric = this.metric;
            this.onSelected.run();
        }
    }
}
