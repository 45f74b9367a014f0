/*
 * Runs one deferred action on a stored target with a stored int, chosen by caseId. It either sets
 * months and rebuilds a BodyVisionActivity page, animates a View into place, passes the int to an
 * IntListener, or, for any other id, sets a SideSheetBehavior's state.
 */
package app.color;

import android.view.View;

import com.talrino.nourish.BodyVisionActivity;
import com.google.android.material.sidesheet.SideSheetBehavior;

import app.chart.MotionAnimations;
import app.healthdata.internal.IntListener;

public final class DeferredTask implements Runnable{
    public final int caseId;

    public final Object target;

    public final int arg;

    public DeferredTask(Object target, int arg, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        int id = caseId;
        int arg = this.arg;
        Object target = this.target;
        switch (id) {
            /* Left out: library-only code, see README "Left out".
            case 0:
                ((ColorSpaceUtils)target).apply(arg);
                break;

            */
            case 1: {
                BodyVisionActivity activity = (BodyVisionActivity)target;
                activity.months = arg;
                activity.buildPage();
                break;
            }

            case 2: {
                View view = (View)target;

                // Start delays are staggered by index: max(0, arg) × 42 ms, capped at 280. For
                // example, arg 3 gives 126 ms, and arg 7 gives 280 instead of 294.
                view.animate().alpha(1.0F).translationY(0.0F).scaleX(1.0F).scaleY(1.0F).setStartDelay(Math.min(280L, Math.max(0, arg) * 42L)).setDuration(330L).setInterpolator(MotionAnimations.EMPHASIZED_INTERPOLATOR).start();
                break;
            }

            case 3:
                ((IntListener)target).onValue(arg);
                break;

            default: {
                SideSheetBehavior behavior = (SideSheetBehavior)target;
                behavior.setState(arg);

            }
        }

    }
}
