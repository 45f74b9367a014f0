// Stands for the device's Health Connect service (android.health.connect.HealthConnectManager), which
// Robolectric doesn't publish: an in-memory record store filled through insertRecords, whose
// readRecords, aggregate and aggregateGroupByPeriod filter those records by type, time range and data
// origin and sum, average or bound them as the service does. Use with @Config(shadows = ...) and
// install() it as the app's "healthconnect" system service.
package stubs.health;

import android.app.Application;
import android.content.Context;
import android.health.connect.AggregateRecordsGroupedByPeriodResponse;
import android.health.connect.AggregateRecordsRequest;
import android.health.connect.AggregateRecordsResponse;
import android.health.connect.AggregateResult;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.InsertRecordsResponse;
import android.health.connect.LocalTimeRangeFilter;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.TimeRangeFilter;
import android.health.connect.datatypes.ActiveCaloriesBurnedRecord;
import android.health.connect.datatypes.AggregationType;
import android.health.connect.datatypes.BodyFatRecord;
import android.health.connect.datatypes.DataOrigin;
import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.FloorsClimbedRecord;
import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.InstantRecord;
import android.health.connect.datatypes.IntervalRecord;
import android.health.connect.datatypes.Record;
import android.health.connect.datatypes.RestingHeartRateRecord;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.Energy;
import android.health.connect.datatypes.units.Length;
import android.health.connect.datatypes.units.Mass;
import android.os.OutcomeReceiver;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Keeps inserted records in one static list shared by every manager instance until reset or
 * install clears it. Reads and aggregates filter a copy of that list, and each call answers
 * through the given executor without ever reporting an error.
 */
@Implements(value = HealthConnectManager.class, minSdk = 34, isInAndroidSdk = false)
public class ShadowHealthConnectManager {
    private static final List<Record> RECORDS = new ArrayList<>();

    /** Makes an empty manager the app's "healthconnect" service and grants the app the given permissions. */
    public static HealthConnectManager install(Application app, String... permissions) {
        reset();
        HealthConnectManager manager = ReflectionHelpers.callConstructor(HealthConnectManager.class,
                ReflectionHelpers.ClassParameter.from(Context.class, app),
                ReflectionHelpers.ClassParameter.from(android.health.connect.aidl.IHealthConnectService.class, null));
        Shadows.shadowOf(app).setSystemService(Context.HEALTHCONNECT_SERVICE, manager);
        // Activity contexts fetch the service through the service manager: publish a binder whose
        // calls never arrive, since this shadow answers every manager method the app uses.
        android.health.connect.aidl.IHealthConnectService binder = (android.health.connect.aidl.IHealthConnectService)
                java.lang.reflect.Proxy.newProxyInstance(android.health.connect.aidl.IHealthConnectService.class.getClassLoader(),
                        new Class<?>[]{android.health.connect.aidl.IHealthConnectService.class},
                        (proxy, method, args) -> method.getReturnType() == android.os.IBinder.class ? new android.os.Binder() : null);
        org.robolectric.shadows.ShadowServiceManager.addBinderService("healthconnect",
                android.health.connect.aidl.IHealthConnectService.class, binder);
        Shadows.shadowOf(app).grantPermissions(permissions);
        return manager;
    }

    public static void reset() {
        synchronized (RECORDS) {
            RECORDS.clear();
        }
    }

    /**
     * Ignores the context and the service binder, so no manager built here ever talks to a real
     * Health Connect service.
     */
    @Implementation
    protected void __constructor__(Context context, android.health.connect.aidl.IHealthConnectService service) {
    }

    /**
     * Unlike the platform service, this never checks the app's read or write permissions and never
     * assigns record IDs. The response carries the very records passed in.
     */
    @Implementation
    protected void insertRecords(List<Record> records, Executor executor,
            OutcomeReceiver<InsertRecordsResponse, HealthConnectException> callback) {
        synchronized (RECORDS) {
            RECORDS.addAll(records);
        }
        executor.execute(() -> callback.onResult(new InsertRecordsResponse(records)));
    }

