package app.chart;

import android.view.View;

import c0.c_2;

import j0.f2_2;
import j0.s_2;

/** Pads the view by the top and bottom system insets plus fixed offsets. */
public final class TopBottomInsetsListener implements s_2 {
    public final int bottomOffset, topOffset;

    public TopBottomInsetsListener(int topOffset, int bottomOffset) {
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    @Override
    public final f2_2 k(View view, f2_2 insets) {
        c_2 value = insets.a.f(143);
        // The padding is set to inset plus offset, not added to, so repeated inset passes don't
        // accumulate. Left and right padding stay unchanged.
        view.setPadding(view.getPaddingLeft(), value.b + topOffset, view.getPaddingRight(), value.d + bottomOffset);
        // The insets are returned unconsumed, so other listeners still receive them.
        return insets;
    }
}
