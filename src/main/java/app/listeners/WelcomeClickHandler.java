/*
 * Maps onboarding button taps to WelcomeActivity: kinds 0 and 2 finish onboarding with false and
 * true, kind 1 goes back one page, and any other kind goes forward.
 */
package app.listeners;

import android.view.View;

import com.talrino.nourish.WelcomeActivity;

public final class WelcomeClickHandler implements View.OnClickListener {
    public final int kind;
    public final WelcomeActivity activity;

    public WelcomeClickHandler(WelcomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                activity.finishOnboarding(false);
                return;
            case 1:
                activity.showPage(activity.page - 1);
                return;
            case 2:
                activity.finishOnboarding(true);
                return;
            default:
                WelcomeActivity welcomeActivity = activity;
                // The page is read before acting; for example, from page 3 the next button shows
                // page 4.
                int i = welcomeActivity.page;
                // On page 5 the next button finishes instead of advancing
                if (i == 5) {
                    welcomeActivity.finishOnboarding(false);
                    return;
                } else {
                    welcomeActivity.showPage(i + 1);
                    return;
                }
        }
    }
}
