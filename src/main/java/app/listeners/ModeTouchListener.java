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
            return false;
        }
        return false;
    }
}
