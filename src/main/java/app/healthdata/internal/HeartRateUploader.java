/*
 * Sends a workout's heart-rate samples, with optional active calories, to the server, and reads
 * heart-rate records from Health Connect for a time window. The read path checks platform level
 * and permission, rejects missing, empty, reversed or over-long windows, then hands the Health
 * Connect result to a HeartRateResultReceiver built from the same manager, executor, filter,
 * session id and callback.
 */
package app.healthdata.internal;

import android.content.Context;
import android.health.connect.HealthConnectManager;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.datatypes.HeartRateRecord;
import android.os.Build;

import java.time.Instant;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

import api.NourishApi;
import app.dispatch2.DispatchCallback;
import app.health.HealthRequests;
import app.health.HeartRateResultReceiver;
import app.progress.MetricBitSet;
import androidx.core.content.ContextCompat;

public abstract class HeartRateUploader {
    public static void postHeartRates(Context ctx, long sessionId, JSONArray samples, Double activeCalories, DispatchCallback cb) {
        // Any exception while building the body or issuing the request is caught and ignored, so
        // this method reports nothing back on failure.
        try {
            JSONObject body = new JSONObject().put("samples", samples);
            if (activeCalories != null) {
                // Rounds to one decimal place: 123.46 scales to 1234.6, Math.round gives 1235, and
                // dividing by 10.0 yields 123.5.
                body.put("activeCalories", Math.round(activeCalories.doubleValue() * 10.0) / 10.0);
            }
            // PUT to the session's heart-rate path, so session 42 goes to
            // /api/training/workouts/42/heart-rate; the response is handled by a MetricBitSet
            // built with the callback and session id.
            NourishApi.getInstance(ctx).putRequest("/api/training/workouts/" + sessionId + "/heart-rate", body, new MetricBitSet(cb, sessionId, 1));
        } catch (Exception unused) {
        }
    }

    public static void readHeartRateSamples(Context ctx, long sessionId, Instant start, Instant end, DispatchCallback cb) {
        // When the platform or permission check fails or either bound is null, nothing is read and
        // the callback is not called.
        if (isHeartRateReadable(ctx) && start != null && end != null) {
            Executor mainExecutor = ctx.getMainExecutor();
            // An end equal to or before start is an empty or reversed window and is skipped.
            if (!end.isAfter(start)) {
                return;
            }
            // Windows longer than eight hours are not read.
            if (end.isAfter(start.plusSeconds(28800L))) {
                return;
            }
            // getSystemService may return null, in which case nothing is read.
            HealthConnectManager healthConnectManager = (HealthConnectManager) ctx.getSystemService(HealthConnectManager.class);
            if (healthConnectManager == null) {
                return;
            }
            TimeInstantRangeFilter timeFilter = HealthRequests.instantRangeFilterBuilder().setStartTime(start).setEndTime(end).build();
            HealthRequests.warmUp();
            // Results arrive on the main executor fetched above; the receiver gets the same
            // manager, executor and filter plus the session id and callback.
            healthConnectManager.readRecords(HealthRequests.readRecordsRequest(HeartRateRecord.class).setTimeRangeFilter(timeFilter).build(), mainExecutor, new HeartRateResultReceiver(healthConnectManager, mainExecutor, ctx, timeFilter, sessionId, cb));
        }
    }

    public static boolean isHeartRateReadable(Context ctx) {
        // Requires API level 34 or higher and a granted READ_HEART_RATE permission;
        // checkSelfPermission returns 0, PERMISSION_GRANTED, when it is granted.
        return Build.VERSION.SDK_INT >= 34 && ContextCompat.checkSelfPermission(ctx, "android.permission.health.READ_HEART_RATE") == 0;
    }
}
