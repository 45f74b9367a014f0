/*
 * Requests Health Connect read permissions, then starts one asynchronous read for each granted
 * metric over the last 30 local days. These are plain aggregates, a resting-heart-rate aggregate
 * grouped by day, and raw weight records, and each result goes into a date-sorted map of
 * DailyMetrics. Every read adds to a shared pending counter before it is issued. Reaching zero on
 * that counter triggers uploadDailyBatch, which posts the non-empty days as one JSON array. The
 * running flag allows one sync at a time: requestPermissions sets it, and finish clears it and
 * reports the outcome to onComplete and/or syncState.
 */
package app.health;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.health.connect.AggregateRecordsRequest;
import android.health.connect.HealthConnectManager;
import android.health.connect.HealthPermissions;
import android.health.connect.LocalTimeRangeFilter;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.datatypes.ActiveCaloriesBurnedRecord;
import android.health.connect.datatypes.AggregationType;
import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.ExerciseSessionRecord;
import android.health.connect.datatypes.FloorsClimbedRecord;
import android.health.connect.datatypes.RestingHeartRateRecord;
import android.health.connect.datatypes.SleepSessionRecord;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;
import android.health.connect.datatypes.WeightRecord;
import android.os.Build;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrino.nourish.R;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.AuthStore;
import api.NourishApi;
import app.background.CompletionRunnable;
import app.dispatch.RequestCallback;
import app.dispatch2.DispatchCallback;
import callbacks.CompletionCallback;
import metrics.MetricComparator;

/**
 * Reads aggregated health data from Health Connect and uploads daily summaries to Nourish.
 * Requests missing permissions, then reads aggregated daily metrics for the last 30 days
 * and batch-uploads them.
 */
public final class HealthSyncManager {

    /**
     * These permissions are requested in this order when missing. readAggregates checks the same
     * list again and starts a read only for each permission that is granted.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
        HealthPermissions.READ_STEPS,
        HealthPermissions.READ_WEIGHT,
        HealthPermissions.READ_ACTIVE_CALORIES_BURNED,
        HealthPermissions.READ_TOTAL_CALORIES_BURNED,
        HealthPermissions.READ_DISTANCE,
        HealthPermissions.READ_FLOORS_CLIMBED,
        HealthPermissions.READ_RESTING_HEART_RATE,
        HealthPermissions.READ_SLEEP,
        HealthPermissions.READ_EXERCISE,
        HealthPermissions.READ_BODY_FAT,
        HealthPermissions.READ_HEART_RATE,
    };

    public final Context context;
    public final Fragment fragment;
    public final ActivityResultLauncher permissionLauncher;
    public final Runnable onComplete;
    /**
     * Set by requestPermissions with compareAndSet, so a second call during a sync returns at
     * once. Cleared only by finish.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Copied from showUi on each requestPermissions call. When false, showToast does nothing, and
     * below API 34 the sync reports success instead of failure.
     */
    public boolean showToasts;
    /**
     * Only the headless constructor sets this; the fragment constructor leaves it null, so finish
     * skips it.
     */
    public final java.util.function.Consumer<Boolean> syncState;

    /**
     * Keeps the application context for system services and toasts. AndroidX requires
     * registerForActivityResult during fragment initialization, before the fragment is created, so
     * this constructor must run that early or registration throws.
     */
    public HealthSyncManager(Fragment fragment, Runnable onComplete) {
        this.context = fragment.requireContext().getApplicationContext();
        this.fragment = fragment;
        this.onComplete = onComplete;
        this.syncState = null;
        ActivityResultContracts.RequestMultiplePermissions contract = new ActivityResultContracts.RequestMultiplePermissions();
        this.permissionLauncher = fragment.registerForActivityResult(contract, new DispatchCallback(this, 4));
    }

    /** Headless mode without a permission launcher; reports the result through the given latch holder. */
    public HealthSyncManager(Context context, java.util.function.Consumer<Boolean> syncState) {
        // permissionLauncher stays null in this mode, so requestPermissions never shows a prompt
        // and goes straight to finish or readAggregates.
        this.context = context.getApplicationContext();
        this.fragment = null;
        this.onComplete = null;
        this.syncState = syncState;
        this.permissionLauncher = null;
    }

