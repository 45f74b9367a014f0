/*
 * Foreground service that records a run. onStartCommand applies START, RESUME, PAUSE or FINISH to
 * the static currentRun, which RunningActivity also reads, and persists it through DraftStore. GPS
 * fixes arrive on the main looper in onLocationChanged, which filters them and appends points and
 * tracker distance under the run's monitor, then updates lastFixMillis and signalLost for the
 * activity's status line. updateLocationUpdates subscribes or unsubscribes GPS to match the run
 * state. Every way out (finish, revoked permission, foreground failure, destroy) pauses or
 * finishes the run and saves the draft before stopping.
 */
package com.talrino.nourish.running;


import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.activity.RepeatingRefresh;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.talrino.nourish.R;

import java.util.Locale;

import app.running.DraftStore;
import app.running.RunSession;

import org.json.JSONException;
import org.json.JSONObject;


import app.healthdata.internal.AppUtils;

import api.NourishApi;

public final class RunningService extends Service implements LocationListener {
    /**
     * Shared with RunningActivity; volatile makes the latest reference and flags visible across
     * threads, while the run's own contents are guarded by synchronizing on the run.
     */
    public static volatile RunSession currentRun;
    /**
     * elapsedRealtime of the last accepted fix; it stays 0 until one is accepted.
     */
    public static volatile long lastFixMillis;
    public static volatile boolean signalLost;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RepeatingRefresh tickTask = new RepeatingRefresh(this, 14);
    public LocationManager locationManager;
    public boolean locationUpdatesActive;
    /**
     * elapsedRealtime of the last scheduled save. Starting at 0, the first location callback saves
     * at once.
     */
    public long lastSaveMillis;

