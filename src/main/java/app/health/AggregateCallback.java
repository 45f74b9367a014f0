/*
 * Collects one aggregation type per calendar day from Health Connect, keeping the largest value
 * that any single data origin reports for each day. A kind 0 instance receives a plain aggregate
 * over the whole range, lists the origins that contributed, and fires one day-grouped aggregate
 * per origin, each answered by a kind 1 instance. The kind 1 instances of one round share a
 * winners map and a counter. The last of them to finish writes the winners into the shared per-day
 * metrics map through the sink, then counts down the outer pending counter. Whoever brings that
 * outer counter to zero calls uploadDailyBatch.
 */
package app.health;

import android.health.connect.AggregateRecordsGroupedByPeriodResponse;
import android.health.connect.AggregateRecordsResponse;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.LocalTimeRangeFilter;
import android.health.connect.datatypes.AggregationType;
import android.health.connect.datatypes.DataOrigin;
import android.os.OutcomeReceiver;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AggregateCallback implements OutcomeReceiver {
    public final HealthSyncManager repository;
    public final AggregationType type;
    public final MetricSink sink;
    /**
     * Kind 0: the outer counter of types still outstanding. Kind 1: the origins of this type still
     * outstanding.
     */
    public final AtomicInteger pending;
    public final Comparator comparator;
    /**
     * Kind 0: the shared per-day metrics map to upload. Kind 1: the winners map, keyed by
     * LocalDate, shared by all origins of one type.
     */
    public final Map dailyValues;
    /**
     * Kind 0: the HealthConnectManager used for the per-origin requests. Kind 1: the outer per-day
     * metrics map that finishOne fills.
     */
    public final java.lang.Object source;
    /**
     * Kind 0: the local-time range for the per-origin requests. Kind 1: the outer pending counter,
     * counted down once when every origin is done.
     */
    public final java.lang.Object filter;

    // Kind 0: looks up the data origins of one aggregation type, then aggregates each origin per day.
    public AggregateCallback(
        HealthSyncManager ref, AggregationType type, HealthConnectManager source, LocalTimeRangeFilter filter,
        AtomicInteger pending, MetricSink metric, TreeMap dest, Comparator comparator
    ) {
        this.kind = 0;
        this.repository = ref;
        this.type = type;
        this.source = source;
        this.filter = filter;
        this.pending = pending;
        this.sink = metric;
        this.dailyValues = dest;
        this.comparator = comparator;
    }

    @Override
    public void onError(Throwable error) {
        HealthConnectException exception = (HealthConnectException) error;
        switch (kind) {
            case 0:
                // A failed range aggregate counts as a finished type, so the batch is still
                // uploaded once the other types end.
                if (pending.decrementAndGet() == 0) {
                    repository.uploadDailyBatch(dailyValues);
                }
                break;
            case 1:
                // A failed origin counts as done, so the winners from the remaining origins are
                // still written.
                finishOne();
                break;
        }
    }

    /**
     * Selects the branch in onResult, onError and finishOne: 0 for the range-wide step, 1 for one
     * origin's per-day step.
     */
    public final int kind;

    // Kind 1: keeps the largest value per day across the data origins.
    public AggregateCallback(
        HealthSyncManager ref, AggregationType type, java.util.TreeMap dailyValues,
        java.util.Comparator comparator, java.util.concurrent.atomic.AtomicInteger pending,
        MetricSink sink, java.util.Map dayValues,
        java.util.concurrent.atomic.AtomicInteger countersPending
    ) {
        this.kind = 1;
        this.repository = ref;
        this.type = type;
        this.dailyValues = dailyValues;
        this.comparator = comparator;
        this.pending = pending;
        this.sink = sink;
        this.source = dayValues;
        this.filter = countersPending;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(Object result) {
        switch (kind) {
            case 0: {
                AggregateRecordsResponse response = (AggregateRecordsResponse) result;
                ArrayList<DataOrigin> origins = new ArrayList<>(response.getDataOrigins(type));
                // No origin has data for this type, so no per-day request is made and the type
                // counts as finished at once.
                if (origins.isEmpty()) {
                    if (pending.decrementAndGet() == 0) repository.uploadDailyBatch(dailyValues);
                    return;
                }
                TreeMap<LocalDate, Object> winners = new TreeMap<>();
                // Starts at the number of origins, and each origin's callback counts it down, so
                // only the last one merges.
                AtomicInteger groupsPending = new AtomicInteger(origins.size());
                // Each request filters to one origin and groups by one-day periods, so results
                // come per origin per day rather than summed across origins.
                for (DataOrigin origin : origins) {
                    ((HealthConnectManager) source).aggregateGroupByPeriod(
                        HealthRequests.localTimeAggregateRequest((LocalTimeRangeFilter) filter)
                            .addAggregationType(type)
                            .addDataOriginsFilter(origin)
                            .build(),
                        Period.ofDays(1),
                        repository.context.getMainExecutor(),
                        new AggregateCallback(
                            repository, type, winners, comparator, groupsPending,
                            sink, dailyValues, pending
                        )
                    );
                }
                break;
            }
            case 1: {
                List<AggregateRecordsGroupedByPeriodResponse> responses =
                    (List<AggregateRecordsGroupedByPeriodResponse>) result;
                for (AggregateRecordsGroupedByPeriodResponse response : responses) {
                    Object value = response.get(type);
                    // Days with no data from this origin have no value and are skipped.
                    if (value == null) continue;

                    // Buckets carry local date-times, so the start's date is the calendar day the
                    // value belongs to.
                    LocalDate day = response.getStartTime().toLocalDate();
                    Object previous = dailyValues.get(day);
                    // A day's first value is kept, and a later one replaces it only if strictly
                    // larger. For example, origins reporting 1.2 km and 1.5 km for the same day
                    // leave 1.5 km.
                    if (previous == null || comparator.compare(value, previous) > 0) {
                        dailyValues.put(day, value);
                    }
                }
                finishOne();
                break;
            }
        }
    }

    public void finishOne() {
        // Only the call that brings the origin counter to zero goes on; earlier callers return
        // here.
        if (pending.decrementAndGet() > 0) return;
        // Writes each day's winner into the outer map, creating a DailyMetrics for any day not yet
        // present.
        dailyValues.forEach(new DayAccumulator(sink, (java.util.Map) source));
        // This type is now done. For example, with three types outstanding the counter drops to
        // two, and no upload happens yet.
        if (((java.util.concurrent.atomic.AtomicInteger) filter).decrementAndGet() == 0) {
            repository.uploadDailyBatch((java.util.Map) source);
        }
    }
}
