/*
 * Receives the weight records read for the sync range and turns them into a date-to-kilogram map,
 * using the given zone to pick each record's date. If the body fat read permission is granted, it
 * reads body fat records over the same range and leaves merging to a BodyFatCallback. Otherwise it
 * merges the weights at once with an empty body fat map. A failed weight read counts down the
 * shared pending counter and uploads the batch if that was the last outstanding work.
 */
package app.health;

import android.content.Context;
import android.health.connect.HealthConnectManager;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.datatypes.BodyFatRecord;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.Mass;
import android.os.OutcomeReceiver;

import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.core.content.ContextCompat;

public final class WeightCallback implements OutcomeReceiver {
    public final HealthSyncManager repository;
    public final ZoneId zone;
    public final TimeInstantRangeFilter filter;
    public final Map dailyValues;
    public final AtomicInteger pending;
    public final HealthConnectManager manager;

    public WeightCallback(
        HealthSyncManager ref,
        ZoneId zone,
        HealthConnectManager manager,
        TimeInstantRangeFilter filter,
        AtomicInteger pending,
        TreeMap payloads
    ) {
        this.repository = ref;
        this.zone = zone;
        this.manager = manager;
        this.filter = filter;
        this.pending = pending;
        this.dailyValues = payloads;
    }

    @Override
    public void onError(Throwable error) {
        HealthErrors.ignoreError(error);
        if (pending.decrementAndGet() == 0) {
            repository.uploadDailyBatch(dailyValues);
        }
    }

    @Override
    public void onResult(Object result) {
        ReadRecordsResponse response = (ReadRecordsResponse) result;
        TreeMap weight = new TreeMap();
        for (WeightRecord record : (List<WeightRecord>) response.getRecords()) {
            Mass mass = record.getWeight();
            if (mass == null) continue;
            // Grams divided by 1000 give kilograms, so 72500 g becomes 72.5. A later record on the
            // same date replaces an earlier one.
            weight.put(record.getTime().atZone(zone).toLocalDate(), mass.getInGrams() / 1000d);
        }

        Context context = repository.context;
        // Body fat is only read when its permission is granted.
        if (ContextCompat.checkSelfPermission(context, "android.permission.health.READ_BODY_FAT") != 0) {
            repository.mergeEntries(weight, Collections.emptyMap(), pending, dailyValues);
        } else {
            HealthRequests.warmUp();
            // Uses the same time range filter so both reads cover the same days, and passes the
            // weights so they can be merged once body fat arrives.
            manager.readRecords(
                HealthRequests.readRecordsRequest(BodyFatRecord.class).setTimeRangeFilter(filter).build(),
                context.getMainExecutor(),
                new BodyFatCallback(repository, zone, weight, pending, dailyValues)
            );
        }
    }
}
