package j0;

import android.view.View;

import app.chart.MotionAnimations;

/** A Runnable posted by MotionAnimations; kind 1 brings a hidden, lowered group into place. */
public final class MotionRunnable implements Runnable {
    public final View target;
    public final int kind;

    public MotionRunnable(View target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            target.animate().alpha(1f).translationY(0f).setDuration(330L)
                    .setInterpolator(MotionAnimations.EMPHASIZED_INTERPOLATOR).start();
        }
    }
}
