/*
 * Reacts to button toggle groups on the progress screen. Kind 0 switches the visible tab panel and
 * scrolls back to the top; any other kind sets the chart range in days and reloads the series.
 * Unchecked events are ignored, so each switch acts only on the newly checked button.
 */
package app.ui;


public final class ValueChangeListener implements com.google.android.material.button.MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final int kind;
    public final ProgressFragment fragment;

    public ValueChangeListener(ProgressFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onButtonChecked(com.google.android.material.button.MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        switch (this.kind) {
            case 0:
                if (isChecked) {
                    this.fragment.selectedTab = checkedId;
                    this.fragment.showTabPanel(checkedId);
                    // The scroll is posted to the root view's message queue, so it runs after this
                    // callback returns.
                    this.fragment.binding.progressRoot.post(new ProgressRunnable(this.fragment, 1));
                    return;
                }
                return;
            default:
                if (!isChecked) {
                    return;
                } else {
                    // range30 gives 30 days, range365 gives 365, and any other checked button
                    // gives 90.
                    this.fragment.rangeDays = checkedId == this.fragment.binding.range30.getId() ? 30 : checkedId == this.fragment.binding.range365.getId() ? 365 : 90;
                    this.fragment.loadSeries();
                    return;
                }
        }
    }
}
