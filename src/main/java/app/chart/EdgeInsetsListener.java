/*
 * Window insets listener that sets one padding edge of the view to a system inset plus a fixed
 * offset and leaves the other three paddings as they are.
 */
package app.chart;

import android.view.View;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

/** Applies a single edge system inset to one view without consuming other listeners' insets. */
public final class EdgeInsetsListener implements OnApplyWindowInsetsListener {
    public final int edge, offset;

    public EdgeInsetsListener(int offset, int edge) {
        this.edge = edge;
        this.offset = offset;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets values;
        // Edge 0 pads the top from one inset type mask. Every other value, not only 1, pads the
        // bottom from a different mask.
        switch (edge) {
            case 0 :    //0 = top, 1 = bottom
                values = insets.getInsets(135);
                // The padding is recomputed from the inset each time rather than added to the
                // current value, so repeated inset dispatches do not stack.
                view.setPadding(view.getPaddingLeft(), values.top + this.offset, view.getPaddingRight(), view.getPaddingBottom());
                break;
            default :
                values = insets.getInsets(7);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                        values.bottom + this.offset);
                break;
        }
        return insets;
    }
}
