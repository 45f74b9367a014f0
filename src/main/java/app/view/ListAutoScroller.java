/*
 * Scrolls a ListView automatically while a finger rests near its top or bottom edge. On each down
 * or move event, handleTouchEvent turns the touch position into target velocities per axis with
 * computeScrollDelta and stores them in the shared ScrollState. The first time in a gesture that
 * the list can move that way, it starts a RepeatingRefresh runnable, delayed by the tap timeout.
 * Up or cancel calls stopScroll. Each per-axis array is indexed 0 for x and 1 for y.
 */
package app.view;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import app.compat.ViewCompatTags;

import java.util.WeakHashMap;

public final class ListAutoScroller implements View.OnTouchListener {

   public static final int TAP_TIMEOUT;
   /**
    * Created on first need and reused for later gestures.
    */
   public androidx.activity.RepeatingRefresh scrollRunnable;
   
   /**
    * Set once scrolling first starts; stopScroll reads it to choose its branch.
    */
   public boolean started;
   /**
    * Cleared on each down event, so the first start of a gesture waits for the delay and any later
    * start runs the runnable at once.
    */
   public boolean scheduled;
   public boolean touching;
   public boolean enabled;
   /**
    * True while auto-scroll is active; it also lets a touch past the edge keep full speed in
    * computeEdgeFactor.
    */
   public boolean autoScrolling;
   
   public final ScrollState scrollState;
   public final int delay;
   public final AccelerateInterpolator interpolator;
   public final View host;
   public final ListView listView;
   
   public final float[] edgeFraction;
   public final float[] maxScroll;
   public final float[] acceleration;
   public final float[] minVelocity;
   public final float[] maxVelocity;
   public final int edgeType;

   static {
      TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
   }

   /**
    * Sets fixed tuning: edge zones 20% of the view, acceleration 0.001 per pixel of host size, 500
    * ms ramps and no scroll-size limit.
    */
   public ListAutoScroller(ListView listView) {
      ScrollState state = new ScrollState();
      state.startTime = Long.MIN_VALUE;
      state.stopTime = -1L;
      state.deltaTime = 0L;
      this.scrollState = state;
      this.interpolator = new AccelerateInterpolator();
      this.edgeFraction = new float[]{0.0F, 0.0F};
      this.maxScroll = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
      this.acceleration = new float[]{0.0F, 0.0F};
      this.minVelocity = new float[]{0.0F, 0.0F};
      this.maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
      this.host = listView;
      float density = Resources.getSystem().getDisplayMetrics().density;
      float[] values = this.maxVelocity;
      // Velocities are in pixels per millisecond: 1575 dp/s times density, rounded to whole
      // pixels, divided by 1000; at density 2 that is 3150 px/s, or 3.15, and the minimum 315 dp/s
      // gives 0.63.
      float velocity = (float)((int)((float)1575.0F * density + 0.5F)) / (float)1000;
      values[0] = velocity;
      values[1] = velocity;
      values = this.minVelocity;
      velocity = (float)((int)((float)315.0F * density + 0.5F)) / (float)1000;
      values[0] = velocity;
      values[1] = velocity;
      this.edgeType = 1;
      values = this.maxScroll;
      values[0] = Float.MAX_VALUE;
      values[1] = Float.MAX_VALUE;
      values = this.edgeFraction;
      values[0] = 0.2F;
      values[1] = 0.2F;
      values = this.acceleration;
      values[0] = 0.001F;
      values[1] = 0.001F;
      // Waiting one tap timeout keeps a short tap near the edge from starting a scroll.
      this.delay = TAP_TIMEOUT;
      state.rampUpDuration = state.rampDownDuration = 500;
      this.listView = listView;
   }

   /**
    * Checks max first, so if min exceeds max the result is max.
    */
   public static float clamp(float value, float min, float max) {
      return value > max ? max : (value < min ? min : value);
   }

    // Returns the edge factor for a distance from an edge, or 0 outside the edge zone.
    public final float computeEdgeFactor(final float delta, final float scrollThreshold) {
        // For edge types 0 and 1 the factor falls linearly from 1 at the edge to 0 at the
        // threshold; with threshold 200, a touch 50 px in gives 1 - 50/200 = 0.75. A negative
        // delta (a touch past the edge) gives 1 only while auto-scrolling with type 1.
        float factor = 0.0f;
        if (scrollThreshold != 0.0f) {
            final int edgeType = this.edgeType;
            if (edgeType != 0 && edgeType != 1) {
                if (edgeType == 2 && delta < 0.0f) {
                    factor = delta / -scrollThreshold;
                }
            } else if (delta < scrollThreshold) {
                if (delta >= 0.0f) {
                    factor = 1.0f - delta / scrollThreshold;
                } else if (this.autoScrolling && edgeType == 1) {
                    factor = 1.0f;
                }
            }
        }
        return factor;
    }

