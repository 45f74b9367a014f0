/*
 * Static starters for Health Connect request and filter builders. Callers add aggregation types,
 * origins or ranges and call build themselves.
 */
package app.health;

import android.health.connect.AggregateRecordsRequest;
import android.health.connect.LocalTimeRangeFilter;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.TimeRangeFilter;

public abstract class HealthRequests {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AggregateRecordsRequest.Builder timeRangeAggregateRequest(
        TimeRangeFilter range
    ) {
        return new AggregateRecordsRequest.Builder(range);
    }

    /**
     * Takes a local-time range. When this request is grouped by a Period of days, the buckets
     * carry local date-times, which AggregateCallback turns into calendar days.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AggregateRecordsRequest.Builder localTimeAggregateRequest(
        LocalTimeRangeFilter range
    ) {
        return new AggregateRecordsRequest.Builder(range);
    }

    /**
     * The record type is a raw Class, so the compiler does not check it against what the caller
     * later reads.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ReadRecordsRequestUsingFilters.Builder readRecordsRequest(
        Class recordType
    ) {
        return new ReadRecordsRequestUsingFilters.Builder(recordType);
    }

    /**
     * Returns a new builder on each call, and the caller sets the start and end.
     */
    public static TimeInstantRangeFilter.Builder instantRangeFilterBuilder() {
        return new TimeInstantRangeFilter.Builder();
    }

    public static void warmUp() {
        // Intentionally empty.
    }
}
