package app.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talrino.nourish.WelcomeActivity;

/**
 * mode 0 passes touches to a GestureDetector. It returns false, so the view still handles the
 * event.
 */
public final class ModeTouchListener implements View.OnTouchListener {
    public final int mode;

    public final Object target;

    public ModeTouchListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (mode) {
        case 0:
            GestureDetector detector = (GestureDetector) target;
            int[] welcomeIcons = WelcomeActivity.welcomeIcons;
            detector.onTouchEvent(e);
            /* Left out: library-only code, see README "Left out".
            return false;
        default:
            DoubleTapTracker tracker = (DoubleTapTracker) target;
            // On ACTION_UP: a touch more than 300 ms after the last one (or with the clock gone back) is not recent
            if (e.getAction() == 1) {
                // Example: a last touch at 1000 ms and this one at 1250 gives 250, still recent;
                // at 1400 it gives 400, no longer recent.
                long elapsed = System.currentTimeMillis() - tracker.lastTouchTime;
                if (elapsed < 0L || elapsed > 300L) {
                    tracker.recentTouch = false;
                }
                tracker.toggle();
                tracker.recentTouch = true;
                tracker.lastTouchTime = System.currentTimeMillis();
            }
            */
            return false;
        }
        return false;
    }
}
