/*
 * Turns a horizontal fling into a page change on the welcome screen and returns true when it has
 * handled one.
 */
package app.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talrino.nourish.WelcomeActivity;

import app.views.ViewFactory;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final WelcomeActivity activity;

    public SwipeGestureListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts only when the start event exists, the horizontal speed is at least the
        // vertical speed, and the finger moved at least 60 dp sideways.
        if (e1 != null && !(Math.abs(velocityX) < Math.abs(velocityY))
                && !(Math.abs(e2.getX() - e1.getX()) < ViewFactory.dp(activity, 60))) {
            WelcomeActivity activity1 = activity;
            boolean swipeRight = activity1.getResources().getConfiguration().getLayoutDirection() == 1;
            boolean swipeLeft = e2.getX() < e1.getX();
            int targetPage = activity1.page;
            // The two flags differ for a left swipe in left-to-right layout, which goes forward
            // one page. In right-to-left layout (direction 1), a left swipe goes back one page
            // instead.
            activity1.setPage(swipeLeft != swipeRight ? targetPage + 1 : targetPage - 1);
            return true;
        }

        return false;
    }
}