    /**
     * START and RESUME need a foreground-service start because onStartCommand then puts the
     * service in the foreground. Other actions are sent only while a run is held in memory, so
     * they never launch the service with nothing to act on.
     */
    public static void start(Context context, String action, boolean keepRoute) {
        var intent = new Intent(context, RunningService.class)
                .putExtra("runAction", action).putExtra("keepRoute", keepRoute);
        if ("START".equals(action) || "RESUME".equals(action)) {
            ContextCompat.startForegroundService(context, intent);
        } else if (currentRun != null) {
            context.startService(intent);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(new NotificationChannel("running", getString(R.string.run_title),
                        NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null)
            return START_NOT_STICKY;
        var action = intent.getStringExtra("runAction");
        // With no signed-in token there is no owner to record for, so the service stops.
        var owner = NourishApi.getInstance(this).getHashedToken();
        if (owner == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // After a process restart the static field is empty, so the run is recovered from the
        // draft.
        if (currentRun == null)
            currentRun = DraftStore.loadDraft(this);
        // A draft belonging to another account is dropped and its stored copy cleared.
        if (currentRun != null && !currentRun.owner.equals(owner)) {
            currentRun = null;
            DraftStore.clearDraft(this);
        }
        // A new session is created only for START with nothing to continue; a START with an
        // existing run continues it.
        if ("START".equals(action) && currentRun == null)
            currentRun = new RunSession(owner, System.currentTimeMillis(),
                    intent.getBooleanExtra("keepRoute", false));
        // With nothing to record, or a finished run waiting for upload, the service stops.
        if (currentRun == null || "FINISHED".equals(currentRun.state)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // RESUME moves a paused run to WAITING, not RUNNING; activeSinceElapsed is set only when
        // the next fix is accepted.
        if ("RESUME".equals(action)) {
            var run = currentRun;
            synchronized (run) {
                if ("PAUSED".equals(run.state)) {
                    run.state = "WAITING";
                    run.pausedAt = 0L;
                }
            }
        }
        // After PAUSE the command goes on to refresh the notification, and updateLocationUpdates
        // then drops GPS while the service stays in the foreground.
        if ("PAUSE".equals(action))
            currentRun.pause(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        // The finished run is saved before stopping, and onDestroy skips pausing it because its
        // state is FINISHED.
        if ("FINISH".equals(action)) {
            currentRun.finish(System.currentTimeMillis(), SystemClock.elapsedRealtime());
            DraftStore.saveDraft(this, currentRun);
            stopSelf();
            return START_NOT_STICKY;
        }
        // If location was revoked mid-run, the run is paused and saved instead of recording blind.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            currentRun.pause(System.currentTimeMillis(), SystemClock.elapsedRealtime());
            DraftStore.saveDraft(this, currentRun);
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            // On Android Q and later the notification carries the location service type; older
            // versions call startForeground with id 724.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(724, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(724, buildNotification());
            }
            updateLocationUpdates();
            DraftStore.saveDraft(this, currentRun);
            // Removing first keeps repeated commands from queuing several tickTasks.
            handler.removeCallbacks(tickTask);
            handler.postDelayed(tickTask, 5_000);
        } catch (SecurityException | IllegalStateException e) {
            signalLost = true;
            currentRun.pause(System.currentTimeMillis(), SystemClock.elapsedRealtime());
            DraftStore.saveDraft(this, currentRun);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @SuppressLint("MissingPermission")
    public final void updateLocationUpdates() {
        var shouldUpdate = currentRun != null && !"PAUSED".equals(currentRun.state)
                && !"FINISHED".equals(currentRun.state);
        if (locationUpdatesActive && !shouldUpdate) {
            locationManager.removeUpdates(this);
            locationUpdatesActive = false;
        }
        if (!locationUpdatesActive && shouldUpdate) {
            try {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 2_000L, 0.0F, this, Looper.getMainLooper());
                locationUpdatesActive = true;
                signalLost = false;
            } catch (SecurityException | IllegalArgumentException e) {
                signalLost = true;
            }
        }
    }

    /**
     * The title follows the run state, the text shows distance and active time, and a tap opens
     * RunningActivity. The pause action appears only while the run is not paused.
     */
    public final Notification buildNotification() {
        var intent = PendingIntent.getActivity(this, 0, new Intent(this, RunningActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        var run = currentRun;
        var status = run == null ? R.string.run_waiting
                : "PAUSED".equals(run.state) ? R.string.run_paused
                        : "WAITING".equals(run.state) ? R.string.run_waiting : R.string.run_recording;
        String line;
        if (run == null) {
            line = "";
        } else {
            double distance;
            synchronized (run) {
                distance = run.distanceTracker.totalDistance;
            }
            line = String.format(Locale.getDefault(), "%.2f %s · %s",
                    distance / 1000.0, getString(R.string.km),
                    AppUtils.formatDuration(run.activeMillisAt(SystemClock.elapsedRealtime()) / 1000));
        }
        var builder = new NotificationCompat.Builder(this, "running");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(getString(status));
        builder.setContentText(line);
        builder.setContentIntent(intent);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        if (run != null && !"PAUSED".equals(run.state)) {
            // Request code 1 keeps this service intent distinct from the content intent's 0.
            builder.addAction(new NotificationCompat.Action(0, getString(R.string.run_pause), PendingIntent.getService(this, 1,
                    new Intent(this, RunningService.class).putExtra("runAction", "PAUSE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
        }
        return builder.build();
    }

    @Override
    public final void onLocationChanged(Location location) {
        var run = currentRun;
        // A vanished run or a changed account stops the service.
        if (run == null || !run.owner.equals(NourishApi.getInstance(this).getHashedToken())) {
            stopSelf();
            return;
        }
        var now = SystemClock.elapsedRealtime();
        // Fixes older than 10000 ms, with elapsed nanoseconds converted to milliseconds, or
        // without an accuracy value are skipped.
        if (now - location.getElapsedRealtimeNanos() / 1_000_000 > 10_000
                || !location.hasAccuracy())
            return;
        var latitude = location.getLatitude();
        var longitude = location.getLongitude();
        double accuracy = location.getAccuracy();
        var wallClock = System.currentTimeMillis();
        var accepted = false;
        synchronized (run) {
            var tracking = "WAITING".equals(run.state) || "RUNNING".equals(run.state);
            // Inaccurate or malformed fixes are ignored, as is anything past the point cap
            var usable = !(accuracy < 0.0 || accuracy > 35.0 || !Double.isFinite(accuracy)
                    || !Double.isFinite(latitude) || !Double.isFinite(longitude)
                    || Math.abs(latitude) > 90.0 || Math.abs(longitude) > 180.0
                    || run.points.length() >= 20_000);
            if (tracking && usable) {
                // The offset is wall-clock time since start and must exceed the previous point's,
                // e.g. after an offset of 12000 another fix at 12000 is dropped.
                var offset = wallClock - run.startedAt;
                // Points must move forward in time
                if (offset >= 0 && (run.points.length() == 0 || offset > run.points
                        .optJSONObject(run.points.length() - 1).optLong("offsetMillis"))) {
                    // The first accepted fix after start or resume turns WAITING into RUNNING and
                    // starts the active clock.
                    if ("WAITING".equals(run.state)) {
                        run.state = "RUNNING";
                        run.resumedAt = now;
                    }
                    try {
                        var point = new JSONObject().put("latitude", latitude)
                                .put("longitude", longitude).put("accuracy", accuracy).put("offsetMillis", offset)
                                .put("segment", run.segment);
                        run.points.put(point);
                        run.distanceTracker.addPoint(RunSession.parsePoint(point));
                        accepted = true;
                    } catch (JSONException e) {
                        // The fix is dropped
                    }
                }
            }
        }
        // Only accepted fixes refresh lastFixMillis, so rejected fixes still let the activity
        // report signal loss after 15000 ms.
        if (accepted) {
            lastFixMillis = now;
            signalLost = false;
        }
        // At most one scheduled save per 5000 ms of elapsed time, whether or not this fix was
        // accepted.
        if (now - lastSaveMillis >= 5_000) {
            DraftStore.scheduleSave(this, run);
            lastSaveMillis = now;
        }
        // At 20,000 points or 43,000,000 ms since start, the run is paused, GPS dropped and the
        // draft saved; the service stays in the foreground.
        if (run.points.length() >= 20_000
                || System.currentTimeMillis() - run.startedAt >= 43_000_000L) {
            run.pause(System.currentTimeMillis(), now);
            updateLocationUpdates();
            DraftStore.saveDraft(this, run);
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
        signalLost = false;
    }

    @Override
    public final void onProviderDisabled(String provider) {
        signalLost = true;
    }

    @Override
    public final void onDestroy() {
        // An unfinished run is paused and saved so it can be resumed later, and the ongoing
        // notification is removed.
        handler.removeCallbacks(tickTask);
        if (locationManager != null)
            locationManager.removeUpdates(this);
        var run = currentRun;
        if (run != null && !"FINISHED".equals(run.state)) {
            run.pause(System.currentTimeMillis(), SystemClock.elapsedRealtime());
            DraftStore.saveDraft(this, run);
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

}
