/*
 * Handles program-related API results on the training screen. In mode 0, success means a program
 * was left: it shows a toast and reloads the summary. Other modes rebuild two lists from the
 * response items, placing custom, coach or personal programs in the user's list and the rest in
 * the general list, then animate both lists and register them with analytics. Errors toast in mode
 * 0 and go to the fragment's load-error display otherwise.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.talrino.nourish.R;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiCallback;
import app.ui.ProgramClickListener;
import app.chart.MotionAnimations;
import app.analytics.AnalyticsTracker;
import app.views.ViewFactory;

public final class ProgramListCallback implements ApiCallback {
    /**
     * 0 for the leave-program result; any other value for list loading.
     */
    public final int mode;

    public ProgramListCallback(TrainingFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    public final TrainingFragment fragment;

    @Override
    public final void onError(String message) {
        // Mode 0 toasts only while fragment.isAdded() holds; other modes always route the message to
        // showLoadError.
        switch (mode) {
            case 0:
                TrainingFragment fragment = this.fragment;
                if (fragment.isAdded()) {
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                TrainingFragment.showLoadError(this.fragment, message);
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject object) {
        TrainingFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                if (fragment.isAdded()) {
                    Toast.makeText(fragment.requireContext(), R.string.program_left, Toast.LENGTH_SHORT).show();
                    fragment.loadSummary();
                }
                break;
            default:
                if (fragment.binding != null) {
                    JSONArray items = object.optJSONArray("items");
                    // Both lists are cleared first, so a repeated load replaces the tiles instead
                    // of appending to them.
                    fragment.binding.myWorkoutList.removeAllViews();
                    fragment.binding.programList.removeAllViews();
                    // A missing items array skips the loop and leaves both lists empty.
                    for (int index = 0; items != null && index < items.length(); index++) {
                        JSONObject program = items.optJSONObject(index);
                        boolean custom = "CUSTOM".equals(program.optString("origin"));
                        // The subtitle joins a pluralised minute count and the description; for
                        // example, minutesPerWorkout 30 gives the minutes_count plural for 30, a
                        // middle dot, then the description.
                        View tile = ViewFactory.createListItem(fragment.requireContext(), program.optString("title"), fragment.getResources().getQuantityString(R.plurals.minutes_count, program.optInt("minutesPerWorkout"), program.optInt("minutesPerWorkout")) + " · " + program.optString("description"), null);
                        // A tile goes to the user's list when origin is CUSTOM or COACH or
                        // personal is true; every other program goes to the general list.
                        tile.setOnClickListener(new ProgramClickListener(fragment, program, custom, 1));
                        (!custom && !"COACH".equals(program.optString("origin")) && !program.optBoolean("personal") ? fragment.binding.programList : fragment.binding.myWorkoutList).addView(tile);
                    }
                    // Only the user's list gets the empty placeholder; an empty general list stays
                    // blank.
                    if (fragment.binding.myWorkoutList.getChildCount() == 0) {
                        fragment.binding.myWorkoutList.addView(ViewFactory.createEmptyView(fragment.requireContext(), fragment.getString(R.string.no_custom_workouts)));
                    }
                    MotionAnimations.animateChildrenIn(fragment.binding.myWorkoutList);
                    MotionAnimations.animateChildrenIn(fragment.binding.programList);
                    AnalyticsTracker.trackList(fragment.binding.programList, "programs");
                    AnalyticsTracker.trackList(fragment.binding.myWorkoutList, "mine");
                }
                break;
        }
    }
}
