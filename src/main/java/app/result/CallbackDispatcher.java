package app.result;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.work.impl.WorkDatabase;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.training.CalendarWorkoutActivity;
import com.google.android.material.behavior.SwipeDismissBehavior;




/* Left out: library-only code, see README "Left out".
import tasks.CompletionListener;
import tasks.CompletionSource;
import tasks.TaskResult;
*/


/* Left out: library-only code, see README "Left out".
import j0.c2_2;
import j0.f2_2;
import j0.s_2;
*/


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;


import app.listeners.AddFoodViewModel;
import app.listeners.ToggleState;

import api.ApiCallback;





import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.HistoryFragment;
import app.ui.ProgressFragment;
import app.ui.TodayFragment;
import app.ui.TrainingFragment;

/**
 * Dispatches callbacks to a target whose handling is chosen by {@link #kind}.
 */
public class CallbackDispatcher
    implements
    ApiCallback {
    /**
     * kind decides what target holds and which branch onError, onSuccess and toString take.
     * Values outside 10–16 fall to the TrainingFragment branches.
     */
    public final int kind;
    /**
     * target is typed only by convention. Every method casts it, so a kind that does not match its
     * target fails with ClassCastException.
     */
    public Object target;

    /**
     * The caller must pair the target with the kind its methods expect.
     */
    public CallbackDispatcher(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    public CallbackDispatcher(Set registeredListeners) {
        this.kind = 0;
        this.target = new HashMap<>();
        new HashMap<>();
        Iterator iterator = registeredListeners.iterator();
        if (iterator.hasNext()) {
            iterator.next();
            // Any registered listener ends in a NullPointerException.
            throw null;
        }
    }

    /**
     * kind 18: target is a JSON registry whose entries are keyed by id. Null input starts an empty
     * registry, and malformed JSON becomes IllegalArgumentException with the parse error as its
     * cause.
     */
    public CallbackDispatcher(String json) {
        this.kind = 18;
        String source = json == null ? "{}" : json;
        try {
            this.target = new JSONObject(source);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public CallbackDispatcher(WorkDatabase workDatabase) {
        this.kind = 9;
        this.target = workDatabase;
    /* Left out: library-only code, see README "Left out".
    }

    /**
     * Kind 8 holds an empty ArrayList. Every other kind gets an ItemCallbackHelper bound to this
     * dispatcher; kind is assigned before the helper sees this.
     */
    /*
    public CallbackDispatcher(int kind) {
        this.kind = kind;
        if (kind != 8) {
            this.target = new ItemCallbackHelper(this);
            return;
        }
        this.target = new ArrayList<>();
    */
    }

    /**
     * kind 22: target stays null, so methods that cast target cannot be used on this instance.
     */
    public CallbackDispatcher(SwipeDismissBehavior behavior) {
        this.kind = 22;
        // Values clamped to [0, 1].
        behavior.setStartAlphaSwipeDistance(0.1F);
        behavior.setEndAlphaSwipeDistance(0.6F);
        behavior.setSwipeDirection(0);
    }

    /**
     * This is the error path for each kind. Screens are first checked for being finishing,
     * destroyed, detached or without a binding, so a late callback does not touch a dead UI.
     */
    @Override
    public final void onError(final String message) {
        switch (kind) {
            case 10: {
                if (((AddFoodActivity) target).isFinishing() || ((AddFoodActivity) target).isDestroyed()) return;
                ((AddFoodActivity) target).setBusy(false);
                ((AddFoodActivity) target).binding.stageText.setVisibility(View.GONE);
                ((AddFoodActivity) target).binding.errorText.setText(message);
                return;
            }
            case 11: {
                ((BodyVisionActivity) target).showToast(message);
                return;
            }
            case 12: {
                ((AddFoodViewModel) target).state.setValue(new ToggleState(false, false, message));
                return;
            }
            case 13: {
                // Clearing saving and re-enabling the button lets the user try again after the
                // error.
                if (!((CalendarWorkoutActivity) target).isScreenActive()) return;
                ((CalendarWorkoutActivity) target).saving = false;
                ((CalendarWorkoutActivity) target).saveButton.setEnabled(true);
                ((CalendarWorkoutActivity) target).setError(message);
                return;
            }
            case 14: {
                if (((HistoryFragment) target).binding == null || !((HistoryFragment) target).isAdded()) return;
                Toast.makeText(((HistoryFragment) target).requireContext(), message, Toast.LENGTH_LONG).show();
                return;
            }
            case 15: {
                if (((ProgressFragment) target).binding != null) {
                    ((ProgressFragment) target).binding.achievementsSummary.setText(R.string.progress_section_unavailable);
                }
                return;
            }
            case 16: {
                if (((TodayFragment) target).binding != null) TodayFragment.bindWorkoutCard((TodayFragment) target, null);
                return;
            }
            default: {
                if (((TrainingFragment) target).isAdded()) {
                    Toast.makeText(((TrainingFragment) target).requireContext(), message, Toast.LENGTH_LONG).show();
                }
                return;
            }
        /* Left out: library-only code, see README "Left out".
        }
    }

    /**
     * Always returns null.
     */
        /*
    public PendingChange lookupPending(int arg0) { return null; }

    @Override
    public final void closeMenu(o_2 menu, boolean isPopup) {
        ((WindowMenuDelegate) target).dismissPopups(menu);
    }

    public PendingChange peekPending(int arg0) { return null; }

    /**
     * Returns true even when the window has no callback to notify.
     */
        /*
    @Override
    public final boolean openMenu(o_2 menu) {
        final Window.Callback cb = ((WindowMenuDelegate) target).window.getCallback();
        if (cb != null) {
            cb.onMenuOpened(108, menu);
        }
        return true;
    }

    public final n0_2 getFragmentManager() { return ((a0_2) target).j; }

    /**
     * Sends the request as a one-way binder call with code 1 and completes the source with null
     * without waiting for any reply. Any throwable, checked or not, is rethrown unchanged.
     */
        /*
    @Override
    public final void saveResult(final com.google.android.gms.common.internal.a_2 client, final Object completion) {
        try {
            com.google.android.gms.common.internal.a_2 serviceClient = (ServiceClient) client;
            CompletionSource source = (CompletionSource) completion;
            BaseProxy proxy = (ServiceProxy) serviceClient.n();
            ConnectRequest request = (ConnectRequest) target;
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(proxy.descriptor);
            ParcelCodec.writeTyped(parcel, request);
            // The parcel goes back to the pool even if transact throws.
            try {
                proxy.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
            } finally {
                parcel.recycle();
            }
            // This is reached only when transact did not throw.
            source.setResult(null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void dispatchRefresh() {
        ((a0_2) target).j.L();
    }

    @Override
    public final void sendWearableResponse(final TaskResult result) {
        // On success the task's result must be a byte[]. On failure the error is logged and the
        // reply is sent with a null payload.
        ResponseProxy proxy = (ResponseProxy) target;
        if (result.isSuccessful()) {
            WearableMessages.sendReply(proxy, true, (byte[]) result.getResult());
        } else {
            Log.e("WearableLS", "Failed to resolve future, sending null response", result.getException());
            WearableMessages.sendReply(proxy, false, null);
        */
        }
    }

    /**
     * Returns the id of the entry for this owner and node pair, re-enabling it if it was disabled.
     * Otherwise a new entry is added under a random UUID. Blank values are rejected after trimming
     * but are stored and matched untrimmed.
     */
    public final String findOrCreateEntry(final String owner, final String node) throws JSONException {
        if (owner == null || owner.trim().isEmpty() || node == null || node.trim().isEmpty()) {
            throw new IllegalArgumentException("Account and watch required");
        }
        final String key;
        ArrayList<String> safeKeys = new ArrayList<>();
        Iterator<String> disableKeys = ((JSONObject) target).keys();
        while (disableKeys.hasNext()) safeKeys.add(disableKeys.next());

        for (String key2 : safeKeys) {
            JSONObject disableEntry = ((JSONObject) target).getJSONObject(key2);
            // The first matching entry wins, whether or not it is disabled.
            if (owner.equals(disableEntry.optString("owner")) && node.equals(disableEntry.optString("node"))) {
                disableEntry.remove("disabled");
                return key2;
            }
        }

        // A new entry has no disabled flag, so matchesEntry treats it as enabled.
        key = UUID.randomUUID().toString();
        ((JSONObject) target).put(key, new JSONObject().put("owner", owner).put("node", node));
        return key;
    }

    @Override
    public final void onSuccess(final JSONObject result) {
        switch (kind) {
            case 10: {
                if (((AddFoodActivity) target).isFinishing() || ((AddFoodActivity) target).isDestroyed()) return;
                ((AddFoodActivity) target).setBusy(false);
                ((AddFoodActivity) target).binding.stageText.setVisibility(View.GONE);
                // Maps the analysis response into the draft shape used by showMeal. Missing
                // serving data defaults to 1 "serving" and missing nutrition to 0.
                AddFoodActivity activity = (AddFoodActivity) target;
                activity.lastResult = result;
                JSONObject meal;
                try {
                    JSONArray items = new JSONArray();
                    JSONArray foods = result.optJSONArray("foods");
                    for (int i = 0; foods != null && i < foods.length(); i++) {
                        JSONObject food = foods.optJSONObject(i);
                        if (food != null) {
                            JSONObject serving = food.optJSONObject("serving");
                            JSONObject consumed = food.optJSONObject("consumed");
                            JSONObject item = new JSONObject().put("name", food.optString("productName"));
                            double amount = 1.0;
                            if (serving != null) {
                                amount = serving.optDouble("consumedQuantity", 1.0);
                            }
                            // Confidence of 0.75 or higher becomes HIGH, and anything lower or
                            // missing becomes MEDIUM. For example, 0.74 becomes MEDIUM.
                            item.put("amount", amount)
                                .put("unit", serving == null ? "serving" : serving.optString("consumedUnit", "serving"))
                                .put("calories", consumed == null ? 0.0 : consumed.optDouble("calories", 0.0))
                                .put("protein", consumed == null ? 0.0 : consumed.optDouble("proteinGrams", 0.0))
                                .put("carbs", consumed == null ? 0.0 : consumed.optDouble("carbohydrateGrams", 0.0))
                                .put("fat", consumed == null ? 0.0 : consumed.optDouble("fatGrams", 0.0))
                                .put("confidence", food.optDouble("confidence", 0.0) >= 0.75 ? "HIGH" : "MEDIUM");
                            // isNull also covers an absent key, so the weight is never stored as
                            // NaN.
                            if (serving != null && !serving.isNull("consumedGrams")) {
                                item.put("servingWeightGrams", serving.optDouble("consumedGrams"));
                            }
                            if (consumed != null && consumed.optJSONArray("nutrients") != null) {
                                JSONArray nutrients = new JSONArray();
                                // This cannot throw, because the array was checked just above.
                                JSONArray sourceNutrients = consumed.getJSONArray("nutrients");
                                for (int j = 0; j < sourceNutrients.length(); j++) {
                                    JSONObject nutrient = sourceNutrients.optJSONObject(j);
                                    if (nutrient != null) {
                                        nutrients.put(new JSONObject().put("code", nutrient.optString("code"))
                                            .put("amount", nutrient.optDouble("amount", 0.0))
                                            .put("estimated", "ESTIMATED".equals(nutrient.optString("certainty"))));
                                    }
                                }
                                item.put("nutrients", nutrients);
                            }
                            items.put(item);
                        }
                    }
                    JSONObject total = result.optJSONObject("total");
                    // mealType defaults to SNACK. A missing needsUserConfirmation marks the meal
                    // as estimated.
                    meal = new JSONObject().put("title", result.optString("title"))
                        .put("mealType", result.optString("mealType", "SNACK"))
                        .put("estimated", result.optBoolean("needsUserConfirmation", true))
                        .put("notes", result.isNull("clarificationQuestion") ? "" : result.optString("clarificationQuestion"))
                        .put("items", items)
                        .put("total", total == null
                            ? new JSONObject().put("calories", 0).put("protein", 0).put("carbs", 0).put("fat", 0)
                            : new JSONObject().put("calories", total.optDouble("calories", 0.0))
                                .put("protein", total.optDouble("proteinGrams", 0.0))
                                .put("carbs", total.optDouble("carbohydrateGrams", 0.0))
                                .put("fat", total.optDouble("fatGrams", 0.0)));
                    // A barcode answer names the product's serving and package, which the portion
                    // choice offers.
                    JSONObject product = foods == null ? null : foods.optJSONObject(0);
                    if (activity.scannedCode != null && product != null && product.optJSONObject("serving") != null) {
                        activity.scannedProduct = new JSONObject().put("servingGrams", product.getJSONObject("serving").opt("servingGrams"))
                            .put("packageGrams", product.getJSONObject("serving").opt("packageWeightGrams"));
                    }
                } catch (Exception e) {
                    // Any JSON error drops the partial items and shows an empty draft instead of
                    // failing.
                    meal = new JSONObject();
                }
                activity.analysis = meal;
                ((AddFoodActivity) target).showDraft(((AddFoodActivity) target).analysis);
                ((AddFoodActivity) target).showNutritionSummary(result);
                if (activity.scannedProduct != null) activity.binding.portionButton.setVisibility(View.VISIBLE);
                return;
            }
            case 11: {
                BodyVisionActivity activity = (BodyVisionActivity) target;
                // The folder is created if absent, so listFiles has something to read. A null
                // listing is skipped.
                File bodyDir = new File(activity.getFilesDir(), "body");
                if (!bodyDir.exists()) {
                    bodyDir.mkdirs();
                }
                File[] files = bodyDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                activity.selectedPhotoId = null;
                activity.showToast(activity.getString(R.string.body_wiped));
                ((BodyVisionActivity) target).loadBody();
                return;
            }
            case 12: {
                ((AddFoodViewModel) target).state.setValue(new ToggleState(false, true, null));
                return;
            }
            case 13: {
                // The date is stored under "selected-" plus the calendar key. apply() writes in
                // the background, and finish() does not wait for it.
                if (!((CalendarWorkoutActivity) target).isScreenActive()) return;
                ((CalendarWorkoutActivity) target).getSharedPreferences("calendar-ui", 0).edit()
                    .putString("selected-" + ((CalendarWorkoutActivity) target).owner,
                        ((CalendarWorkoutActivity) target).draft.optString("date")).apply();
                ((CalendarWorkoutActivity) target).finish();
                return;
            }
            case 14: {
                if (((HistoryFragment) target).binding == null || !((HistoryFragment) target).isAdded()) return;
                Toast.makeText(((HistoryFragment) target).requireContext(), R.string.meal_deleted, Toast.LENGTH_SHORT).show();
                ((HistoryFragment) target).loadMeals();
                return;
            }
            case 15: {
                ProgressFragment fragment = (ProgressFragment) target;
                if (fragment.binding != null) {
                    int level = result.optInt("level", 1);
                    int pointsIntoLevel = result.optInt("pointsIntoLevel");
                    // The minimum of 1 prevents a division by zero. Example: 150 of 300 points
                    // gives 50 percent.
                    int pointsPerLevel = Math.max(1, result.optInt("pointsPerLevel", 300));
                    TextView levelText = fragment.binding.levelText;
                    levelText.setText(fragment.getString(R.string.level_and_points, level, result.optInt("points")));
                    fragment.binding.levelProgress.setProgress(Math.round(pointsIntoLevel * 100.0F / pointsPerLevel));
                    fragment.binding.achievementsSummary.setText(fragment.getString(R.string.achievements_progress,
                        result.optInt("unlocked"), result.optInt("total")));
                    // Old rows are cleared first so that repeated results do not stack.
                    fragment.binding.recentAchievements.removeAllViews();
                    JSONArray recent = result.optJSONArray("recent");
                    JSONArray nearest = result.optJSONArray("nearest");
                    fragment.addAchievementViews(recent, R.string.achievement_latest);
                    fragment.addAchievementViews(nearest, R.string.achievement_next);
                }
                return;
            }
            case 16: {
                if (((TodayFragment) target).binding != null) TodayFragment.bindWorkoutCard((TodayFragment) target, result);
                return;
            }
            default: {
                if (((TrainingFragment) target).isAdded()) {
                    Toast.makeText(((TrainingFragment) target).requireContext(), R.string.wish_saved, Toast.LENGTH_SHORT).show();
                    ((TrainingFragment) target).loadSummary();
                }
                return;
            }
        }
    }

    /**
     * Always returns false; no action is handled.
     */
    public boolean handleAction(int action, int argument, Bundle arguments) {
        return false;
    }

    /**
     * True only for an enabled entry at key whose owner and node match. A missing key or a null
     * owner gives false.
     */
    public final boolean matchesEntry(final String owner, final String node, final String key) {
        final JSONObject jo = ((JSONObject) target).optJSONObject(key);
        return owner != null && jo != null && !jo.optBoolean("disabled") && owner.equals(jo.optString("owner"))
            && node.equals(jo.optString("node"));
    }

    /**
     * Entries are only flagged, never removed, so findOrCreateEntry can re-enable them under the
     * same id.
     */
    public final void disableEntries(final String owner, final String node) {
        ArrayList<String> safeKeys = new ArrayList<>();
        Iterator<String> disableKeys = ((JSONObject) target).keys();
        while (disableKeys.hasNext()) safeKeys.add(disableKeys.next());
        for (String key2 : safeKeys) {
            if (matchesEntry(owner, node, key2)) {
                try {
                    ((JSONObject) target).getJSONObject(key2).put("disabled", true);
                } catch (JSONException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 18:
                // Kind 18 returns the registry's JSON text, which the String constructor accepts
                // to rebuild it.
                return ((JSONObject) target).toString();
            default:
                return super.toString();
        }
    /* Left out: library-only code, see README "Left out".
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original throwable propagates. The
        // return type exists only so callers can write throw.
        throw (T) thrown;
    */
    }
}
