/*
 * Posts one day's weight as a JSON entry to the weight endpoint, adding that day's body fat when
 * known, for use as a per-day forEach action. Replies go to an AccountDeleteHandler that shares
 * the pending and failure counters and the results map.
 */
package app.health;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.json.JSONObject;

import api.NourishApi;
import handler.AccountDeleteHandler;

public final class WeightUploader implements BiConsumer {
    public final HealthSyncManager repository;
    public final Map bodyFatByDate;
    public final AtomicInteger pendingCount;
    public final AtomicInteger failureCount;
    public final Map results;

    public WeightUploader(
        HealthSyncManager repository,
        Map bodyFatByDate,
        AtomicInteger pendingCount,
        AtomicInteger failureCount,
        Map results
    ) {
        this.repository = repository;
        this.bodyFatByDate = bodyFatByDate;
        this.pendingCount = pendingCount;
        this.failureCount = failureCount;
        this.results = results;
    }

    @Override
    public void accept(Object day, Object kg) {
        LocalDate date = (LocalDate) day;
        Double weight = (Double) kg;
        try {
            // Weight is rounded to two decimals, so 72.456 becomes 72.46. The externalId is built
            // from the date alone, so each day maps to a single id.
            JSONObject entry = new JSONObject()
                .put("date", date.toString())
                .put("weight", Math.round(weight.doubleValue() * 100.0) / 100.0)
                .put("unit", "KG")
                .put("source", "HEALTH_CONNECT")
                .put("externalId", "health-connect:" + date);
            Double bodyFat = (Double) bodyFatByDate.get(date);
            // Only positive body fat is sent, rounded to one decimal, so 18.25 becomes 18.3.
            if (bodyFat != null && bodyFat > 0.0) {
                entry.put("bodyFatPercent", Math.round(bodyFat.doubleValue() * 10.0) / 10.0);
            }
            NourishApi.getInstance(repository.context).postRequest(
                "/api/weight",
                entry,
                new AccountDeleteHandler(repository, pendingCount, failureCount, results, 3)
            );
        } catch (Exception e) {
            // A failure to build or post counts this day as done. Because && short-circuits,
            // failureCount is decremented only when pendingCount reaches zero, and the upload
            // happens only if both counters reach zero.
            if (pendingCount.decrementAndGet() == 0 && failureCount.decrementAndGet() == 0) {
                repository.uploadDailyBatch(results);
            }
        }
    }
}