    /**
     * compareAndSet makes only the first finish after requestPermissions take effect, and any
     * later call returns silently. It also means that if readAggregates runs while running is
     * false, nothing is reported. onComplete runs only on success, but syncState receives both
     * outcomes.
     */
    public final void finish(boolean success) {
        if (!running.compareAndSet(true, false)) return;
        if (success && onComplete != null) onComplete.run();
        if (syncState != null) syncState.accept(success);
    }

    public final void readAggregates() {
        // A null manager means the Health Connect service is not available from this context, and
        // the sync ends as a failure.
        HealthConnectManager manager = context.getSystemService(HealthConnectManager.class);
        if (manager == null) {
            showToast(context.getString(R.string.health_unavailable));
            finish(false);
            return;
        }

        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        // Going back 29 days and including today gives 30 calendar days; if today is the 30th of a
        // month, start is the 1st.
        LocalDate start = today.minusDays(29);

        // The range runs from local midnight at start to LocalTime.MAX on today, so every local
        // instant of the last day is included.
        LocalTimeRangeFilter filter = HealthErrors.localTimeFilterBuilder()
            .setStartTime(start.atStartOfDay())
            .setEndTime(LocalDateTime.of(today, java.time.LocalTime.MAX))
            .build();

        // TreeMap keeps the days in ascending date order, so uploadDailyBatch sends them oldest
        // first.
        TreeMap<LocalDate, DailyMetrics> daily = new TreeMap<>();
        Set<String> grantedSet = grantedPermissions();
        // Counts outstanding asynchronous reads. It starts at one while reads are being issued;
        // each read increments it before its request is issued, and the upload runs when it drops
        // back to zero.
        AtomicInteger pending = new AtomicInteger(1);

        // Each aggregateInto call increments pending before issuing its request, so a read that
        // finishes quickly cannot bring the counter to zero while other reads are still being
        // started.
        if (grantedSet.contains(HealthPermissions.READ_STEPS)) {
            aggregateInto(manager, filter, StepsRecord.STEPS_COUNT_TOTAL, pending,
                new CompletionCallback(14),
                daily, new MetricComparator(4));
        }
        if (grantedSet.contains(HealthPermissions.READ_ACTIVE_CALORIES_BURNED)) {
            aggregateInto(manager, filter, ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL, pending,
                new MetricSetter(0),
                daily, new UnitComparator(0));
        }
        if (grantedSet.contains(HealthPermissions.READ_TOTAL_CALORIES_BURNED)) {
            aggregateInto(manager, filter, TotalCaloriesBurnedRecord.ENERGY_TOTAL, pending,
                new MetricSetter(2),
                daily, new UnitComparator(1));
        }
        if (grantedSet.contains(HealthPermissions.READ_DISTANCE)) {
            aggregateInto(manager, filter, DistanceRecord.DISTANCE_TOTAL, pending,
                new MetricSetter(1),
                daily, new UnitComparator(2));
        }
        if (grantedSet.contains(HealthPermissions.READ_FLOORS_CLIMBED)) {
            aggregateInto(manager, filter, FloorsClimbedRecord.FLOORS_CLIMBED_TOTAL, pending,
                new CompletionCallback(10),
                daily, new MetricComparator(1));
        }
        // Resting heart rate uses aggregateGroupByPeriod with one-day periods, giving one result
        // per local day. This path skips aggregateInto, so it increments pending itself before
        // issuing the request.
        if (grantedSet.contains(HealthPermissions.READ_RESTING_HEART_RATE)) {
            AggregationType<Long> restingHrAgg = RestingHeartRateRecord.BPM_AVG;
            CompletionCallback restingHrSink = new CompletionCallback(11);
            pending.incrementAndGet();
            AggregateRecordsRequest<Long> restingReq =
                HealthRequests.localTimeAggregateRequest(filter)
                    .addAggregationType(restingHrAgg)
                    .build();
            Period restingPeriod = Period.ofDays(1);
            manager.aggregateGroupByPeriod(restingReq, restingPeriod, context.getMainExecutor(),
                new BodyFatCallback(this, restingHrAgg, restingHrSink, daily, pending));
        }
        if (grantedSet.contains(HealthPermissions.READ_SLEEP)) {
            aggregateInto(manager, filter, SleepSessionRecord.SLEEP_DURATION_TOTAL, pending,
                new CompletionCallback(12),
                daily, new MetricComparator(2));
        }
        if (grantedSet.contains(HealthPermissions.READ_EXERCISE)) {
            aggregateInto(manager, filter, ExerciseSessionRecord.EXERCISE_DURATION_TOTAL, pending,
                new CompletionCallback(13),
                daily, new MetricComparator(3));
        }
        // Weight is read as raw records over instants rather than local times. wStart is midnight
        // at the start of the first day in the zone and wEnd is midnight after today, so the range
        // covers the same 30 days.
        if (grantedSet.contains(HealthPermissions.READ_WEIGHT)) {
            pending.incrementAndGet();
            java.time.Instant wStart = start.atStartOfDay(zone).toInstant();
            java.time.Instant wEnd = today.plusDays(1).atStartOfDay(zone).toInstant();
            TimeInstantRangeFilter weightFilter = HealthRequests.instantRangeFilterBuilder()
                .setStartTime(wStart).setEndTime(wEnd).build();
            HealthRequests.warmUp();
            ReadRecordsRequest<WeightRecord> weightReq = HealthRequests.readRecordsRequest(WeightRecord.class)
                .setTimeRangeFilter(weightFilter).build();
            manager.readRecords(weightReq, context.getMainExecutor(),
                new WeightCallback(
                    this, zone, manager, weightFilter, pending, daily));
        }

        // The hold taken while issuing reads is released here. If no read was started, or all have
        // already completed, the upload runs here. An empty map then ends in the nothing-to-sync
        // path with finish(true).
        if (pending.decrementAndGet() == 0) {
            uploadDailyBatch(daily);
        }
    }

