/*
 * Static helpers that start entrance and pulse animations on views and return at once when
 * animators are disabled system-wide or the view is null. The entrance helpers put the view in its
 * starting pose right away (transparent and shifted down, with reveal items also slightly shrunk)
 * and post a runnable to the view's queue to animate it in. animateChildrenIn hands each visible
 * child of a layout to animateRevealItem along with its child index.
 */
package app.chart;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import com.talrino.nourish.R;

import j0.MotionRunnable;

import app.views.ViewFactory;
import app.color.DeferredTask;

/**
 * Entrance and pulse animations for views and for the children of a layout.
 */
public abstract class MotionAnimations {
    /**
     * Cubic curve with control points (0.2, 0) and (0, 1): the motion starts quickly and settles
     * slowly.
     */
    public static final PathInterpolator EMPHASIZED_INTERPOLATOR = new PathInterpolator(0.2f, 0f, 0f, 1f);

    public static void animateGroupIn(ViewGroup group) {
        if (!ValueAnimator.areAnimatorsEnabled() || group == null) {
            return;
        }
        group.setAlpha(0f);
        group.setTranslationY(ViewFactory.dp(group.getContext(), 18));
        group.post(new MotionRunnable(group, 1));
    }

    public static void pulseView(View view) {
        if (!ValueAnimator.areAnimatorsEnabled() || view == null) {
            return;
        }
        // Any running ViewPropertyAnimator on the view is cancelled first, so it cannot keep
        // changing scale or alpha while this set runs.
        view.animate().cancel();
        AnimatorSet set = new AnimatorSet();
        // Scale dips to 94%, overshoots to 103.5% and comes back to 100% while alpha rises from
        // 0.72 to full, all over the 360 ms set below.
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 0.94f, 1.035f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.94f, 1.035f, 1f),
                ObjectAnimator.ofFloat(view, View.ALPHA, 0.72f, 1f));
        set.setDuration(360);
        set.setInterpolator(EMPHASIZED_INTERPOLATOR);
        set.start();
    }

    public static void animateRevealItem(View itemView, int delayIndex) {
        if (!ValueAnimator.areAnimatorsEnabled() || itemView == null || Boolean.TRUE.equals(itemView.getTag(R.id.motion_revealed))) {
            return;
        }
        // The motion_revealed tag marks the view as handled, so any later call for the same view
        // returns at the check above and does not hide it again.
        itemView.setTag(R.id.motion_revealed, true);
        itemView.setAlpha(0f);
        itemView.setTranslationY(ViewFactory.dp(itemView.getContext(), 14));
        itemView.setScaleX(0.985f);
        itemView.setScaleY(0.985f);
        itemView.post(new DeferredTask(itemView, delayIndex, 2));
    }

    public static void animateChildrenIn(LinearLayout container) {
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                // The index i counts hidden children too, so skipped children leave gaps in the
                // delayIndex values that are passed on.
                animateRevealItem(child, i);
            }
        }
    }
}
