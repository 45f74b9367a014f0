/*
 * Shows the current run's distance, time, pace, status and route, and drives the run through
 * RunningService. activeRun prefers the service's live static run over the draft loaded at
 * creation, and only returns it when it belongs to the current hashed token. refreshUi derives
 * every label, button and the route view from that run; refreshTask is posted to the main handler
 * in onResume and removed in onPause. startRun checks the session limit, location permission and
 * the GPS provider before sending START or RESUME. syncRun uploads a run, with the syncing flag
 * blocking overlapping uploads.
 */
package com.talrino.nourish.running;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.RepeatingRefresh;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import com.talrino.nourish.R;
import com.talrino.nourish.databinding.ActivityRunningBinding;

import app.nourish.aiconnect.ConnectCallback;

import app.dispatch.ApiRequest;

import results.CompletionCallback;

import java.time.Instant;
import java.util.Locale;

import app.dispatch2.DispatchCallback;

import app.running.ActionClickListener;
import app.running.ActivityRefresher;
import app.running.DraftStore;
import app.running.RouteView;
import app.running.RunSession;

import api.NourishApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chart.BaseActivity;

import app.healthdata.internal.AppUtils;

import app.callbacks.EdgeToEdgeHelper;

public final class RunningActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    public ActivityRunningBinding binding;
    public RouteView routeView;
    /**
     * Bound to the main looper, so posted tasks may touch views directly.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Draft read from DraftStore in onCreate; activeRun consults it only when the service holds no
     * live run, and startRun clears it once the service has taken over.
     */
    public RunSession pendingRun;
    /**
     * Set while an upload is in flight; it disables the start/retry and discard buttons and makes
     * syncRun return early.
     */
    public boolean syncing;
    public final ActivityResultLauncher locationPermissionRequest =
            registerForActivityResult(new RequestMultiplePermissions(), new DispatchCallback(this, 6));
    public final ActivityResultLauncher notificationPermissionRequest =
            registerForActivityResult(new RequestPermission(), new CompletionCallback(15));
    public final RepeatingRefresh refreshTask = new RepeatingRefresh(this, 13);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRunningBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.applyInsets(binding.runScroll);
        routeView = new RouteView(this);
        binding.runRouteContainer.addView(routeView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        binding.runBack.setOnClickListener(new ActionClickListener(this, 0));
        binding.runStart.setOnClickListener(new ActionClickListener(this, 1));
        binding.runPause.setOnClickListener(new ActionClickListener(this, 2));
        binding.runFinish.setOnClickListener(new ActionClickListener(this, 3));
        binding.runDiscard.setOnClickListener(new ActionClickListener(this, 4));
        // Restores a run saved earlier, so an unfinished or unsynced run shows up even when the
        // service is not running.
        pendingRun = DraftStore.loadDraft(this);
        refreshUi();
        fetchRuns();
    }

    @Override
    public final void onResume() {
        super.onResume();
        handler.post(refreshTask);
    }

    @Override
    public final void onPause() {
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    /**
     * The live service run wins over the draft. A run whose owner differs from the current hashed
     * token yields null, and so does a null token because equals on a null argument is false, so
     * another account's run is never shown, started or synced.
     */
    public final RunSession activeRun() {
        var run = RunningService.currentRun != null ? RunningService.currentRun : pendingRun;
        return run != null && run.owner.equals(NourishApi.getInstance(this).getHashedToken())
                ? run
                : null;
    }

    public final void fetchRuns() {
        // The token read here is handed to ConnectCallback together with the activity.
        var token = NourishApi.getInstance(this).getHashedToken();
        NourishApi.getInstance(this)
                .getRequest(new ConnectCallback(7, this, token), "/api/running/runs");
    }

    /**
     * Pace is seconds per kilometre: duration in seconds times 1000 over metres, e.g. 300 s over
     * 1250 m gives 300000 / 1250 = 240 s, passed to AppUtils.formatDuration. Below 10 m a dash is
     * shown instead, which also avoids dividing by zero.
     */
    public final void refreshUi() {
        var run = activeRun();
        var duration = run == null ? 0 : run.activeMillisAt(SystemClock.elapsedRealtime()) / 1000;
        double distance;
        if (run == null) {
            distance = 0.0;
        } else {
            // The service appends fixes under this same monitor, so the distance is read under the
            // lock.
            synchronized (run) {
                distance = run.distanceTracker.totalDistance;
            }
        }
        binding.runDistance.setText(
                String.format(Locale.getDefault(), "%.2f %s", distance / 1000.0, getString(R.string.km)));
        binding.runTime.setText(getString(R.string.run_time) + " · " + AppUtils.formatDuration(duration));
        var pace = getString(R.string.run_pace) + " · ";
        binding.runPace.setText(distance < 10
                ? pace + "—"
                : pace + AppUtils.formatDuration(Math.round(duration * 1000.0 / distance))
                        + " " + getString(R.string.run_pace_unit));
        // Precedence: no run, then FINISHED, PAUSED and WAITING. Otherwise the run is recording
        // unless the service flagged signal loss or the last accepted fix is more than 15000 ms
        // old.
        var status = run == null ? R.string.run_intro
                : "FINISHED".equals(run.state) ? R.string.run_unsynced
                        : "PAUSED".equals(run.state) ? R.string.run_paused
                                : "WAITING".equals(run.state) ? R.string.run_waiting
                                        : (RunningService.signalLost
                                                || SystemClock.elapsedRealtime() - RunningService.lastFixMillis > 15_000)
                                                ? R.string.run_signal_lost
                                                : R.string.run_recording;
        binding.runStatus.setText(status);
        var finished = run != null && "FINISHED".equals(run.state);
        // Start appears when there is no run or the run is finished, and in the finished case it
        // reads as retry.
        binding.runStart.setVisibility(run == null || finished ? View.VISIBLE : View.GONE);
        binding.runStart.setText(finished ? R.string.run_retry : R.string.run_start);
        binding.runStart.setEnabled(!syncing);
        binding.runPause.setVisibility(run != null && !finished ? View.VISIBLE : View.GONE);
        binding.runPause.setText(run != null && "PAUSED".equals(run.state)
                ? R.string.run_resume : R.string.run_pause);
        binding.runFinish.setVisibility(run != null && !finished ? View.VISIBLE : View.GONE);
        binding.runDiscard.setVisibility(run == null ? View.GONE : View.VISIBLE);
        binding.runDiscard.setEnabled(!syncing);
        // The checkbox mirrors the run's setting while the run is in progress. It is editable only
        // before a run or after finishing, because syncRun copies it into the run.
        if (run != null && !finished)
            binding.runKeepRoute.setChecked(run.keepRoute);
        binding.runKeepRoute.setEnabled(run == null || finished);
        binding.runRouteContainer.setVisibility(run != null && run.points != null && run.points.length() > 0
                ? View.VISIBLE : View.GONE);
        var points = run == null ? new JSONArray() : run.points;
        // An absent point list is drawn as an empty route.
        if (points == null)
            points = new JSONArray();
        routeView.points = points;
        // A changed point count invalidates what the route view has cached
        if (points.length() != routeView.lastCount)
            routeView.lastCount = -1;
        routeView.invalidate();
    }

    /**
     * Returns early without a run or while an upload is running. The keep-route choice is stored
     * in the run and the draft before the request, so it is kept even if the upload fails.
     */
    public final void syncRun() {
        var run = activeRun();
        if (run == null || syncing)
            return;
        run.keepRoute = binding.runKeepRoute.isChecked();
        DraftStore.saveDraft(this, run);
        syncing = true;
        binding.runError.setText(R.string.run_syncing);
        refreshUi();
        var owner = run.owner;
        var clientId = run.clientId;
        var api = NourishApi.getInstance(this);
        JSONObject body;
        // Built under the run's lock so times and points form one snapshot against the service's
        // writes. activeSeconds is at least 1, e.g. 400 ms gives 0 and is raised to 1.
        synchronized (run) {
            try {
                body = new JSONObject().put("clientId", run.clientId)
                        .put("startedAt", Instant.ofEpochMilli(run.startedAt).toString())
                        .put("completedAt", Instant.ofEpochMilli(run.completedAt).toString())
                        .put("activeSeconds", Math.max(1L, run.activeMillis / 1000L)).put("device", "ANDROID")
                        .put("keepRoute", run.keepRoute).put("points", run.points);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        // ApiRequest receives the owner and clientId captured above rather than re-reading the run
        // later.
        api.postRequest("/api/running/runs", body,
                new ApiRequest(this, owner, clientId, 15));
    }

    /**
     * Refuses when the active run began 43,000,000 ms or more ago by wall clock, the same limit at
     * which the service pauses a run.
     */
    public final void startRun() {
        if (activeRun() != null
                && System.currentTimeMillis() - activeRun().startedAt >= 43_000_000L) {
            binding.runError.setText(R.string.run_limit);
            return;
        }
        // Without fine location the start is abandoned for this tap while both location
        // permissions are requested.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            binding.runError.setText(R.string.run_permission);
            locationPermissionRequest.launch(new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            });
            return;
        }
        // With the GPS provider off, the location settings screen is opened instead.
        if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(
                LocationManager.GPS_PROVIDER)) {
            binding.runError.setText(R.string.run_enable_gps);
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return;
        }
        binding.runError.setText("");
        try {
            // START creates a session in the service; RESUME continues the existing paused or
            // drafted run.
            RunningService.start(this,
                    activeRun() == null ? "START" : "RESUME", binding.runKeepRoute.isChecked());
            // The service now owns the run through currentRun. If the start call throws,
            // pendingRun is kept and the permission message shown.
            pendingRun = null;
        } catch (RuntimeException e) {
            binding.runError.setText(R.string.run_permission);
        }
        // On Android 13 and later the notification permission is requested after starting, and the
        // run proceeds whatever the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
            notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
        // onStartCommand runs later than this call, so an ActivityRefresher is scheduled 200 ms
        // on.
        handler.postDelayed(new ActivityRefresher(this, 0), 200);
    }

}
