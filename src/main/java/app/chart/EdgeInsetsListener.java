package app.chart;

import android.view.View;

import c0.c_2;

import j0.f2_2;
import j0.s_2;

/** Applies a single edge system inset to one view without consuming other listeners' insets. */
public final class EdgeInsetsListener implements s_2 {
    public final int edge, offset;

    /**
     * The arguments take the offset first, then the edge.
     */
    public EdgeInsetsListener(int offset, int edge) {
        this.edge = edge;
        this.offset = offset;
    }

    @Override
    public final f2_2 k(View view, f2_2 insets) {
        c_2 values;
        // Any edge other than 0 is handled as bottom.
        switch (edge) {
            case 0 :    //0 = top, 1 = bottom
                values = insets.a.f(135);
                // Only the chosen side's padding is replaced with inset plus offset. The other
                // sides keep their current padding.
                view.setPadding(view.getPaddingLeft(), values.b + this.offset, view.getPaddingRight(), view.getPaddingBottom());
                break;
            default :
                values = insets.a.f(7);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                        values.d + this.offset);
                break;
        }
        return insets;
    }
}