    @Implementation
    protected <T extends Record> void readRecords(ReadRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException> callback) {
        // Only filter-based requests are handled. A request by record IDs fails here with a
        // ClassCastException, while the platform reads those IDs.
        ReadRecordsRequestUsingFilters<T> r = (ReadRecordsRequestUsingFilters<T>) request;
        List<T> out = new ArrayList<>();
        for (Record rec : snapshot()) {
            if (r.getRecordType().isInstance(rec) && inRange(rec, r.getTimeRangeFilter(), null, null)
                    && fromOrigins(rec, r.getDataOrigins())) {
                out.add(r.getRecordType().cast(rec));
            }
        }
        out.sort(Comparator.comparing(ShadowHealthConnectManager::start));
        if (!r.isAscending()) java.util.Collections.reverse(out);
        // The requested page size is ignored: every match comes back in one response, with -1 as
        // the next page token.
        executor.execute(() -> callback.onResult(new ReadRecordsResponse<>(out, -1)));
    }

    @Implementation
    protected <T> void aggregate(AggregateRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<AggregateRecordsResponse<T>, HealthConnectException> callback) {
        Map<Integer, AggregateResult<?>> results = results(request, null, null);
        executor.execute(() -> callback.onResult(new AggregateRecordsResponse<>(results)));
    }

    @Implementation
    protected <T> void aggregateGroupByPeriod(AggregateRecordsRequest<T> request, Period period, Executor executor,
            OutcomeReceiver<List<AggregateRecordsGroupedByPeriodResponse<T>>, HealthConnectException> callback) {
        LocalTimeRangeFilter filter = (LocalTimeRangeFilter) request.getTimeRangeFilter();
        List<AggregateRecordsGroupedByPeriodResponse<T>> out = new ArrayList<>();
        for (LocalDateTime from = filter.getStartTime(); from.isBefore(filter.getEndTime()); from = from.plus(period)) {
            LocalDateTime to = from.plus(period).isAfter(filter.getEndTime()) ? filter.getEndTime() : from.plus(period);
            out.add(new AggregateRecordsGroupedByPeriodResponse<>(from, to, results(request, from, to)));
        }
        executor.execute(() -> callback.onResult(out));
    }

