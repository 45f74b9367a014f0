package com.talrino.nourish.health;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import api.NourishApi;

import app.health.HealthSyncManager;

/**
 * Background Health Connect sync.
 *
 * <p>On SDK 34+ with a signed-in user it starts a sync and waits up to five
 * minutes for its result. Otherwise it succeeds immediately.
 */
public final class HealthSyncWorker extends Worker {
    public HealthSyncWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        // Below SDK 34 this worker does no sync. It returns success, so WorkManager does not retry
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return Result.success();
        }
        Context app = getApplicationContext();
        if (!NourishApi.getInstance(app).isSignedIn()) {
            return Result.success();
        }
        // Use a CountDownLatch to bridge the callback-based sync
        // with the synchronous doWork() contract.
        CountDownLatch latch = new CountDownLatch(1);
        // Atomic because the callback may set it on a different thread from the one waiting on the
        // latch.
        AtomicBoolean success = new AtomicBoolean(false);
        HealthSyncManager manager = new HealthSyncManager(app, result -> {
            success.set(result);
            latch.countDown();
        });
        manager.requestPermissions(false);
        try {
            // After five minutes without a callback, the result is failure, the same as for a sync
            // that did not succeed.
            if (!latch.await(5, TimeUnit.MINUTES)) {
                return Result.failure();
            }
            return success.get() ? Result.success() : Result.failure();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared when it threw.
            Thread.currentThread().interrupt();
            return Result.failure();
        }
    }
}
