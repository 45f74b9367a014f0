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


import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.callbacks.MultiCallback;
import app.chart.MotionAnimations;
import app.dispatch.ApiRequest;
import app.dispatch.RequestCallback;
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

/* Left out: library-only code, see README "Left out".
import fontres.FontFamilyEntry;
import fontres.FontFileEntry;

import h.o_2;

import inject.ContextSource;

import insets.InsetsControllerApi30;
import insets.InsetsControllerLegacy;
import insets.InsetsListener;
import insets.IntPairWrapper;

import menu.MenuItemCallback;

import navigation.BottomNavBar;
import navigation.ReselectListener;

import provide.InstanceProvider;

import sheet.ReminderItem;
import sheet.SheetInsetsCallback;

import typeface.StyleExtractor;
import typeface.TypefaceHelper;

import widget.CallbackTarget;
import widget.IntValueWrapper;
*/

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
public class CallbackDispatcher implements ApiCallback, NavigationBarView.OnItemSelectedListener, Observer {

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

    /* Left out: library-only code, see README "Left out".
    @Override
    public final void h(Object result) {
        androidx.activity.result.b_2 activityResult = (androidx.activity.result.b_2) result;
        // A null poll means no pending record exists. The result is then dropped with a warning
        // rather than delivered.
        k0_2 record = (k0_2) ((n0_2) target).C.pollFirst();
        if (record == null) {
            Log.w("FragmentManager", "No IntentSenders were started for " + this);
            return;
        }
        String who = record.c;
        y_2 f = ((n0_2) target).c.findByWho(who);
        // The stored key may no longer resolve. In that case the result is discarded.
        if (f == null) {
            Log.w("FragmentManager",
                    "Intent Sender result delivered for unknown Fragment "
                            + who);
            return;
        }
        f.z(record.d, activityResult.c, activityResult.d);
    }
    */

