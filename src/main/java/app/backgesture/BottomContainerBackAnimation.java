/*
 * Shrinks a container toward its bottom edge as back-gesture progress grows, and builds an
 * animator that returns it to full size. applyProgress turns an interpolated fraction into scales
 * that remove up to a fixed pixel distance from width and height, and counter-scales each child
 * vertically. createRestoreAnimator animates the container's X and Y scale, and each child's Y
 * scale, back to 1 together.
 */
package app.backgesture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.animation.AnimationUtils;
import com.talrino.nourish.R;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Animation spec for the bottom container. The entire container scales down during the progress.
 */
public final class BottomContainerBackAnimation extends BackAnimationSpec {
	public final float maxScaleXDistance;
	public final float maxScaleYDistance;

	public BottomContainerBackAnimation(View view) {
		super(view);
		Resources resources = view.getResources();
		maxScaleXDistance = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_x_distance);
		maxScaleYDistance = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_y_distance);
	}

	public final AnimatorSet createRestoreAnimator() {
		AnimatorSet animatorSet = new AnimatorSet();
		Animator[] animators = new Animator[2];
		animators[0] = ObjectAnimator.ofFloat(view, (Property<View, Float>) View.SCALE_X, new float[] {1f});
		animators[1] = ObjectAnimator.ofFloat(view, (Property<View, Float>) View.SCALE_Y, new float[] {1f});
		animatorSet.playTogether(animators);
		// Also restore each child's vertical scale.
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				animatorSet.playTogether(ObjectAnimator.ofFloat(child, (Property<View, Float>) View.SCALE_Y, new float[] {
					1f
				}));
			}
		}
		animatorSet.setInterpolator(new FastOutSlowInInterpolator());
		return animatorSet;
	}

	public final void applyProgress(float fraction) {
		float progress = interpolator.getInterpolation(fraction);
		float viewWidth = view.getWidth();
		float viewHeight = view.getHeight();
		// Before layout the size is zero, and the ratios below would divide by it.
		if (viewWidth <= 0.0F || viewHeight <= 0.0F) {
			return;
		}
		// Example: a 400 px wide view with a 20 px distance gives a ratio of 0.05, so full
		// progress sets scaleX to 0.95.
		float maxScaleXRatio = maxScaleXDistance / viewWidth;
		float maxScaleYRatio = maxScaleYDistance / viewHeight;
		float scaleXValue = AnimationUtils.lerp(0.0F, maxScaleXRatio, progress);
		float scaleYValue = AnimationUtils.lerp(0.0F, maxScaleYRatio, progress);
		float scaleX = 1.0F - scaleXValue;
		float scaleY = 1.0F - scaleYValue;
		view.setScaleX(scaleX);
		// Pivot at the bottom so the view shrinks towards its bottom edge.
		view.setPivotY(viewHeight);
		view.setScaleY(scaleY);
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				// Scale back the children during the progress since their scale changes.
				View child = viewGroup.getChildAt(i);
				// Minus the child's top is the container's top edge in the child's coordinates.
				child.setPivotY(-child.getTop());
				// The child's net vertical scale becomes scaleY times scaleX/scaleY, which is
				// scaleX, so children shrink evenly. A zero scaleY uses 1 instead of dividing by
				// zero.
				float scaleYRatio = scaleY != 0f ? scaleX / scaleY : 1f;
				child.setScaleY(scaleYRatio);
			}
		}
	}
}
