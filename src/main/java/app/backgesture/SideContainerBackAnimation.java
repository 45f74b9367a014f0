package app.backgesture;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.animation.AnimationUtils;
import com.talrino.nourish.R;

/**
 * Animation spec for a side container.
 * <ul>
 * <li> Horizontally, the container will either shrink or grow depending on the swipe edge.
 * <li> Vertically, a container is scaled down during the progress.
 * </ul>
 */
public final class SideContainerBackAnimation extends BackAnimationSpec {
	public final float shrinkScaleXDistance;
	public final float growScaleXDistance;
	public final float maxScaleYDistance;

	public SideContainerBackAnimation(View view) {
		super(view);
		Resources resources = view.getResources();
		shrinkScaleXDistance = resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_shrink);
		growScaleXDistance = resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_grow);
		maxScaleYDistance = resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_y_distance);
	}

	/**
	 * swipeEdge is a gravity resolved against the layout direction, so start and end work in RTL.
	 * The container grows when fromLeft matches the resolved edge and shrinks otherwise.
	 */
	public final void applyProgress(float fraction, int swipeEdge, boolean fromLeft) {
		float progress = interpolator.getInterpolation(fraction);
		int layoutDirection = view.getLayoutDirection();
		int absoluteSwipeEdge = Gravity.getAbsoluteGravity(swipeEdge, layoutDirection);
		boolean fromStart = (absoluteSwipeEdge & Gravity.LEFT) == Gravity.LEFT;
		boolean isStartEdge = fromLeft == fromStart;
		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();
		// This does nothing until the view is laid out, because the ratios below divide by width
		// and height.
		if (viewWidth <= 0.0F || viewHeight <= 0.0F) {
			return;
		}
		float maxScaleXShrinkRatio = shrinkScaleXDistance / viewWidth;
		float maxScaleXGrowRatio = growScaleXDistance / viewWidth;
		float maxScaleYRatio = maxScaleYDistance / viewHeight;
		// Pivot on the left edge for left gravity, otherwise on the right edge.
		view.setPivotX(fromStart ? 0.0F : viewWidth);
		// Grow uses a positive ratio and shrink a negative one, so scaleX ends up above or below
		// 1. Example: a 24px grow distance on a 320px view allows up to 1.075.
		float maxScaleXRatio = isStartEdge ? maxScaleXGrowRatio : -maxScaleXShrinkRatio;
		float scaleXValue = AnimationUtils.lerp(0.0F, maxScaleXRatio, progress);
		float scaleX = 1.0F + scaleXValue;
		view.setScaleX(scaleX);
		float scaleYValue = AnimationUtils.lerp(0.0F, maxScaleYRatio, progress);
		float scaleY = 1.0F - scaleYValue;
		view.setScaleY(scaleY);
		// Update each child's pivot and scale against the container's scale.
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				float pivotX;
				if (fromStart) {
					// For left gravity, the pivot is measured from the right.
					int right = viewWidth - child.getRight();
					// The right gap plus the child's width equals viewWidth - child.getLeft().
					// That is the container's right edge in child coordinates.
					pivotX = right + child.getWidth();
				} else {
					// This is the container's left edge in child coordinates.
					pivotX = -child.getLeft();
				}
				child.setPivotX(pivotX);
				child.setPivotY(-child.getTop());
				float childScaleX = 1.0F;
				if (isStartEdge) {
					// Scale back the children during the progress since their scale changes.
					childScaleX = 1.0F - scaleXValue;
				}
				// Example: scaleX 1.05, scaleY 0.95 and childScaleX 0.95 give 1.05. The child's
				// net scale is then about 0.9975 on both axes, so its content stays in proportion.
				float scaleYRatio = scaleY != 0.0F ? scaleX / scaleY * childScaleX : 1.0F;
				child.setScaleX(childScaleX);
				child.setScaleY(scaleYRatio);
			}
		}
	}
}
