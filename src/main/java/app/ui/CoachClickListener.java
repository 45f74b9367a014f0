/*
 * One click handler serves the today screen's buttons, and the action fixed at construction
 * decides what a click does. A click can open the coach, start or look for a workout, start adding
 * food by one of four input methods, open the profile or open reminders. Every branch works
 * through the held fragment to get its context or host activity.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.reminders.RemindersActivity;
import com.talrino.nourish.training.LiveWorkoutActivity;

import app.training.WorkoutDraft;

public final class CoachClickListener implements View.OnClickListener {
  public final int action;
  public final TodayFragment fragment;

  public CoachClickListener(TodayFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    {
      switch (action) {
        case 0:
          {
            // Recovery mode is checked first, so the coach opens even when nextWorkout is set.
            TodayFragment f = fragment;
            if (f.isRecoveryMode()) {
              f.startActivity(new Intent(f.requireContext(), CoachActivity.class));
            } else if (f.nextWorkout != null) {
              // Jump straight into the planned session.
              LiveWorkoutActivity.launch(
                  f.requireContext(), WorkoutDraft.fromWorkout(f.nextWorkout, f.programTitle));
            } else {
              // No planned session: open the training tab.
              FragmentActivity host = f.getActivity();
              // Switching tabs needs the host to be MainActivity for its binding; with any other
              // host the click does nothing.
              if (host instanceof MainActivity) {
                ((MainActivity) host).binding.bottomNavigation.setSelectedItemId(R.id.nav_training);
              }
            }
            break;
          }
        case 1:
          {
            TodayFragment f = fragment;
            f.startActivity(new Intent(f.requireContext(), CoachActivity.class));
            break;
          }
        case 2:
          {
            FragmentActivity host = fragment.getActivity();
            if (host instanceof MainActivity) {
              ((MainActivity) host).binding.bottomNavigation.setSelectedItemId(R.id.nav_training);
            }
            break;
          }
        // Actions 3 to 6 differ only in the input-method string passed to startAddFood.
        case 3:
          fragment.startAddFood("voice");
          break;
        case 4:
          fragment.startAddFood("photo");
          break;
        case 5:
          fragment.startAddFood("type");
          break;
        case 6:
          fragment.startAddFood("barcode");
          break;
        case 7:
          {
            FragmentActivity host = fragment.getActivity();
            if (host instanceof MainActivity) {
              MainActivity activity = (MainActivity) host;
              // Group 0 is the menu's default group, so making it non-checkable means no bottom
              // tab shows as selected while the profile is shown.
              activity.binding.bottomNavigation.getMenu().setGroupCheckable(0, false, true);
              activity.showFragment(new ProfileFragment());
            }
            break;
          }
        default:
          {
            // Action 8 and any value outside 0 to 7 end here and open reminders.
            Context shop = fragment.requireContext();
            shop.startActivity(new Intent(shop, RemindersActivity.class));
            break;
          }
      }
    }
  }
}
