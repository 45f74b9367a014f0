/*
 * Hosts the signed-in app: a bottom navigation swaps fragments into R.id.content and recolors the
 * bar and background per fragment. First creation shows the Today screen, checks for a newer
 * version, handles an "open" extra, drains the stored reminder queue, fetches reminders, asks for
 * notification permission and schedules Health Connect sync work; a recreated instance only
 * restores the checked tab and colors. An auth-expired broadcast receiver is registered between
 * onStart and onStop, and onResume sends the user back to LoginActivity whenever no session
 * exists.
 */
package com.talrino.nourish;

import androidx.activity.EdgeToEdge;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.BackPressCallback;
import androidx.core.view.ViewCompat;

import api.NourishApi;

import app.dispatch.AuthExpiredReceiver;
import app.math.ReminderHelper;
import app.healthdata.internal.AppUtils;

import com.talrino.nourish.databinding.ActivityMainBinding;
import com.talrino.nourish.health.HealthSyncWorker;
import com.talrino.nourish.reminders.RemindersActivity;

import app.nourish.aiconnect.ConnectCallback;
import app.nourish.aiconnect.ToneColors;

import app.internal.CallbackDispatcher;

import app.ui.HistoryFragment;
import app.ui.ProfileFragment;
import app.ui.ProgressFragment;
import app.ui.TodayFragment;
import app.ui.TrainingFragment;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import java.util.concurrent.TimeUnit;

import app.listeners.LayoutChangeListener;
import app.listeners.UpdateCheckCallback;

import androidx.work.PeriodicWorkRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import tracking.AnalyticsTracker;


import androidx.work.WorkManager;

import app.chart.BaseActivity;
import app.chart.EdgeInsetsListener;
import app.chart.MotionAnimations;

import app.update.LatestVersionCallback;
import app.update.PushRegistrar;

/* Left out: library-only code, see README "Left out".
import w1.a0_2;
import w1.d_2;
import w1.r_2;
import w1.t_2;
import w1.u_2;
import w1.z_2;

import app.background.y_2;
*/

public class MainActivity extends BaseActivity {

    public static final int DEFAULT_FLAGS = 0;

    private static final int DEFAULT_TAB = R.id.nav_today;

    public ActivityMainBinding binding;
    public boolean receiverRegistered;

    /**
     * Registered only while started; receiverRegistered keeps register and unregister paired.
     */
    public final AuthExpiredReceiver authExpiredReceiver =
            new AuthExpiredReceiver(this, 2);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        View bottomNavigation = binding.bottomNavigation;
        // Receives the bar's bottom padding as read before any insets are applied.
        EdgeInsetsListener insetsListener = new EdgeInsetsListener(bottomNavigation.getPaddingBottom(), 1);
        ViewCompat.setOnApplyWindowInsetsListener(bottomNavigation, insetsListener);
        // Asks for an insets pass now so the listener runs without waiting for a later layout.
        ViewCompat.requestApplyInsets(bottomNavigation);
        MotionAnimations.animateGroupIn(binding.bottomNavigation);
        binding.bottomNavigation.addOnLayoutChangeListener(new LayoutChangeListener(this, 1));

        binding.bottomNavigation.setOnItemSelectedListener(new CallbackDispatcher(this, 3));

        // With a reselect listener set, tapping the current tab reaches this no-op instead of the
        // selection listener, so the screen is not replaced.
        binding.bottomNavigation.setOnItemReselectedListener(item -> {});

