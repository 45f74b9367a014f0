/*
 * Handles two Health Connect replies for the daily sync. Kind 0 takes a day-grouped aggregate and
 * writes each day's value into the per-day DailyMetrics map through the target's setMetric. It
 * then counts down the shared pending counter and uploads the map when the counter reaches zero.
 * Kind 1 takes the body fat records read after weights, builds a day-to-percentage map, and hands
 * it with the weights to the repository's mergeEntries. On failure, kind 0 still counts down and
 * kind 1 merges the weights with no body fat, so a failed read still reaches the same counting or
 * merging step.
 */
package app.health;

import android.health.connect.AggregateRecordsGroupedByPeriodResponse;
import android.health.connect.HealthConnectException;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.datatypes.AggregationType;
import android.health.connect.datatypes.BodyFatRecord;
import android.os.OutcomeReceiver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import callbacks.CompletionCallback;

public final class BodyFatCallback implements OutcomeReceiver {
    public final HealthSyncManager repository;
    /**
     * Kind 1: the ZoneId used to turn record instants into dates. Kind 0: the AggregationType read
     * from each bucket.
     */
    public final java.lang.Object key;
    /**
     * Kind 1: the day-to-kilogram weights. Kind 0: the per-day DailyMetrics map that is uploaded.
     */
    public final Map dailyValues;
    public final AtomicInteger pending;
    /**
     * Kind 1: the map of day payloads passed to mergeEntries. Kind 0: the object given the
     * setMetric calls.
     */
    public final java.lang.Object target;

    public BodyFatCallback(
        HealthSyncManager ref,
        ZoneId zone,
        TreeMap dailyKg,
        AtomicInteger pending,
        Map payloads
    ) {
        this.kind = 1;
        this.repository = ref;
        this.key = zone;
        this.dailyValues = dailyKg;
        this.pending = pending;
        this.target = payloads;
    }

    /**
     * 0 for the aggregate reply, 1 for the body fat read.
     */
    public final int kind;

    public BodyFatCallback(
        HealthSyncManager ref, AggregationType type, CompletionCallback callback,
        java.util.TreeMap dailyValues, java.util.concurrent.atomic.AtomicInteger pending
    ) {
        this.kind = 0;
        this.repository = ref;
        this.key = type;
        this.target = callback;
        this.dailyValues = dailyValues;
        this.pending = pending;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(Object result) {
        switch (kind) {
            case 0:
                List<AggregateRecordsGroupedByPeriodResponse> responses =
                    (List<AggregateRecordsGroupedByPeriodResponse>) result;
                // Each response covers one day, and that day's DailyMetrics is created on first
                // use.
                for (AggregateRecordsGroupedByPeriodResponse response : responses) {
                    Object value = response.get((AggregationType) key);
                    if (value == null) continue;

                    LocalDate day = response.getStartTime().toLocalDate();
                    ((MetricSink) target).setMetric(
                        (DailyMetrics) dailyValues.computeIfAbsent(day, new EntryFactory(1)),
                        value
                    );
                }
                // Counts this request as done whether or not any day had a value.
                if (pending.decrementAndGet() == 0) repository.uploadDailyBatch(dailyValues);
                break;
            case 1: {
                ReadRecordsResponse response = (ReadRecordsResponse) result;
                Map bodyFat = new HashMap();
                for (BodyFatRecord record : (List<BodyFatRecord>) response.getRecords()) {
                    // Records without a percentage are skipped rather than stored as null.
                    if (record.getPercentage() == null) continue;
                    // The record's instant is placed in the given zone, so a reading near midnight
                    // falls on its local date.
                    LocalDate day = record.getTime().atZone((ZoneId) key).toLocalDate();
                    // When one day has several records, the last one read becomes that day's
                    // value.
                    bodyFat.put(day, record.getPercentage().getValue());
                }
                // Merging is left to the repository, together with the weights and the shared
                // counter.
                repository.mergeEntries(dailyValues, bodyFat, pending, (java.util.Map) target);
                break;
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        switch (kind) {
            case 0: {
                HealthConnectException ex = (HealthConnectException) error;
                complete();
                break;
            }
            case 1: {
                HealthConnectException ex = (HealthConnectException) error;
                complete();
                break;
            }
        }
    }

    public void complete() {
        switch (kind) {
            case 0:
                if (pending.decrementAndGet() == 0) repository.uploadDailyBatch(dailyValues);
                break;
            case 1:
                // An empty body fat map sends the weights through the same merge as a successful
                // read.
                repository.mergeEntries(
                    dailyValues, Collections.<LocalDate, Double>emptyMap(), pending, (java.util.Map) target);
                break;
        }
    }
}
