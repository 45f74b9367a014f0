package app.callbacks;

import android.view.View;

import androidx.core.view.ViewCompat;

import app.chart.TopBottomInsetsListener;

/** Keeps a screen's content clear of the system bars when it is drawn edge to edge. */
public final class EdgeToEdgeHelper {
    private EdgeToEdgeHelper() {
    }

    /** Pads the view by the top and bottom system insets, on top of its own padding. */
    public static void applyInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new TopBottomInsetsListener(view.getPaddingTop(), view.getPaddingBottom()));
        ViewCompat.requestApplyInsets(view);
    }
}
