package handler;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import api.ApiCallback;
import app.health.HealthSyncManager;

/**
 * Kind 3: the reply to one Health Connect weight upload. Success or not, the day counts as done;
 * the last day of the last read sends the daily batch.
 */
public final class AccountDeleteHandler implements ApiCallback {
    public final HealthSyncManager repository;
    public final AtomicInteger pendingCount;
    public final AtomicInteger outerPending;
    public final Map results;
    public final int kind;

    public AccountDeleteHandler(HealthSyncManager repository, AtomicInteger pendingCount, AtomicInteger outerPending, Map results, int kind) {
        this.repository = repository;
        this.pendingCount = pendingCount;
        this.outerPending = outerPending;
        this.results = results;
        this.kind = kind;
    }

    @Override
    public void onSuccess(JSONObject response) {
        done();
    }

    @Override
    public void onError(String message) {
        done();
    }

    public void done() {
        if (pendingCount.decrementAndGet() == 0 && outerPending.decrementAndGet() == 0) {
            repository.uploadDailyBatch(results);
        }
    }
}
