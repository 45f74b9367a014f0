/*
 * Adds up the active calories burned that Health Connect returned and passes the total, along with
 * the heart-rate samples collected earlier, to HeartRateUploader.postHeartRates. The upload also
 * runs when the read fails, but without a calorie value.
 */
package app.health;

import android.content.Context;
import android.health.connect.HealthConnectException;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.datatypes.ActiveCaloriesBurnedRecord;
import android.os.OutcomeReceiver;

import org.json.JSONArray;

import app.dispatch2.DispatchCallback;
import app.healthdata.internal.HeartRateUploader;

public final class CaloriesResultReceiver implements OutcomeReceiver<ReadRecordsResponse<ActiveCaloriesBurnedRecord>, HealthConnectException> {
    public final Context context;
    public final long startMillis;
    public final JSONArray samples;
    public final DispatchCallback callback;

    public CaloriesResultReceiver(Context context, long startMillis, JSONArray samples, DispatchCallback callback) {
        this.context = context;
        this.startMillis = startMillis;
        this.samples = samples;
        this.callback = callback;
    }

    @Override
    public void onResult(ReadRecordsResponse<ActiveCaloriesBurnedRecord> response) {
        double kcal = 0;
        for (ActiveCaloriesBurnedRecord record : response.getRecords()) {
            if (record.getEnergy() != null) {
                // getInCalories reports small calories, so dividing by 1000 gives kilocalories;
                // for example, a record of 250000 adds 250.0.
                kcal += record.getEnergy().getInCalories() / 1000.0;
            }
        }
        // A total of zero, which includes the case of no records or no energy values, is sent as
        // null rather than as 0.
        final Double activeKcal = kcal > 0 ? kcal : null;
        HeartRateUploader.postHeartRates(context, startMillis, samples, activeKcal, callback);
    }

    @Override
    public void onError(HealthConnectException error) {
        HealthErrors.ignoreError(error);
        HeartRateUploader.postHeartRates(context, startMillis, samples, null, callback);
    }
}
