/*
 * Reacts to a view's layout change in one of three ways chosen by kind, with target cast to match.
 * It either runs a Runnable, sets the main activity's content bottom padding to the watched view's
 * height, or sizes the Today scene image and scrim.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;

import app.ui.TodayFragment;
import app.views.ViewFactory;

import com.talrino.nourish.MainActivity;
import com.talrino.nourish.databinding.FragmentTodayBinding;

/**
 * LayoutChangeListener -- kind 0 runs a callback, kind 1 pads the main content above the
 * bottom bar, any other kind resizes the Today scene to the view height.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        switch (kind) {
            case 0:
                {
                    Runnable runnable = (Runnable) target;
                    runnable.run();
                    return;
                }
            case 1:
                {
                    MainActivity activity = (MainActivity) target;
                    // Bottom padding equals the watched view's height clamped at zero, and the
                    // other three sides are kept. A bar 56 pixels tall gives 56 pixels of padding,
                    // so content isn't hidden under it.
                    activity.binding.content.setPadding(activity.binding.content.getPaddingLeft(),
                            activity.binding.content.getPaddingTop(),
                            activity.binding.content.getPaddingRight(),
                            Math.max(0, bottom - top));
                    return;
                }
            default:
                {
                    TodayFragment fragment = (TodayFragment) target;
                    // A null binding leaves nothing to size, so the callback returns.
                    if (fragment.binding != null) {
                        // Height is the view's height but at least 230 dp, so a 150 dp view still
                        // gets 230 dp scene layers.
                        int height = Math.max(bottom - top,
                                ViewFactory.dp(view.getContext(), 230));
                        FragmentTodayBinding binding = fragment.binding;
                        for (View sceneView : new View[]{binding.sceneImage, binding.sceneScrim}) {
                            ViewGroup.LayoutParams layoutParams = sceneView.getLayoutParams();
                            // Params are reassigned only when the height differs, so no extra
                            // layout is requested when the size is already right.
                            if (layoutParams.height != height) {
                                layoutParams.height = height;
                                sceneView.setLayoutParams(layoutParams);
                            }
                        }
                    }
                    return;
                }
        }
    }
}
