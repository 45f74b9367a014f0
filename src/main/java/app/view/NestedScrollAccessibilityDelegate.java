/*
 * Makes a view describe itself to accessibility services, choosing the behavior by kind. For kind
 * 0 the host must be a NestedScrollView: events and node info report it as a ScrollView with its
 * scroll position and range, and scroll actions move it by one padded page with smoothScrollBy.
 * For any other kind the node is only labeled a Button, and actions are left to the base class.
 * Each override calls super first, and getScrollRange works out the range from the first child.
 */
package app.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

/**
 * Accessibility delegate that describes a {@link NestedScrollView} as a scrollable
 * {@link ScrollView} (kind 0), or any other view as a {@link Button}.
 */
public final class NestedScrollAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * 0 treats the host as a NestedScrollView; any other value labels it a Button.
     */
    public final int kind;

    public NestedScrollAccessibilityDelegate(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        if (this.kind != 0) {
            return;
        }
        NestedScrollView nsv = (NestedScrollView) host;
        event.setClassName(ScrollView.class.getName());
        // The event marks the view scrollable only when content is taller than the padded
        // viewport.
        event.setScrollable(getScrollRange(nsv) > 0);
        event.setScrollX(nsv.getScrollX());
        event.setScrollY(nsv.getScrollY());
        event.setMaxScrollX(nsv.getScrollX());
        event.setMaxScrollY(getScrollRange(nsv));
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        if (this.kind != 0) {
            info.setClassName(Button.class.getName());
            return;
        }
        NestedScrollView nsv = (NestedScrollView) host;
        info.setClassName(ScrollView.class.getName());
        // Actions are offered only for an enabled view with a positive range: back and up when not
        // at the top, forward and down when not at the bottom, so a view in mid-scroll offers all
        // four.
        if (nsv.isEnabled()) {
            final int scrollRange = getScrollRange(nsv);
            if (scrollRange > 0) {
                info.setScrollable(true);
                if (nsv.getScrollY() > 0) {
                    info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    info.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP);
                }
                if (nsv.getScrollY() < scrollRange) {
                    info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                    info.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN);
                }
            }
        }
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        // An action the base delegate handles is not applied again here.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        if (this.kind != 0) {
            return false;
        }

        NestedScrollView nsv = (NestedScrollView) host;
        if (!nsv.isEnabled()) {
            return false;
        }
        // The page is based on the on-screen part of the view when it has no transform and is
        // partly visible; for example, 600 px shown of 1000 gives a 600 px page before padding.
        int viewportHeight = nsv.getHeight();
        final Rect rect = new Rect();
        if (nsv.getMatrix().isIdentity() && nsv.getGlobalVisibleRect(rect)) {
            viewportHeight = rect.height();
        }

        int targetScrollY = -1;
        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
            case android.R.id.accessibilityActionScrollUp: {
                // One page is the viewport less its vertical padding, and the target stops at 0;
                // at the top the action returns false and nothing moves.
                final int page = viewportHeight - nsv.getPaddingBottom() - nsv.getPaddingTop();
                targetScrollY = Math.max(nsv.getScrollY() - page, 0);
                if (targetScrollY != nsv.getScrollY()) {
                    // Passing minus scrollX also moves horizontal scroll back to 0.
                    nsv.smoothScrollBy(0 - nsv.getScrollX(), targetScrollY - nsv.getScrollY());
                    return true;
                }
                return false;
            }

            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
            case android.R.id.accessibilityActionScrollDown: {
                final int page = viewportHeight - nsv.getPaddingBottom() - nsv.getPaddingTop();
                // Forward scrolling stops at the range, so at the bottom the action returns false.
                targetScrollY = Math.min(nsv.getScrollY() + page, getScrollRange(nsv));
                if (targetScrollY != nsv.getScrollY()) {
                    nsv.smoothScrollBy(0 - nsv.getScrollX(), targetScrollY - nsv.getScrollY());
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * NestedScrollView's own getScrollRange is package-private: the first child's height with its
     * margins, less the view's height inside its padding, never below 0.
     */
    private static int getScrollRange(NestedScrollView nsv) {
        if (nsv.getChildCount() == 0) {
            return 0;
        }
        View child = nsv.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        int childSize = child.getHeight() + lp.topMargin + lp.bottomMargin;
        int parentSpace = nsv.getHeight() - nsv.getPaddingTop() - nsv.getPaddingBottom();
        // Example: a 1200 px child with 20 px top and bottom margins in a 1000 px view with 40 px
        // of padding gives 1240 - 960 = 280.
        return Math.max(0, childSize - parentSpace);
    }
}
