/*
 * Resolves the motion settings shared by back-progress animations on a view: an easing
 * interpolator and three durations, each read from the view's theme with a fixed fallback.
 */
package app.backgesture;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import androidx.activity.BackEventCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.google.android.material.motion.MotionUtils;

import com.talrino.nourish.R;

/** Base class for back-progress animations applied to a {@link View}. */
public abstract class BackAnimationSpec {
	public final View view;
	public final TimeInterpolator interpolator;
	public final int durationMedium;
	public final int durationShort3;
	public final int durationShort2;
	public BackEventCompat backCallback;

	public BackAnimationSpec(View view) {
		this.view = view;
		Context context = view.getContext();
		// Falls back to a cubic Bezier with control points (0,0) and (0,1), a decelerating curve,
		// when the theme doesn't set the attribute.
		interpolator = MotionUtils.resolveThemeInterpolator(context, R.attr.motionEasingStandardDecelerateInterpolator,
			PathInterpolatorCompat.create(0f, 0f, 0f, 1f));
		// Durations are in milliseconds; the literal is used only when the theme attribute can't
		// be resolved.
		durationMedium = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationMedium2, 300);
		durationShort3 = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort3, 150);
		durationShort2 = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort2, 100);
	}
}
