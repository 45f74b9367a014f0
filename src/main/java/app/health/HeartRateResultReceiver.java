/*
 * Turns heart-rate records read from Health Connect into a JSON array of timestamped bpm samples.
 * It then reads active-calories records over the same filter and executor and hands both to
 * CaloriesResultReceiver, which posts them. The two reads are chained: the calorie read starts
 * only from onResult and only when at least one sample was collected. A failed heart-rate read is
 * handed to HealthErrors.ignoreError, and nothing is posted.
 */
package app.health;

import android.content.Context;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.datatypes.ActiveCaloriesBurnedRecord;
import android.health.connect.datatypes.HeartRateRecord;
import android.os.OutcomeReceiver;

import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dispatch2.DispatchCallback;

public final class HeartRateResultReceiver implements OutcomeReceiver<ReadRecordsResponse<HeartRateRecord>, HealthConnectException> {
    public final HealthConnectManager manager;
    public final Executor executor;
    public final Context context;
    public final TimeInstantRangeFilter filter;
    public final long startMillis;
    public final DispatchCallback callback;

    public HeartRateResultReceiver(HealthConnectManager manager, Executor executor, Context context,
                            TimeInstantRangeFilter filter, long startMillis, DispatchCallback callback) {
        this.manager = manager;
        this.executor = executor;
        this.context = context;
        this.filter = filter;
        this.startMillis = startMillis;
        this.callback = callback;
    }

    @Override
    public void onResult(ReadRecordsResponse<HeartRateRecord> response) {
        JSONArray samples = new JSONArray();
        for (HeartRateRecord record : response.getRecords()) {
            for (HeartRateRecord.HeartRateSample sample : record.getSamples()) {
                try {
                    // "at" is the sample Instant in ISO-8601 UTC form. A sample whose JSON
                    // building throws is skipped, and the others are kept.
                    samples.put(new JSONObject()
                        .put("at", sample.getTime().toString())
                        .put("bpm", sample.getBeatsPerMinute()));
                } catch (Exception ignored) {}
            }
        }

        // When there are no samples, no calorie read or upload happens, and the callback is not
        // passed on.
        if (samples.length() == 0) return;

        HealthRequests.warmUp();
        // Uses the same filter and executor as the heart-rate read, and passes startMillis and the
        // callback through unchanged to the calorie receiver.
        manager.readRecords(
                HealthRequests.readRecordsRequest(ActiveCaloriesBurnedRecord.class)
                    .setTimeRangeFilter(filter)
                    .build(),
                executor, new CaloriesResultReceiver(context, startMillis, samples, callback));
    }

    @Override
    public void onError(HealthConnectException throwable) {
        HealthErrors.ignoreError(throwable);
    }
}
