/*
 * Builds a chapter header from a MatteArtworkView background and a vertical text column holding a
 * bold title and, only when it is not blank, a subtitle. The same attribute set goes to the
 * background, which reads its own tone and artwork from it. The column's minimum height and end
 * margin grow when an artwork resource is set. onLayout then stretches the background to the
 * header's full bounds, so the background follows the height the text column produces.
 */
package com.talrino.nourish.ui.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.nourish.R;

import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

import app.listeners.AttrIds;

import app.views.ViewFactory;

/** Chapter title and optional subtitle over a matte artwork background. */
public class ChapterHeaderView extends FrameLayout {
    public ChapterHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Index 3 of AttrIds.attrIds gives the title, index 2 the subtitle, and a nonzero resource
        // id at index 0 marks that artwork is present; every read happens before recycle.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, AttrIds.attrIds);
        String title = typedArray.getString(3);
        String subtitle = typedArray.getString(2);
        boolean artwork = typedArray.getResourceId(0, 0) != 0;
        typedArray.recycle();

        // Added first so it is child 0 and draws beneath the text; its zero height does not matter
        // because onLayout re-lays it.
        addView(new MatteArtworkView(context, attributeSet), new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = ViewFactory.dp(context, 18);
        content.setPaddingRelative(padding, padding, padding, padding);
        // With artwork the column is at least 156 dp tall, otherwise 112 dp.
        content.setMinimumHeight(ViewFactory.dp(context, artwork ? 156 : 112));
        TextView titleView = ViewFactory.createText(
                context, title, 25, R.color.ink, true);
        titleView.setTypeface(null, android.graphics.Typeface.BOLD);
        // Marks the title as an accessibility heading.
        ViewCompat.setAccessibilityHeading(titleView, true);
        content.addView(titleView);
        // The subtitle is shown only if it has at least one non-whitespace code point.
        boolean hasSubtitle = false;
        if (subtitle != null) {
            int length = subtitle.length();
            int codePoint;
            // Stepping by Character.charCount reads a surrogate pair as one code point; for
            // example "   " gives no subtitle while " a" does.
            for (int offset = 0; offset < length; offset += Character.charCount(codePoint)) {
                codePoint = subtitle.codePointAt(offset);
                if (!Character.isWhitespace(codePoint)) {
                    hasSubtitle = true;
                    break;
                }
            }
        }
        if (hasSubtitle) {
            TextView subtitleView = ViewFactory.createText(
                    context, subtitle, 13, R.color.text_secondary, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = ViewFactory.dp(context, 8);
            content.addView(subtitleView, params);
        }
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (artwork) {
            // Keeps the text 104 dp clear of the end side, where MatteArtworkView anchors its
            // bitmap.
            params.setMarginEnd(ViewFactory.dp(context, 104));
        }
        addView(content, params);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after FrameLayout has placed the children, so the background always covers the
        // whole header at whatever height the content column produced.
        getChildAt(0).layout(0, 0, getWidth(), getHeight());
    }
}
