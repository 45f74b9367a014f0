package app.analytics;

import android.animation.LayoutTransition;
import android.view.ViewGroup;

/** Layout helpers for the training panels: animated child changes and named lists. */
public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    /** Children added to or removed from the group animate in and out. */
    public static void trackView(ViewGroup group) {
        group.setLayoutTransition(new LayoutTransition());
    }

    /** Tags the list with its name ("programs", "mine"). */
    public static void trackList(ViewGroup list, String name) {
        list.setTag(name);
    }
}
