package app.layout;

import android.view.View;
import android.widget.LinearLayout;

import app.views.ViewFactory;

/** Lays out a row of action buttons: equal widths, with a gap between neighbours. */
public final class ActionRow {
    private ActionRow() {
    }

    public static void arrange(LinearLayout row) {
        int gap = ViewFactory.dp(row.getContext(), 8);
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            lp.width = 0;
            lp.weight = 1f;
            lp.setMarginStart(i == 0 ? 0 : gap);
            child.setLayoutParams(lp);
        }
    }
}
