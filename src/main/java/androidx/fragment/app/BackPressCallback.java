package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.training.LiveWorkoutActivity;

import app.ui.TodayFragment;

/**
 * The app's back-press handling (an app class despite its package). Kind 1: AddFoodActivity asks
 * before leaving; kind 2: MainActivity goes back to the Today tab, and from Today leaves as usual;
 * kind 4: LiveWorkoutActivity asks before leaving the workout.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object target;

    public BackPressCallback(Object target, boolean enabled, int kind) {
        super(enabled);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleOnBackPressed() {
        switch (kind) {
            case 1:
                ((AddFoodActivity) target).confirmLeave();
                return;
            case 2: {
                MainActivity activity = (MainActivity) target;
                if (activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TodayFragment) {
                    setEnabled(false);
                    activity.getOnBackPressedDispatcher().onBackPressed();
                    return;
                }
                activity.binding.bottomNavigation.getMenu().setGroupCheckable(0, true, true);
                activity.binding.bottomNavigation.getMenu().findItem(R.id.nav_today).setChecked(true);
                activity.showFragment(new TodayFragment());
                return;
            }
            default:
                ((LiveWorkoutActivity) target).confirmLeave();
                return;
        }
    }
}
