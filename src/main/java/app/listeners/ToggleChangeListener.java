/*
 * Reacts when a button in a toggle group becomes checked, and kind chooses the screen. 0 switches
 * the login screen between sign in and registration. 1 stores the chosen text size and recreates
 * the activity. Any other value shows a training tab. The target is cast to the screen type for
 * its kind, and each branch writes the choice into that screen's state before updating views.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.healthdata.internal.DisplayPreferences;
import app.material.OnToggleListener;
import app.ui.ProfileFragment;
import app.ui.TrainingFragment;
import app.ui.TrainingTask;

import com.talrino.nourish.LoginActivity;
import com.talrino.nourish.R;

public final class ToggleChangeListener implements OnToggleListener {
    public final int kind;
    /**
     * Must match kind: LoginActivity for 0, ProfileFragment for 1, TrainingFragment otherwise.
     * Otherwise the cast throws ClassCastException.
     */
    public final Object target;

    public ToggleChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onToggle(int checkedId, boolean checked) {
        switch (this.kind) {
            case 0:
                LoginActivity loginActivity = (LoginActivity) this.target;
                // Only a newly checked button acts; unchecked events are ignored.
                if (checked) {
                    boolean register = checkedId == loginActivity.binding.registerToggle.getId();
                    loginActivity.isSignUp = register;
                    // 8 and 0 are GONE and VISIBLE, so the name field shows only when registering.
                    loginActivity.binding.nameInput.setVisibility(!register ? 8 : 0);
                    loginActivity.binding.continueButton.setText(loginActivity.isSignUp ? R.string.create_account : R.string.sign_in);
                }
                return;
            case 1:
                ProfileFragment profileFragment = (ProfileFragment) this.target;
                if (checked) {
                    // Any id other than the XL and LG buttons maps to md.
                    String displayFormat = checkedId == R.id.textSizeXl ? "xl" : checkedId == R.id.textSizeLg ? "lg" : "md";
                    // Writing and recreating only on a change avoids restarting the activity for
                    // the size already in use.
                    if (!displayFormat.equals(DisplayPreferences.getDisplayFormat(profileFragment.requireContext()))) {
                        Context context = profileFragment.requireContext().getApplicationContext();
                        String textSize = "donekind.display";
                        // Mode 0 is private. apply writes asynchronously, and recreate rebuilds
                        // the screen so the new text size takes effect.
                        SharedPreferences sharedPreferences = context.getSharedPreferences(textSize, 0);
                        sharedPreferences.edit().putString("text", displayFormat).apply();
                        profileFragment.requireActivity().recreate();
                        return;
                    }
                    return;
                }
                return;
            default:
                TrainingFragment trainingFragment = (TrainingFragment) this.target;
                if (checked) {
                    trainingFragment.selectedTab = checkedId;
                    trainingFragment.showTab(checkedId);
                    View scrollView = trainingFragment.binding.scroll;
                    Runnable task = new TrainingTask(trainingFragment, 3);
                    // Posting runs the task after the current event has finished, once showTab's
                    // changes are in the view tree.
                    scrollView.post(task);
                    return;
                }
                return;
        }
    }
}