   /**
    * The far-edge factor minus the near-edge factor is positive near the bottom or right and
    * negative near the top or left. It is squared by the interpolator, then scaled by acceleration
    * times host size and clamped to the velocity range. Example: height 1000, y 950: zone 200, far
    * factor 0.75, near 0, eased 0.5625, times rate 1 gives 0.5625, raised to the minimum 0.63 at
    * density 2.
    */
   public final float computeScrollDelta(float position, float size, float targetSize, int axis) {
      float fraction = this.edgeFraction[axis];
      float limit = this.maxScroll[axis];
      float edge = clamp(fraction * size, 0.0F, limit);
      float value = this.computeEdgeFactor(size - position, edge) - this.computeEdgeFactor(position, edge);
      float factor;
      if(value < 0.0F) {
         value = -this.interpolator.getInterpolation(-value);
         factor = clamp(value, -1.0F, 1.0F);
      } else if(value > 0.0F) {
         value = this.interpolator.getInterpolation(value);
         factor = clamp(value, -1.0F, 1.0F);
      } else {
         factor = 0.0F;
      }

      if(factor == 0.0F) {
         return 0.0F;
      } else {
         float rate = this.acceleration[axis];
         float min = this.minVelocity[axis];
         float max = this.maxVelocity[axis];
         rate *= targetSize;
         return factor > 0.0F?clamp(factor * rate, min, max):-clamp(-factor * rate, min, max);
      }
   }

   public final boolean handleTouchEvent(View view, MotionEvent event) {
      if(!this.enabled) {
         return false;
      } else {
         // Masked actions: 0 down, 1 up, 2 move, 3 cancel; down falls through to the move handling
         // so the velocity is set at once.
         switch(event.getActionMasked()) {
         case 0:
            this.touching = true;
            this.scheduled = false;
         case 2:
            float velocityX = this.computeScrollDelta(event.getX(), (float)view.getWidth(), (float)this.host.getWidth(), 0);
            float velocityY = this.computeScrollDelta(event.getY(), (float)view.getHeight(), (float)this.host.getHeight(), 1);
            ScrollState state = this.scrollState;
            state.targetVelocityX = velocityX;
            state.targetVelocityY = velocityY;
            // Starting is checked only while not already scrolling, so repeated move events just
            // update the target velocities.
            if(!this.autoScrolling && this.canScrollInDirection()) {
               if(this.scrollRunnable == null) {
                  this.scrollRunnable = new androidx.activity.RepeatingRefresh(this, 4);
               }

               this.autoScrolling = true;
               this.started = true;
               if(!this.scheduled && this.delay > 0) {
                  View hostView = this.host;
                  androidx.activity.RepeatingRefresh runnable = this.scrollRunnable;
                  WeakHashMap viewMap = ViewCompatTags.viewMap;
                  hostView.postOnAnimationDelayed(runnable, (long)this.delay);
               } else {
                  this.scrollRunnable.run();
               }

               this.scheduled = true;
            }
            // Always reports false so the list still handles the touch itself.
            return false;
         case 1:
         case 3:
            // Up and cancel fall through to default and return false as well.
            this.stopScroll();
         default:
            return false;
         }
      }
   }

   public final void stopScroll() {
      // Once started, clearing the flag is enough. Otherwise the ramp-down length is the time
      // since start, clamped to 0 to 500 ms (200 ms elapsed gives 200, 800 gives 500), and the
      // current value and stop time are recorded.
      if (this.started) {
         this.autoScrolling = false;
      } else {
         final ScrollState scrollState = this.scrollState;
         final long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
         final int elapsed = (int)(currentAnimationTimeMillis - scrollState.startTime);
         final int rampDown = scrollState.rampDownDuration;
         int i;
         if (elapsed > rampDown) {
            i = rampDown;
         }
        else if (elapsed < 0)
        {
            i = 0;
        } else{
            i = elapsed;  
         }
         scrollState.effectiveRampDown = i;
         scrollState.stopValue = scrollState.getValueAt(currentAnimationTimeMillis);
         scrollState.stopTime = currentAnimationTimeMillis;
      }
   }

   public final boolean canScrollInDirection() {
      final ScrollState scrollState = this.scrollState;
      final float velocityY = scrollState.targetVelocityY;
      // The sign of the vertical velocity; for 0 the division gives NaN, which casts to 0, so a
      // zero velocity means no scroll.
      final int direction = (int)(velocityY / Math.abs(velocityY));
      // the horizontal velocity is not used for list scrolling
      Math.abs(scrollState.targetVelocityX);
      if (direction == 0) {
         return false;
      }
      final ListView listView = this.listView;
      final int count = listView.getCount();
      if (count == 0) {
         return false;
      }
      final int childCount = listView.getChildCount();
      final int firstVisiblePosition = listView.getFirstVisiblePosition();
      // Downward needs items past the last visible row, or a last row sticking out below; upward
      // needs rows above the first, or a first row cut off at the top.
      if (direction > 0) {
         return firstVisiblePosition + childCount < count
               || listView.getChildAt(childCount - 1).getBottom() > listView.getHeight();
      }
      return firstVisiblePosition > 0 || listView.getChildAt(0).getTop() < 0;
   }

   /**
    * Always returns false, so the listener never consumes the touch.
    */
   public final boolean onTouch(View view, MotionEvent event) {
      this.handleTouchEvent(view, event);
      return false;
   }
}
