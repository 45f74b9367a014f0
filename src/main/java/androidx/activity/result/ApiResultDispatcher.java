package androidx.activity.result;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputContentInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/* Left out: library-only code, see README "Left out".
import androidx.activity.h_2;
import androidx.fragment.app.k0_2;
import androidx.fragment.app.n0_2;
*/
import androidx.profileinstaller.ProfileInstallReceiver;

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.LoginActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.training.ExerciseLibraryActivity;

import api.ApiCallback;

import app.chart.MotionAnimations;
import androidx.core.content.res.ResourcesCompat;
import app.healthdata.internal.AppUtils;
import app.listeners.BodyVisionLoader;
import app.ui.TodayFragment;
import app.ui.TrainingFragment;



import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/* Left out: library-only code, see README "Left out".
import menu.FilterFieldListener;
import menu.MenuBuilder;
import menu.SubMenuBuilder;
*/

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.profileinstaller.ProfileInstaller;



import app.views.ViewFactory;

/**
 * One object serving several callback interfaces; kind decides which target type is cast and which
 * branch runs, so kind and target must always be set as a matching pair.
 */
public final class ApiResultDispatcher implements ProfileInstaller.DiagnosticsCallback, ApiCallback {
    // Selects which target type and behaviour this instance dispatches to.
    public int kind;
    public final Object target;

    /**
     * Fixed kind 3 for a font callback target.
     */
    public ApiResultDispatcher(ResourcesCompat.FontCallback host) {
        this.kind = 3;
        this.target = host;
    /* Left out: library-only code, see README "Left out".
    }

    /**
     * Fixed kind 16; a null context is rejected here rather than at first use.
     */
    /*
    public ApiResultDispatcher(HostContext context) {
        this.kind = 16;
        Objects.requireNonNull(context);
        this.target = context;
    */
    }

    public ApiResultDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 5 wraps an InputContentInfo; the content-info getters below cast target to that type
     * whatever kind holds.
     */
    public ApiResultDispatcher(Object content) {
        this.kind = 5;
        this.target = (InputContentInfo) content;
    }

