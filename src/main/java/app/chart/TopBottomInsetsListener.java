/*
 * Each inset dispatch sets the view's top and bottom padding afresh to the matching inset from one
 * type mask plus a fixed offset, so repeated dispatches never stack. Left and right padding are
 * kept, and the insets are passed on unconsumed.
 */
package app.chart;

import android.view.View;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

/** Pads the view by the top and bottom system insets plus fixed offsets. */
public final class TopBottomInsetsListener implements OnApplyWindowInsetsListener {
    public final int bottomOffset, topOffset;

    public TopBottomInsetsListener(int topOffset, int bottomOffset) {
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets value = insets.getInsets(143);
        // For example, a top inset of 24 with topOffset 8 gives a top padding of 32 every time,
        // whatever the top padding was before.
        view.setPadding(view.getPaddingLeft(), value.top + topOffset, view.getPaddingRight(), value.bottom + bottomOffset);
        return insets;
    }
}
