// Stands for the device's Health Connect service, minimal part for reading records (the training
// tab's heart rate of finished workouts): the records a watch app would have written are kept here
// and readRecords serves those of the asked type that overlap the asked time range. Used as a
// Robolectric shadow of android.health.connect.HealthConnectManager, with a "healthconnect" binder
// published so that getSystemService builds the manager. The fuller Health Connect stand-in of the
// health area replaces this file.
package stubs.health;

import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.InstantRecord;
import android.health.connect.datatypes.IntervalRecord;
import android.health.connect.datatypes.Record;
import android.os.OutcomeReceiver;

import java.lang.reflect.Proxy;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

@Implements(value = HealthConnectManager.class, minSdk = 34, isInAndroidSdk = false)
public class HealthConnectReadsMinimal {
    /** The records on the device. */
    public static final List<Record> RECORDS = new ArrayList<>();

    /** Publishes the service so that Context.getSystemService(HealthConnectManager.class) answers. */
    public static void install() {
        RECORDS.clear();
        IHealthConnectService service = (IHealthConnectService) Proxy.newProxyInstance(
                IHealthConnectService.class.getClassLoader(), new Class<?>[]{IHealthConnectService.class},
                (proxy, method, args) -> {
                    // Calls this part doesn't serve (other areas' writes and aggregates) get no answer.
                    Class<?> t = method.getReturnType();
                    if (t == android.os.IBinder.class) return new android.os.Binder();
                    return t == boolean.class ? false : t == int.class ? 0 : t == long.class ? 0L : null;
                });
        ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService.class, service);
    }

    @Implementation
    protected <T extends Record> void readRecords(ReadRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException> callback) {
        TimeInstantRangeFilter range = (TimeInstantRangeFilter) ((ReadRecordsRequestUsingFilters<T>) request).getTimeRangeFilter();
        List<T> out = new ArrayList<>();
        for (Record r : RECORDS) {
            if (!request.getRecordType().isInstance(r)) continue;
            Instant start = r instanceof IntervalRecord ? ((IntervalRecord) r).getStartTime() : ((InstantRecord) r).getTime();
            Instant end = r instanceof IntervalRecord ? ((IntervalRecord) r).getEndTime() : start;
            if (end.isBefore(range.getStartTime()) || start.isAfter(range.getEndTime())) continue;
            out.add(request.getRecordType().cast(r));
        }
        executor.execute(() -> callback.onResult(new ReadRecordsResponse<>(out, -1)));
    }

    /** Aggregates are not part of this minimal part: they are refused as an unsupported operation. */
    @Implementation
    protected <T> void aggregate(android.health.connect.AggregateRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<android.health.connect.AggregateRecordsResponse<T>, HealthConnectException> callback) {
        executor.execute(() -> callback.onError(new HealthConnectException(HealthConnectException.ERROR_UNSUPPORTED_OPERATION,
                "aggregates are not served by this stand-in")));
    }
}