    @Override
    public final void onChanged(Object result) {
        // Null results are ignored entirely.
        if (result != null) {
            if (((DialogFragment) target).getShowsDialog()) {
                View view = ((DialogFragment) target).requireView();
                // A view that already has a parent is rejected rather than reparented.
                if (view.getParent() != null) {
                    throw new IllegalStateException(
                            "DialogFragment can not be attached to a container view");
                }
                if (((DialogFragment) target).getDialog() != null) {
                    if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                        Log.d("FragmentManager",
                                "DialogFragment " + this + " setting the content view on "
                                        + ((DialogFragment) target).getDialog());
                    }
                    ((DialogFragment) target).getDialog().setContentView(view);
                }
            }
        }
    }

    /* Left out: library-only code, see README "Left out".
    @Override
    public final Object get() {
        Context provideContext = (Context) ((ContextSource) target).get();
        String value = provideContext.getPackageName();
        // A provider method without @Nullable must not return null, so a null package name fails
        // immediately.
        if (value == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }
    */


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


    /* Left out: library-only code, see README "Left out".
    /**
     * Picks the entry closest to `style` and builds a Typeface from it. The result is cached under
     * a key built with 0 in the fourth position. When its native handle can be read, the handle is
     * mapped to the family in the target map, which must be a ConcurrentHashMap and so requires a
     * non-9 int-constructed instance.
     */
    /*
    public Typeface createFromFontInfo(Context context, FontFamilyEntry familyEntry, Resources resources, int style) {
        MultiCallback comparator1 = new MultiCallback(this, 4);
        FontFileEntry font = (FontFileEntry) selectBestMatch(familyEntry.entries, style, comparator1);
        if (font == null) {
            return null;
        }
        Typeface typeface = TypefaceHelper.impl.createTypefaceFromResources(context, resources, font.resourceId, font.fileName, style);
        if(typeface == null){
            // Do nothing
        }else {
            String resourceUri = TypefaceHelper.cacheKey(resources, font.resourceId, font.fileName, 0, style);
            TypefaceHelper.cache.put(resourceUri, typeface);
        }
        long ni;
        if (typeface != null) {
            try {
                // The handle is read by reflection. Any failure leaves 0, which means no map
                // entry.
                Field field = Typeface.class.getDeclaredField("native_instance");
                field.setAccessible(true);
                ni = ((Number) field.get(typeface)).longValue();
            } catch (NoSuchFieldException e) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
                ni = 0;
            } catch (IllegalAccessException e) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
                ni = 0;
            }
        } else {
            ni = 0;
        }
        if (ni != 0) {
            ((ConcurrentHashMap) target).put(ni, familyEntry);
        }

        return typeface;
    }

    public Typeface createFromFontFiles(Context context, ProvidedFont[] fonts, int style) {
        // An empty array yields null, so no best-match search runs.
        if (fonts.length < 1) {
            return null;
        }
        ProvidedFont font = findBestFont(style, fonts);
        InputStream inputStream = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            inputStream = resolver.openInputStream(font.uri);
            return createTypefaceFromStream(context, inputStream);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed in every outcome, including after an IOException.
            ToneColors.closeQuietly(inputStream);
        }
    }

    public Typeface createTypefaceFromResources(Context context, Resources resources, int id, String path, int style) {
        // The resource is copied to a temporary file because the Typeface is built from a file
        // path. The file is deleted in every outcome, and any RuntimeException yields null.
        File tempFile = ToneColors.createTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!ToneColors.copyResource(tempFile, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tempFile.delete();
        }
    }

    public Typeface createTypefaceFromStream(Context context, InputStream inputStream) {
        // Same temp-file route as for resources, here fed from a stream. Copy failure or a
        // RuntimeException yields null.
        File tempFile = ToneColors.createTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!ToneColors.copyStream(tempFile, inputStream)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tempFile.delete();
        }
    }
    */

    /* Left out: library-only code, see README "Left out".

    public ProvidedFont findBestFont(int style, ProvidedFont[] fonts) {
        return (ProvidedFont) selectBestMatch(fonts, style, new TaggedHolder(this, 4));
    }

    /**
     * Style bit 1 selects weight 700 (otherwise 400) and bit 2 selects italic. The score is
     * 2·|weight − target| plus 1 for an italic mismatch, so weight always outweighs slant. For a
     * bold upright request, a 600 italic scores 201 and a 400 upright scores 600. Ties keep the
     * earlier entry, and an empty array returns null.
     */
    /*
    public static Object selectBestMatch(Object[] fonts, int style, StyleExtractor getters) {
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean targetItalic = (style & 2) != 0;

        Object best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Object next : fonts) {
            int currentScore = 2 * Math.abs(getters.weight(next) - targetWeight)
                    + (getters.isItalic(next) == targetItalic ? 0 : 1);
            if (best == null || bestScore > currentScore) {
                best = next;
                bestScore = currentScore;
            }
        }
        return best;
    }
    */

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
                        client.getRequest(new RequestCallback(activity, token, 6), path);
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
        /* Left out: library-only code, see README "Left out".
        }
    }
    @Override
    public final IntPairWrapper onApplyInsets(View view, IntPairWrapper forward) {
        // The previous callback is removed before a new one is built, so the behaviour never holds
        // two of them.
        if (((ReminderItem) target).edgeCallback != null) {
            ((ReminderItem) target).behavior.W.remove(((ReminderItem) target).edgeCallback);
        }
        ((ReminderItem) target).edgeCallback = new SheetInsetsCallback(((ReminderItem) target).container, forward);
        ((ReminderItem) target).edgeCallback.setWindow(((ReminderItem) target).getWindow());
        ArrayList arrayList = ((ReminderItem) target).behavior.W;
        // Guards against adding the same callback twice. The insets are returned unchanged.
        if (!arrayList.contains(((ReminderItem) target).edgeCallback)) {
            arrayList.add(((ReminderItem) target).edgeCallback);
        }
        return forward;
    }

    /**
     * Copies entries into the target map. Null values, boxed primitives other than Short and
     * Character, Strings and their boxed arrays are stored as-is. Primitive arrays are stored as
     * new boxed copies. Any other type throws, leaving earlier entries already copied.
     */
        /*
    public final void copyValuesInto(HashMap source) {
        for (Map.Entry<String, Object> entry : ((HashMap<String, Object>) source).entrySet()) {
            String key = (String) entry.getKey();
            Object val = entry.getValue();
            if (val == null) {
                ((Map) target).put(key, null);
            } else {
                Class<?> type = val.getClass();
                if (type == Boolean.class
                        || type == Byte.class
                        || type == Integer.class
                        || type == Long.class
                        || type == Float.class
                        || type == Double.class
                        || type == String.class) {
                    ((Map) target).put(key, val);
                } else if (type == Boolean[].class
                        || type == Byte[].class
                        || type == Integer[].class
                        || type == Long[].class
                        || type == Float[].class
                        || type == Double[].class
                        || type == String[].class) {
                    ((Map) target).put(key, val);
                } else if (type == boolean[].class) {
                    boolean[] array = (boolean[]) val;
                    Boolean[] boxed = new Boolean[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxed[i] = array[i];
                    }
                    ((Map) target).put(key, boxed);
                } else if (type == byte[].class) {
                    byte[] array = (byte[]) val;
                    Byte[] boxed = new Byte[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxed[i] = array[i];
                    }
                    ((Map) target).put(key, boxed);
                } else if (type == int[].class) {
                    int[] array = (int[]) val;
                    Integer[] boxed = new Integer[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxed[i] = array[i];
                    }
                    ((Map) target).put(key, boxed);
                } else if (type == long[].class) {
                    long[] array = (long[]) val;
                    Long[] boxed = new Long[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxed[i] = array[i];
                    }
                    ((Map) target).put(key, boxed);
                } else if (type == float[].class) {
                    float[] array = (float[]) val;
                    Float[] boxed = new Float[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxed[i] = array[i];
                    }
                    ((Map) target).put(key, boxed);
                } else if (type == double[].class) {
                    double[] array = (double[]) val;
                    Double[] boxed = new Double[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxed[i] = array[i];
                    }
                    ((Map) target).put(key, boxed);
                } else {
                    throw new IllegalArgumentException("Key " + key + " has invalid type " + type);
                }
            }
        }
    }

    @Override
    public final String toString() {
        return switch (this.type) {
            // Type 23 requires a String target.
            case 23 -> "<" + ((String) this.target) + ">";
            default -> super.toString();
        };

    }

    /**
     * Wraps an existing controller; no view is attached.
     */
        /*
    public CallbackDispatcher(WindowInsetsController insetsController) {
        InsetsControllerApi30 impl = new InsetsControllerApi30(null);
        impl.controller = insetsController;
        this.target = impl;
        this.type = 5;

    }

    public CallbackDispatcher(View view) {
        this.type = 5;
        int sdk = Build.VERSION.SDK_INT;
        // API 30 is where WindowInsetsController exists. Older releases use the legacy
        // implementation.
        if (sdk >= 30) {
            InsetsControllerApi30 impl = new InsetsControllerApi30(view);
            impl.view = view;
            this.target = impl;
        } else {
            this.target = new InsetsControllerLegacy(view);
        }
    }


    public CallbackDispatcher(int type) {
        this.type = type;
        // Type 9 gets a HashMap and every other type a ConcurrentHashMap.
        switch (type) {

            default:
                this.target = new ConcurrentHashMap();
                return;
            case 9:
                this.target = new HashMap();
                return;
        */
        }
    }
}