    /**
     * Returns only those REQUIRED_PERMISSIONS entries that checkSelfPermission reports as granted.
     * The set is empty when none are granted and never holds anything outside that list.
     */
    public final HashSet grantedPermissions() {
        HashSet set = new HashSet();
        for (String p : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED) {
                set.add(p);
            }
        }
        return set;
    }

    /**
     * Main entry point for a sync. A call made while a sync is already running does nothing.
     */
    public final void requestPermissions(boolean showUi) {
        if (!running.compareAndSet(false, true)) return;
        showToasts = showUi;

        // The android.health.connect framework API exists only from API 34. On older devices the
        // only action is to try to open Health Connect settings, and only when UI was asked for.
        if (Build.VERSION.SDK_INT < 34) {
            if (showUi) {
                try {
                    if (fragment != null) fragment.startActivity(
                        new Intent("androidx.health.ACTION_HEALTH_CONNECT_SETTINGS"));
                } catch (Exception e) {
                    showToast(context.getString(R.string.health_android_version));
                }
            }
            // The result is success when the call was silent and failure when UI was requested;
            // with showUi true, finish(false) runs even after settings open successfully.
            finish(!showToasts);
            return;
        }

        // Pre-check which permissions are already granted to avoid re-prompting
        Set<String> granted = grantedPermissions();

        // Only launch permission UI when user explicitly requested it
        List<String> toRequest = new ArrayList<>();
        for (String p : REQUIRED_PERMISSIONS) {
            if (!granted.contains(p)) toRequest.add(p);
        }
        String[] missing = toRequest.toArray(new String[0]);

        // The prompt is shown only when UI was requested, a launcher exists (fragment
        // constructor), and something is missing; running then stays true until the launcher's
        // result is handled. Otherwise, if nothing is granted the sync ends as a success without
        // reading, and if some permissions are granted it reads with those.
        if (showToasts && permissionLauncher != null && missing.length > 0) {
            permissionLauncher.launch(missing);
        } else if (granted.isEmpty()) {
            finish(true);
        } else {
            readAggregates();
        }
    }

    /**
     * Long toast, shown only when the current sync was started with showUi.
     */
    public final void showToast(String msg) {
        if (showToasts) Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Skips any day whose eight listed metric fields are all null. Each remaining day becomes one
     * JSON object, and the whole batch goes out in a single request.
     */
    public final void uploadDailyBatch(Map<LocalDate, DailyMetrics> daily) {
        JSONArray arr = new JSONArray();
        for (Map.Entry<LocalDate, DailyMetrics> e : daily.entrySet()) {
            DailyMetrics m = e.getValue();
            if (m.steps == null && m.exerciseMinutes == null && m.floorsClimbed == null
                && m.restingHeartRate == null && m.sleepMinutes == null
                && m.activeEnergy == null && m.totalEnergy == null && m.distance == null)
                continue;
            try {
                // externalId is built only from the ISO date, so syncing the same day again
                // produces the same id.
                JSONObject o = new JSONObject()
                    .put("date", e.getKey().toString())
                    .put("source", "HEALTH_CONNECT")
                    .put("externalId", "health-connect:" + e.getKey());
                putRoundedNumber(o, "steps", m.steps);
                putRoundedNumber(o, "activeCalories", m.activeEnergy);
                putRoundedNumber(o, "totalCalories", m.totalEnergy);
                putRoundedNumber(o, "distanceMeters", m.distance);
                putRoundedNumber(o, "exerciseMinutes", m.exerciseMinutes);
                putRoundedNumber(o, "floorsClimbed", m.floorsClimbed);
                putRoundedNumber(o, "restingHeartRate", m.restingHeartRate);
                putRoundedNumber(o, "sleepMinutes", m.sleepMinutes);
                // If building an entry throws, that day is dropped and the loop goes on.
                arr.put(o);
            } catch (Exception ignored) {
            }
        }

        // When no day has data, no request is made and the sync still counts as successful.
        if (arr.length() == 0) {
            showToast(context.getString(R.string.health_nothing_to_sync));
            finish(true);
            return;
        }

        // The request runs on the API executor, with the token read at this moment and the entry
        // count handed to the result callback.
        final int entryCount = arr.length();
        NourishApi api = NourishApi.getInstance(context);
        RequestCallback callback = new RequestCallback(this, entryCount, 4);
        String token = ((AuthStore) api.authStore).getToken();
        ((ExecutorService) api.executor).execute(
            new CompletionRunnable(api, "/api/activity/daily/batch", token, arr, callback, 1));
    }

    /**
     * A null value adds no key at all. A Double is rounded to two decimals, so 1234.5678 becomes
     * round(123456.78)/100 = 1234.57. Any other Number type is stored unchanged.
     */
    public static void putRoundedNumber(JSONObject object, String key, Number value) throws JSONException {
        if (value == null) return;
        if (value instanceof Double) {
            object.put(key, Math.round(((Double) value).doubleValue() * 100.0) / 100.0);
        } else {
            object.put(key, value);
        }
    }

    /**
     * Issues a single aggregate over the whole range and delivers the result on the main executor
     * to AggregateCallback. pending is incremented first, so the callback's later decrement keeps
     * the count balanced.
     */
    public final void aggregateInto(HealthConnectManager manager, LocalTimeRangeFilter filter,
                               AggregationType aggType, AtomicInteger pending,
                               MetricSink sink, TreeMap<LocalDate, DailyMetrics> daily,
                               Comparator dateCmp) {
        pending.incrementAndGet();
        manager.aggregate(
            HealthRequests.timeRangeAggregateRequest(filter).addAggregationType(aggType).build(),
            context.getMainExecutor(),
            new AggregateCallback(this, aggType, manager, filter, pending, sink, daily, dateCmp));
    }

    /** Merges per-record results into the daily map; uploads once the last pending read is done. */
    public final void mergeEntries(Map entries, Map target, AtomicInteger pending, Map daily) {
        // An empty result adds nothing, but this read still releases its slot in pending, and if
        // it was the last one outstanding it starts the upload.
        if (entries.isEmpty()) {
            if (pending.decrementAndGet() == 0) {
                uploadDailyBatch(daily);
            }
            return;
        }
        // remaining starts at the number of entries and is shared with the WeightUploader that
        // handles each entry. On this path pending is not decremented here.
        AtomicInteger remaining = new AtomicInteger(entries.size());
        entries.forEach(new WeightUploader(this, target, remaining, pending, daily));
    }

}