    private static List<Record> snapshot() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }

    /** One result per asked type over the matching records (a null value when none match). */
    private static Map<Integer, AggregateResult<?>> results(AggregateRecordsRequest<?> request, LocalDateTime from, LocalDateTime to) {
        Map<Integer, AggregateResult<?>> results = new HashMap<>();
        for (AggregationType<?> type : request.getAggregationTypes()) {
            List<Double> values = new ArrayList<>();
            Set<String> origins = new LinkedHashSet<>();
            for (Record rec : snapshot()) {
                if (!type.getApplicableRecordTypeIds().contains(rec.getRecordType())
                        || !inRange(rec, request.getTimeRangeFilter(), from, to)
                        || !fromOrigins(rec, request.getDataOriginsFilters())) continue;
                values.addAll(values(rec));
                origins.add(rec.getMetadata().getDataOrigin().getPackageName());
            }
            Object value = values.isEmpty() ? null : typed(type, combine(type.getAggregateOperationType(), values));
            results.put(type.getAggregationTypeIdentifier(),
                    new AggregateResult<>(value).setDataOrigins(new ArrayList<>(origins)));
        }
        return results;
    }

    private static double combine(int operation, List<Double> values) {
        switch (operation) {
            case AggregationType.MAX: return values.stream().mapToDouble(v -> v).max().getAsDouble();
            case AggregationType.MIN: return values.stream().mapToDouble(v -> v).min().getAsDouble();
            case AggregationType.AVG: return values.stream().mapToDouble(v -> v).average().getAsDouble();
            case AggregationType.COUNT: return values.size();
            default: return values.stream().mapToDouble(v -> v).sum();
        }
    }

    private static Object typed(AggregationType<?> type, double v) {
        Class<?> c = type.getAggregateResultClass();
        if (c == Long.class) return Math.round(v);
        if (c == Energy.class) return Energy.fromCalories(v);
        if (c == Length.class) return Length.fromMeters(v);
        if (c == Mass.class) return Mass.fromGrams(v);
        return v;
    }

    /** What a record adds to an aggregate: its amount, duration in ms, or its samples. */
    private static List<Double> values(Record rec) {
        List<Double> v = new ArrayList<>();
        if (rec instanceof StepsRecord) v.add((double) ((StepsRecord) rec).getCount());
        else if (rec instanceof ActiveCaloriesBurnedRecord) v.add(((ActiveCaloriesBurnedRecord) rec).getEnergy().getInCalories());
        else if (rec instanceof TotalCaloriesBurnedRecord) v.add(((TotalCaloriesBurnedRecord) rec).getEnergy().getInCalories());
        else if (rec instanceof DistanceRecord) v.add(((DistanceRecord) rec).getDistance().getInMeters());
        else if (rec instanceof FloorsClimbedRecord) v.add(((FloorsClimbedRecord) rec).getFloors());
        else if (rec instanceof RestingHeartRateRecord) v.add((double) ((RestingHeartRateRecord) rec).getBeatsPerMinute());
        else if (rec instanceof WeightRecord) v.add(((WeightRecord) rec).getWeight().getInGrams());
        else if (rec instanceof BodyFatRecord) v.add(((BodyFatRecord) rec).getPercentage().getValue());
        else if (rec instanceof HeartRateRecord) {
            for (HeartRateRecord.HeartRateSample s : ((HeartRateRecord) rec).getSamples()) v.add((double) s.getBeatsPerMinute());
        } else if (rec instanceof IntervalRecord) {
            // Sleep and exercise sessions: their length.
            v.add((double) (((IntervalRecord) rec).getEndTime().toEpochMilli() - ((IntervalRecord) rec).getStartTime().toEpochMilli()));
        }
        return v;
    }

    private static Instant start(Record rec) {
        return rec instanceof IntervalRecord ? ((IntervalRecord) rec).getStartTime() : ((InstantRecord) rec).getTime();
    }

    private static LocalDateTime localStart(Record rec) {
        return rec instanceof IntervalRecord
                ? LocalDateTime.ofInstant(((IntervalRecord) rec).getStartTime(), ((IntervalRecord) rec).getStartZoneOffset())
                : LocalDateTime.ofInstant(((InstantRecord) rec).getTime(), ((InstantRecord) rec).getZoneOffset());
    }

    /** A record counts where it starts: inside the filter and, for a period bucket, inside [from, to). */
    private static boolean inRange(Record rec, TimeRangeFilter filter, LocalDateTime from, LocalDateTime to) {
        LocalDateTime local = localStart(rec);
        if (from != null && (local.isBefore(from) || !local.isBefore(to))) return false;
        if (filter instanceof LocalTimeRangeFilter) {
            LocalTimeRangeFilter f = (LocalTimeRangeFilter) filter;
            return (f.getStartTime() == null || !local.isBefore(f.getStartTime()))
                    && (f.getEndTime() == null || local.isBefore(f.getEndTime()));
        }
        if (filter instanceof TimeInstantRangeFilter) {
            TimeInstantRangeFilter f = (TimeInstantRangeFilter) filter;
            Instant at = start(rec);
            return (f.getStartTime() == null || !at.isBefore(f.getStartTime()))
                    && (f.getEndTime() == null || at.isBefore(f.getEndTime()));
        }
        return true;
    }

    private static boolean fromOrigins(Record rec, Set<DataOrigin> origins) {
        if (origins == null || origins.isEmpty()) return true;
        for (DataOrigin o : origins) {
            if (o.getPackageName().equals(rec.getMetadata().getDataOrigin().getPackageName())) return true;
        }
        return false;
    }
}