        // On recreation the fragment manager restores the shown fragment itself, so this branch
        // runs only on first creation.
        if (savedInstanceState == null) {
            showFragment(new TodayFragment());
            // Checks the Today item to match the fragment just shown.
            binding.bottomNavigation.setSelectedItemId(DEFAULT_TAB);
            // Check for a newer app version
            PushRegistrar pushRegistrar = new PushRegistrar(this);
            UpdateCheckCallback updateCheckCallback = new UpdateCheckCallback(this, pushRegistrar, 0);
            NourishApi.getInstance(pushRegistrar.context)
                    .getRequest(new LatestVersionCallback(pushRegistrar, updateCheckCallback), "/api/app/android/latest");
            handleOpenExtra(getIntent());
            Context applicationContext = getApplicationContext();
            // Schedule the reminders queued as pending and clear the queue
            synchronized (ReminderHelper.class) {
                // Holding the ReminderHelper class lock keeps the read and the clear below from
                // interleaving with other code locked on that class.
                JSONArray pending;
                try {
                    String stored = applicationContext.getApplicationContext()
                            .getSharedPreferences("donekind.reminders", 0).getString("pending", "[]");
                    pending = new JSONArray(stored);
                } catch (Exception e) {
                    // An unparseable queue is skipped and left stored unchanged.
                    pending = null;
                }
                if (pending != null && pending.length() != 0) {
                    // The queue is emptied before its entries are processed; entries that are not
                    // objects are skipped.
                    applicationContext.getApplicationContext().getSharedPreferences("donekind.reminders", 0).edit()
                            .putString("pending", "[]").apply();
                    for (int i = 0; i < pending.length(); i++) {
                        JSONObject reminder = pending.optJSONObject(i);
                        if (reminder != null) {
                            // optLong gives 0 and optString gives an empty string for missing
                            // fields.
                            AnalyticsTracker.logDoseTaken(reminder.optLong("id"), applicationContext, null,
                                    reminder.optString("date"), reminder.optString("time"));
                        }
                    }
                }
            }
            NourishApi.getInstance(applicationContext).getRequest(new ConnectCallback(applicationContext, 6), "/api/reminders");
        } else {
            // Falls back to the Today item when no tab was saved; an id not found in the menu
            // leaves the check state as it is.
            int savedTab = savedInstanceState.getInt("selected_tab", R.id.nav_today);
            MenuItem item = binding.bottomNavigation.getMenu().findItem(savedTab);
            if (item != null) item.setChecked(true);
            // Recolors from the fragment the manager restored into R.id.content.
            updateNavColors(getSupportFragmentManager().findFragmentById(R.id.content));
        }

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, true, 2));
        boolean isFirstCreate = savedInstanceState == null;
        // Schedule reminders
        AppUtils.scheduleNextReminder(this);
        // Request POST_NOTIFICATIONS permission (Android 13+) on first creation if not yet granted
        if (isFirstCreate && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Asked only on first creation, on API 33 and up, and only when not yet granted.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                // 7301 is the code matched in onRequestPermissionsResult.
                requestPermissions(
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                        7301);
            }
        }
        // Runs on every creation, not only after the permission result.
        ReminderHelper.fetchPushToken(this);
        // Health Connect sync: a one-time request and a periodic one every 6 hours
        Constraints hcConstraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // The backoff policy and delay were folded away by the compiler; only the unit (minutes) is
        // known, so exponential from 10 minutes is a choice.
        OneTimeWorkRequest hcOnLaunch = new OneTimeWorkRequest.Builder(HealthSyncWorker.class).setConstraints(hcConstraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES).build();
        // Both sync requests need a connected network.
        PeriodicWorkRequest hcPeriodic = new PeriodicWorkRequest.Builder(HealthSyncWorker.class, 6, TimeUnit.HOURS)
                .setConstraints(hcConstraints).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES).build();
        WorkManager hcWm = WorkManager.getInstance(getApplicationContext());
        // enqueue is not unique, so each creation, including a recreated one, adds another
        // one-time sync.
        hcWm.enqueue(hcOnLaunch);
        // KEEP leaves an existing request under this name untouched, so repeated launches do not
        // reset the 6-hour schedule.
        hcWm.enqueueUniquePeriodicWork("health-connect-periodic", ExistingPeriodicWorkPolicy.KEEP, hcPeriodic);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleOpenExtra(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7301) {
            // The push token is registered again whatever the user chose. The grant results are not
            // examined.
            ReminderHelper.fetchPushToken(this);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to recheck the same tab after recreation.
        outState.putInt("selected_tab", binding.bottomNavigation.getSelectedItemId());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Checked on each resume, so a session lost while away returns the user to the login
        // screen.
        if (!NourishApi.getInstance(this).isSignedIn()) redirectToLogin();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter("com.talrino.nourish.AUTH_EXPIRED");
            // Not exported, so broadcasts from other apps are not delivered to it.
            ContextCompat.registerReceiver(this, authExpiredReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
    }

    @Override
    public final void onStop() {
        // The flag prevents unregistering a receiver that was never registered.
        if (receiverRegistered) {
            unregisterReceiver(authExpiredReceiver);
            receiverRegistered = false;
        }
        super.onStop();
    }

    public final void redirectToLogin() {
        // A screen already closing does not start another login activity.
        if (isFinishing() || isDestroyed()) return;
        Intent intent = new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public final void handleOpenExtra(Intent intent) {
        // A null intent or missing extra does nothing; values not listed below are ignored.
        String open = intent == null ? null : intent.getStringExtra("open");
        if (open == null) return;
        // Consume the extra so it is handled only once.
        intent.removeExtra("open");
        switch (open) {
            case "profile":
                // The profile has no tab of its own; make the nav items uncheckable.
                binding.bottomNavigation.getMenu().setGroupCheckable(0, false, true);
                showFragment(new ProfileFragment());
                break;
            case "ai-requests":
                // The remaining targets open their own activities over this one and leave the
                // shown tab unchanged.
                startActivity(new Intent(this, AiRequestsActivity.class));
                break;
            case "ai":
                startActivity(new Intent(this, AiConnectActivity.class));
                break;
            case "reminders":
                startActivity(new Intent(this, RemindersActivity.class));
                break;
        }
    }

    public final void showFragment(Fragment fragment) {
        // Colors change at once, before the asynchronous commit swaps the fragment.
        updateNavColors(fragment);
        // Enter and exit animations apply; 0 means no animation on pop.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.screen_enter, R.anim.screen_exit, 0, 0)
                .replace(R.id.content, fragment).commit();
    }

    /**
     * Maps the fragment to a tone used for tints and background. Example: a HistoryFragment gives
     * 1, so the icons use tone 1 and the background nutrition_bg; Today, Profile or null give 0
     * and the default bg.
     */
    public final void updateNavColors(Fragment f) {
        int astParam = f instanceof HistoryFragment ? 1
                : f instanceof TrainingFragment ? 2
                : f instanceof ProgressFragment ? 4
                : 0;

        binding.bottomNavigation.setItemIconTintList(ToneColors.tintList(this, astParam));
        binding.bottomNavigation.setItemTextColor(ToneColors.tintList(this, astParam));
        binding.bottomNavigation.setItemActiveIndicatorColor(
                ColorStateList.valueOf(
                        ToneColors.color(this, astParam)));

        // Themed backgrounds per fragment
        int bgRes = switch (astParam) {
            case 1 -> R.color.nutrition_bg;
            case 2 -> R.color.training_bg;
            case 3 -> R.color.coach_bg;
            case 4 -> R.color.progress_bg;
            default -> R.color.bg;
        };
        binding.root.setBackgroundColor(getColor(bgRes));
    }

}
