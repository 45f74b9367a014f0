package app.chart;

import com.talrino.nourish.ui.core.ProgressOverviewView;

/**
 * Moves the {@link ProgressOverviewView} selection back or forward, or refreshes the view.
 */
public final class ProgressOverviewUpdater implements Runnable {
    /**
     * 0 steps back, 1 steps forward, and any other value refreshes the view.
     */
    public final int direction;
    public final ProgressOverviewView view;

    public ProgressOverviewUpdater(ProgressOverviewView view, int direction) {
        this.direction = direction;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (direction) {
            // Adding 5 instead of subtracting 1 keeps the result non-negative, so index 0 gives 5.
            case 0:
                // Step back through the six series, wrapping around
                view.showSeries((view.selectedIndex + 5) % 6);
                return;
            case 1:
                // Wraps forward, so index 5 gives 0.
                view.showSeries((view.selectedIndex + 1) % 6);
                return;
            default:
                view.buildLayout();
                return;
        }
    }
}
