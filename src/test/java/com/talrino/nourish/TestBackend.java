package com.talrino.nourish;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendServer;

/**
 * Starts the stand-in backend once and points NourishApi's base URL (the nourish.baseUrl setting)
 * at it; await() runs the main looper until the app's replies have arrived.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer get() throws java.io.IOException {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("nourish.baseUrl", server.url());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
