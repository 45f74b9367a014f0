/*
 * Routes an int from a selector to one of three targets by mode. Mode 0 sets a
 * ProgressMetricView's day range and reloads it. Mode 1 switches the profile's weight unit. Any
 * other mode sets a ProgressOverviewView's day range and calls buildLayout.
 */
package app.training;

import com.talrino.nourish.ui.core.ProgressOverviewView;

import app.ui.ProfileFragment;

import java.util.function.IntConsumer;

public final class ValueChangeConsumer implements IntConsumer {
    public final Object target;
    public final int mode;

    public ValueChangeConsumer(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void accept(int i) {
        Object obj = this.target;
        switch (this.mode) {
            case 0:
                ProgressMetricView progressMetricView = (ProgressMetricView) obj;
                progressMetricView.days = i;
                progressMetricView.reload();
                return;
            case 1:
                ProfileFragment profileFragment = (ProfileFragment) obj;
                String[] strArr = ProfileFragment.LANGUAGES;
                // The index is clamped to 0..1, so any value below 0 picks WEIGHT_UNITS[0] and any
                // value above 1 picks WEIGHT_UNITS[1].
                String str = ProfileFragment.WEIGHT_UNITS[Math.max(0, Math.min(i, 1))];
                // The weight fields are converted from the old unit to the new one only when the
                // unit really changes and no logout is in progress. The unit and the hints are
                // updated in every case.
                if (!profileFragment.loggingOut && !str.equals(profileFragment.weightUnit)) {
                    String str2 = profileFragment.weightUnit;
                    profileFragment.convertWeightField(profileFragment.binding.currentWeightInput, str2, str);
                    profileFragment.convertWeightField(profileFragment.binding.targetWeightInput, str2, str);
                }
                profileFragment.weightUnit = str;
                profileFragment.updateWeightHints();
                return;
            default:
                ProgressOverviewView progressOverviewView = (ProgressOverviewView) obj;
                progressOverviewView.days = i;
                progressOverviewView.buildLayout();
                return;
        }
    }
}
