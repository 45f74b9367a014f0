package app.chart;

import android.view.ViewGroup;

/**
 * Holds a view group.
 */
public final class ViewGroupHolder implements k5.c_2 {
    /**
     * Set once in the constructor. Null is not checked.
     */
    public final ViewGroup container;

    public ViewGroupHolder(ViewGroup container) {
        this.container = container;
    }
}
