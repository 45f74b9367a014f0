package app.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Toast;


import androidx.fragment.app.Fragment;

import app.callbacks.MultiCallback;
import app.chart.MotionAnimations;
import app.dispatch.ApiRequest;
import app.dispatch.AlertDialogBuilder;
import app.dispatch2.DispatchCallback;
import app.library.TaggedHolder;
import app.listeners.BodyVisionLoader;
import app.nourish.aiconnect.ToneColors;
import app.ui.HistoryFragment;
import app.ui.ProgressFragment;
import app.ui.TodayFragment;
import app.ui.TrainingFragment;

import api.ApiCallback;
import api.NourishApi;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.training.CalendarWorkoutActivity;
import com.talrino.nourish.training.WorkoutBuilderActivity;

import com.google.android.material.navigation.NavigationBarView;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dispatches many callback interfaces through one class. `type` selects the behaviour and `target`
 * is cast to whatever that type expects, so a mismatched pair fails with ClassCastException at
 * call time.
 */
public class CallbackDispatcher implements ApiCallback, NavigationBarView.OnItemSelectedListener {

    public final int type;
    public final Object target;



    public CallbackDispatcher(Object activity, int type) {
        this.type = type;
        this.target = activity;
    }

    @Override
    public final void onError(String error) {
        // Types 10 to 16 each expect a specific target class. Every other type falls to the
        // default branch, which requires an ApiRequest target.
        switch (type) {
            case 10 -> {
                // On failure the chips are still rendered, with null items, but only while no
                // history search is active. This mirrors the success path.
                if (((AddFoodActivity) target).historySearchQuery().isEmpty()) {
                    AddFoodActivity.renderFrequentChips((AddFoodActivity) target, null);
                }
            }
            case 11 -> ((BodyVisionActivity) target).showToast(error);
            case 12 -> {
                // Controls are re-enabled and the error shown only while the activity is not
                // closing. Otherwise the error is dropped.
                if (!((CoachActivity) target).isStale()) {
                    ((CoachActivity) target).planningBusy = false;
                    ((CoachActivity) target).binding.adoptButton.setEnabled(true);
                    ((CoachActivity) target).binding.planButton.setEnabled(((CoachActivity) target).canPlan());
                    ((CoachActivity) target).placeSpinner.setEnabled(true);
                    ((CoachActivity) target).equipmentButton.setEnabled(true);
                    CoachActivity.showError((CoachActivity) target, error);
                }
            }
            case 13 -> {
                // nothing to do for this type
            }
            case 14 -> {
                if (((CalendarWorkoutActivity) target).isScreenActive()) {
                    ((CalendarWorkoutActivity) target).setError(error);
                }
            }
            case 15 -> {
                ((WorkoutBuilderActivity) target).binding.saveWorkoutButton.setEnabled(true);
                Toast.makeText((WorkoutBuilderActivity) target, error, Toast.LENGTH_LONG).show();
            }
            case 16 -> {
                // With no binding the error is silently ignored.
                if (((ProgressFragment) target).binding != null) {
                    ((ProgressFragment) target).binding.goalsText.setText(R.string.progress_section_unavailable);
                }
            }
            default -> ((ApiRequest) target).handleError(error);
        }
    }



    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
            // Type 3: the target must be a MainActivity.
            MainActivity mainActivity = (MainActivity) target;
            // The add item opens the food screen in "type" mode instead of switching tabs, so no
            // fragment is replaced.
            if (menuItem.getItemId() == R.id.nav_add) {
                mainActivity.startActivity(new Intent(mainActivity, AddFoodActivity.class).putExtra("mode", "type"));
                return false;
            }
            // Re-marks group 0 as exclusively checkable before a tab fragment is shown.
            mainActivity.binding.bottomNavigation.getMenu().setGroupCheckable(0, true, true);
            int itemId = menuItem.getItemId();
            Fragment fragment;
            if(itemId == R.id.nav_history){
                fragment = new HistoryFragment();
            } else if (itemId == R.id.nav_training) {
                fragment = new TrainingFragment();
            } else if (itemId == R.id.nav_progress) {
                fragment = new ProgressFragment();
            } else {
               fragment = new TodayFragment();
            }
            mainActivity.showFragment(fragment);
        return true;
    }




    @Override
    public final void onSuccess(JSONObject response) {
        switch (type) {
            case 10 -> {
                if (((AddFoodActivity) target).historySearchQuery().isEmpty()) {
                    AddFoodActivity.renderFrequentChips((AddFoodActivity) target, response.optJSONArray("items"));
                }
            }
            case 11 -> {
                ((BodyVisionActivity) target).bodyData = response;
                JSONArray photos = response.optJSONArray("photos");
                boolean found = false;
                Long selectedId = ((BodyVisionActivity) target).selectedPhotoId;
                // The selected photo is kept only if its id is still present. Otherwise it falls
                // back to the first photo, or to null when there are no photos.
                if (selectedId != null) {
                    long selected = selectedId;
                    for (int index = 0; photos != null && index < photos.length(); index++) {
                        if (photos.optJSONObject(index).optLong("id") == selected) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    ((BodyVisionActivity) target).selectedPhotoId = photos != null && photos.length() > 0 ? Long.valueOf(photos.optJSONObject(0).optLong("id")) : null;
                }
                JSONArray providers = response.optJSONArray("providers");
                // A provider is defaulted to the first one only when none is selected yet.
                if (((BodyVisionActivity) target).selectedProviderId == null && providers != null && providers.length() > 0) {
                    ((BodyVisionActivity) target).selectedProviderId = providers.optJSONObject(0).optString("id");
                }
                ((BodyVisionActivity) target).buildPage();
                JSONArray visions = response.optJSONArray("visions");
                // Only the first PENDING vision is polled. Any earlier poll runnable is removed
                // first, so at most one is queued, and it runs after 2.5 seconds.
                for (int index = 0; visions != null && index < visions.length(); index++) {
                    if ("PENDING".equals(visions.optJSONObject(index).optString("status"))) {
                        BodyVisionActivity activity = (BodyVisionActivity) target;
                        long visionId = visions.optJSONObject(index).optLong("id");
                        Runnable runnable = activity.pollRunnable;
                        Handler handler = activity.handler;
                        if (runnable != null) {
                            handler.removeCallbacks(runnable);
                        }
                        handler.postDelayed(activity.pollRunnable = new BodyVisionLoader(activity, visionId, 0), 2500L);
                        break;
                    }
                }
            }
            case 12 -> {
                if (!((CoachActivity) target).isStale()) {
                    ((CoachActivity) target).planningBusy = false;
                    Toast.makeText((CoachActivity) target, R.string.program_created, Toast.LENGTH_LONG).show();
                    ((CoachActivity) target).finish();
                }
            }
            case 13 -> {
                // nothing to do for this type
            }
            case 14 -> {
                // An inactive activity ignores the response. The break only leaves the switch.
                if (!((CalendarWorkoutActivity) target).isScreenActive()) {
                    break;
                }
                ((CalendarWorkoutActivity) target).programs = CalendarWorkoutActivity.toObjectList(response.optJSONArray("items"));
                // Only saved drafts with a positive program id trigger a follow-up fetch. The load
                // token current at request time is handed to the handler.
                if ("saved".equals(((CalendarWorkoutActivity) target).draft.optString("kind"))) {
                    ((CalendarWorkoutActivity) target).renderEditor();
                    long programId = ((CalendarWorkoutActivity) target).draft.optLong("programId");
                    if (programId > 0) {
                        CalendarWorkoutActivity activity = (CalendarWorkoutActivity) target;
                        int token = activity.revision;
                        NourishApi client = NourishApi.getInstance(activity);
                        String path = "/api/training/programs/" + programId;
                        client.getRequest(new AlertDialogBuilder(activity, token, 6), path);
                    }
                }
                break;
            }
            case 15 -> {
                Toast.makeText((WorkoutBuilderActivity) target, R.string.workout_saved_short, Toast.LENGTH_SHORT).show();
                ((WorkoutBuilderActivity) target).finish();
            }
            case 16 -> {
                JSONArray items = response.optJSONArray("items");
                if (((ProgressFragment) target).binding != null) {
                    if (items == null || items.length() == 0) {
                        ((ProgressFragment) target).binding.goalsText.setText(R.string.no_goals_yet);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        for (int index = 0; index < items.length(); index++) {
                            JSONObject goal = items.optJSONObject(index);
                            // Cancelled goals and non-object entries are skipped. If every goal is
                            // skipped, the "no active goals" text is shown instead.
                            if (goal == null || "CANCELLED".equals(goal.optString("status"))) {
                                continue;
                            }
                            if (builder.length() > 0) {
                                builder.append("\n\n");
                            }
                            String status = goal.optString("status");
                            // An overdue flag takes precedence over the status. Unknown statuses
                            // show the active badge.
                            String badge = goal.optBoolean("overdue")
                                    ? ((ProgressFragment) target).getString(R.string.goal_overdue)
                                    : switch (status) {
                                case "COMPLETED" -> ((ProgressFragment) target).getString(R.string.goal_completed);
                                case "PAUSED" -> ((ProgressFragment) target).getString(R.string.goal_paused);
                                default -> ((ProgressFragment) target).getString(R.string.goal_active);
                            };
                            // Each goal renders as "title  ·  percent%", then a line "current /
                            // target  ·  badge", for example "Run  ·  40%" followed by the values.
                            // Goals are separated by a blank line.
                            builder.append(goal.optString("title", ((ProgressFragment) target).getString(R.string.goal))).append("  ·  ").append(goal.optInt("percent")).append("%")
                                    .append('\n')
                                    .append(((ProgressFragment) target).formatMetricValue(goal, "currentValue")).append(" / ").append(((ProgressFragment) target).formatMetricValue(goal, "targetValue"))
                                    .append("  ·  ").append(badge);
                        }
                        ((ProgressFragment) target).binding.goalsText.setText(builder.length() == 0 ? ((ProgressFragment) target).getString(R.string.no_active_goals) : builder.toString());
                        MotionAnimations.pulseView(((ProgressFragment) target).binding.goalsText);
                    }
                }
            }
            default -> {
                // Responses for a request that is no longer current are dropped.
                if (((ApiRequest) target).isCurrent()) {
                    ((NourishApi) ((ApiRequest) target).api).saveEntitlements(response);
                    ((TodayFragment) ((ApiRequest) target).fragment).binding.aiNoticeButton.setEnabled(true);
                    ((TodayFragment) ((ApiRequest) target).fragment).binding.aiNotice.setVisibility(View.GONE);
                    ((TodayFragment) ((ApiRequest) target).fragment).updateAiActionsVisibility();
                    ((TodayFragment) ((ApiRequest) target).fragment).startAddFood("type");
                }
            }
        }
    }
}