    /**
     * Kinds 9 to 13 each own a branch, and any other kind is treated as a TrainingFragment target.
     */
    @Override
    public final void onError(String message) {
        switch (this.kind) {
            case 9:
                // Skips the toast once the activity is finishing; duration 1 is Toast.LENGTH_LONG.
                if (!((AiConnectActivity) this.target).isFinishing()) {
                    Toast.makeText((AiConnectActivity) this.target, message, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            // Re-enables the draw button so the user can retry after the error.
            case 10:
                ((BodyVisionActivity) this.target).drawButton.setEnabled(true);
                ((BodyVisionActivity) this.target).showToast(message);
                return;
            // Errors for kind 11 are dropped silently.
            case 11:
                return;
            default:
                if (this.kind == 12) {
                    ((ExerciseLibraryActivity) this.target).binding.libraryEmpty.setVisibility(android.view.View.VISIBLE);
                    ((ExerciseLibraryActivity) this.target).binding.libraryEmpty.setText(message);
                    return;
                } else if (this.kind != 13) {
                    TrainingFragment.showLoadError((TrainingFragment) this.target, message);
                    return;
                } else {
                    TodayFragment.showError((TodayFragment) this.target, message);
                    return;
                }
        }
    /* Left out: library-only code, see README "Left out".
    }

    /**
     * Always ends by throwing: `throw null` raises a NullPointerException, so callers never get a
     * normal return.
     */
    /*
    @Override
    public final void fail(Object error) {
        h_2.v(error);
        throw null;
    */
    }

    /**
     * Kind 18 for a Class target.
     */
    public ApiResultDispatcher(Class type) {
        this(type, 18);
    }

    /* Left out: library-only code, see README "Left out".
    @Override
    public final void onMenuClosed(MenuBuilder menu, boolean allMenus) {
        int index = 0;
        switch (this.kind) {
            // A closing submenu is resolved to its root menu before searching the panels.
            case 1:
                MenuBuilder rootMenu = menu.getRootMenu();
                boolean isSubMenu = rootMenu != menu;
                WindowMenuDelegate delegate = (WindowMenuDelegate) this.target;
                if (isSubMenu) {
                    menu = rootMenu;
                }
                PanelState[] panels = delegate.panels;
                // A null panel array counts as empty, so no panel is found and nothing is closed.
                int panelCount = panels != null ? panels.length : 0;
                PanelState panel;
                while (true) {
                    if (index >= panelCount) {
                        panel = null;
                        break;
                    }
                    panel = panels[index];
                    if (panel != null && panel.menu == menu) {
                        break;
                    }
                    index++;
                }
                if (panel != null) {
                    // For a submenu the root panel is reopened and then closed with true;
                    // otherwise allMenus is passed through.
                    if (isSubMenu) {
                        ((WindowMenuDelegate) this.target).openPanel(panel.featureId, panel, rootMenu);
                        ((WindowMenuDelegate) this.target).closePanel(panel, true);
                        return;
                    } else {
                        ((WindowMenuDelegate) this.target).closePanel(panel, allMenus);
                        return;
                    }
                }
                return;
            default:
                // Closing a submenu also closes its root menu before the callback is told.
                if (menu instanceof SubMenuBuilder) {
                    menu.getRootMenu().c(false);
                }
                FilterFieldListener callback = ((n_2) this.target).k;
                if (callback != null) {
                    callback.onMenuClosed(menu, allMenus);
                    return;
                }
                return;
        }
    }

    @Override
    */
    public final void requestPermission() {
        ((InputContentInfo) this.target).requestPermission();
    }

    /* Left out: library-only code, see README "Left out".
    @Override
    public final boolean onSubMenuSelected(MenuBuilder menu) {
        switch (this.kind) {
            case 1:
                // Only the root menu is reported, and only while the menu is open and the delegate
                // is not destroyed; this branch always returns true.
                if (menu == menu.getRootMenu()) {
                    WindowMenuDelegate delegate = (WindowMenuDelegate) this.target;
                    if (delegate.menuOpen) {
                        Window.Callback windowCallback = delegate.window.getCallback();
                        if (windowCallback != null && !((WindowMenuDelegate) this.target).destroyed) {
                            windowCallback.onMenuOpened(108, menu);
                        }
                    }
                }
                return true;
            default:
                n_2 presenter = (n_2) this.target;
                boolean subMenuClicked = false;
                // The presenter's own menu is never forwarded and yields false; other submenus
                // record their item before asking the callback.
                if (menu != presenter.i) {
                    presenter.E = ((SubMenuBuilder) menu).A.a;
                    FilterFieldListener callback = presenter.k;
                    if (callback != null) {
                        subMenuClicked = callback.onSubMenuSelected(menu);
                    }
                }
                return subMenuClicked;
        }
    }

    @Override
    */
    public final Uri getLinkUri() {
        return ((InputContentInfo) this.target).getLinkUri();
    }

    @Override
    public final void onDiagnosticReceived(int code, Object data) {
        if (code == ProfileInstaller.DIAGNOSTIC_PROFILE_IS_COMPRESSED)
            Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /* Left out: library-only code, see README "Left out".
    @Override
    public final void h(Object results) {
        // Keys and values come from the same map, so index i of both refers to one permission;
        // true becomes 0 (granted) and false -1 (denied).
        Map map = (Map) results;
        String[] permissions = (String[]) map.keySet().toArray(new String[0]);
        ArrayList allValues = new ArrayList(map.values());
        int[] grantResults = new int[allValues.size()];
        for (int i = 0; i < allValues.size(); i++) {
            grantResults[i] = ((Boolean) allValues.get(i)).booleanValue() ? 0 : -1;
        }
        // Takes the oldest pending request; with none queued the result is only logged.
        k0_2 record = (k0_2) ((n0_2) this.target).C.pollFirst();
        if (record == null) {
            Log.w("FragmentManager", "No permissions were requested for " + this);
            return;
        }
        AccountDeleteHandler deleteHandler = ((n0_2) this.target).c;
        String who = record.c;
        // The record has already been removed, so a result for an unknown fragment is logged and
        // discarded.
        if (deleteHandler.findFragmentById(who) == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + who);
        }
    }
    */

    /**
     * Codes 1 to 8, 10 and 11 have names; 9 and anything else log an empty message.
     */
    @Override
    public final void onResultReceived(int resultCode, Object error) {
        String message;
        switch (resultCode) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            default:
                switch (resultCode) {
                    case 10:
                        message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    default:
                        message = "";
                        break;
                }
        }
        // Only the not-found, IO and parse results carry a throwable and are logged as errors.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", message, (Throwable) error);
        } else {
            Log.d("ProfileInstaller", message);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(resultCode);
    }

    /* Left out: library-only code, see README "Left out".
    @Override
    public final void onEmpty() {
    }

    @Override
    */
    public final ClipDescription getDescription2() {
        return ((InputContentInfo) this.target).getDescription();
    }

    @Override
    public final void onSuccess(JSONObject payload) {
        switch (this.kind) {
            case 9:
                if (!((AiConnectActivity) this.target).isFinishing()) {
                    String url = payload.optString("url");
                    // Only https links are opened; launchingLink is set before starting and
                    // cleared if no activity can handle the intent, in which case the URL is shown
                    // instead.
                    if (url.startsWith("https://")) {
                        ((AiConnectActivity) this.target).launchingLink = true;
                        try {
                            ((AiConnectActivity) this.target).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            return;
                        } catch (Exception e) {
                            ((AiConnectActivity) this.target).launchingLink = false;
                            Toast.makeText((AiConnectActivity) this.target, url, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    return;
                }
                return;
            case 10:
                ((BodyVisionActivity) this.target).drawButton.setEnabled(true);
                ((BodyVisionActivity) this.target).showResult(payload);
                BodyVisionActivity activity = (BodyVisionActivity) this.target;
                // A missing id reads as 0.
                long pollId = payload.optLong("id");
                Runnable runnable = activity.pollRunnable;
                Handler handler = activity.handler;
                // Cancels any earlier poll so only one is pending; the next poll runs after 2.5
                // seconds.
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                BodyVisionLoader poll = new BodyVisionLoader(activity, pollId, 0);
                activity.pollRunnable = poll;
                handler.postDelayed(poll, 2500L);
                return;
            case 11:
                if (!((LoginActivity) this.target).isFinishing()) {
                    ((LoginActivity) this.target).emailCodeAllowed = payload.optBoolean("emailCode");
                    LoginActivity login = (LoginActivity) this.target;
                    login.binding.emailCodeButton.setVisibility(login.emailCodeAllowed ? 0 : 8);
                    JSONArray providers = payload.optJSONArray("providers");
                    if (providers != null) {
                        // Providers not listed keep their current state; non-object entries are
                        // skipped.
                        for (int i = 0; i < providers.length(); i++) {
                            JSONObject item = providers.optJSONObject(i);
                            if (item != null) {
                                if (item.optBoolean("available")) {
                                    ((LoginActivity) this.target).availableProviders.add(item.optString("id"));
                                } else {
                                    ((LoginActivity) this.target).availableProviders.remove(item.optString("id"));
                                }
                            }
                        }
                    }
                    ((LoginActivity) this.target).updateSocialButtons();
                    LoginActivity loginActivity = (LoginActivity) this.target;
                    // Switches to password mode only when email codes are allowed and no social
                    // login, busy state or pending provider is active.
                    if (loginActivity.emailCodeAllowed && !loginActivity.socialInProgress && !loginActivity.isBusy && loginActivity.pendingProvider == null) {
                        loginActivity.setEmailCodeMode(true);
                        return;
                    }
                    return;
                }
                return;
            case 12:
                ((ExerciseLibraryActivity) this.target).allExercises = payload.optJSONArray("items") == null ? new JSONArray() : payload.optJSONArray("items");
                ((ExerciseLibraryActivity) this.target).applyFilters();
                return;
            case 13:
                // A null binding means the view is gone, so the update is dropped.
                if (((TodayFragment) this.target).binding != null) {
                    int completed = payload.optInt("workoutsThisWeek");
                    // Clamped to at least 1: a missing or zero weeklyTarget shows as 1.
                    int target = Math.max(1, payload.optInt("weeklyTarget"));
                    int streak = payload.optInt("currentStreakWeeks");
                    ((TodayFragment) this.target).binding.weekSummary.setText(((TodayFragment) this.target).getString(R.string.week_summary, new Object[]{((TodayFragment) this.target).getString(R.string.workouts_of, new Object[]{completed, target}), ((TodayFragment) this.target).getResources().getQuantityString(R.plurals.weeks_streak_count, streak, Integer.valueOf(streak))}));
                    ((TodayFragment) this.target).binding.weekStrip.removeAllViews();
                    LocalDate today = LocalDate.now();
                    // Moves back to the Monday of the current week; on a Sunday that is six days
                    // earlier.
                    LocalDate monday = today.with(DayOfWeek.MONDAY);
                    for (int dayIndex = 0; dayIndex < 7; dayIndex++) {
                        LocalDate day = monday.plusDays((long) dayIndex);
                        Context context = ((TodayFragment) this.target).requireContext();
                        boolean isToday = day.equals(today);
                        // Days are filled from Monday by count, not by actual workout date: 3
                        // completed marks Monday to Wednesday.
                        boolean done = dayIndex < completed;
                        LinearLayout cell = new LinearLayout(context);
                        cell.setOrientation(LinearLayout.VERTICAL);
                        cell.setGravity(android.view.Gravity.CENTER);
                        TextView dayName = ViewFactory.createText(context, day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()), 11, isToday ? R.color.brand : R.color.text_muted, isToday);
                        TextView dayNumber = ViewFactory.createText(context, String.valueOf(day.getDayOfMonth()), 14, done ? R.color.on_brand : R.color.text_primary, true);
                        dayNumber.setGravity(android.view.Gravity.CENTER);
                        int size = ViewFactory.dp(context, 34);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                        params.topMargin = ViewFactory.dp(context, 6);
                        dayNumber.setLayoutParams(params);
                        // A done day takes precedence over today's highlight.
                        dayNumber.setBackgroundResource(done ? R.drawable.bg_day_done : isToday ? R.drawable.bg_day_today : R.drawable.bg_day);
                        cell.addView(dayName);
                        cell.addView(dayNumber);
                        ((TodayFragment) this.target).binding.weekStrip.addView(cell, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    }
                    MotionAnimations.animateChildrenIn(((TodayFragment) this.target).binding.weekStrip);
                    return;
                }
                return;
            default:
                if (((TrainingFragment) this.target).binding != null) {
                    ((TrainingFragment) this.target).binding.refresh.setRefreshing(false);
                    ((TrainingFragment) this.target).binding.statRow.removeAllViews();
                    StringBuilder sb = new StringBuilder();
                    sb.append(payload.optInt("workoutsThisWeek"));
                    sb.append("/");
                    // The target is shown unclamped, e.g. 2 of 3 reads "2/3".
                    sb.append(payload.optInt("weeklyTarget"));
                    ((TrainingFragment) this.target).addStatCard(sb.toString(), ((TrainingFragment) this.target).getString(R.string.this_week));
                    ((TrainingFragment) this.target).addStatCard(String.valueOf(payload.optInt("currentStreakWeeks")), ((TrainingFragment) this.target).getString(R.string.streak));
                    ((TrainingFragment) this.target).addStatCard(AppUtils.formatNumber(payload.optDouble("volumeThisWeekKg")), ((TrainingFragment) this.target).getString(R.string.volume_kg));
                    return;
                }
                return;
        }
    }

    public final Object getData() {
        return (InputContentInfo) this.target;
    }

    public final Uri getContentUri() {
        return ((InputContentInfo) this.target).getContentUri();
    }
}
