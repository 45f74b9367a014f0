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
    private static android.app.Application currentApp;

    private TestBackend() {
    }

    /**
     * The stand-in backend, plus what the app's host gives it on a device: Firebase's default app
     * (made from google-services config there), WorkManager in the app's process and the keystore.
     */
    public static synchronized BackendServer get() throws java.io.IOException {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        if (com.google.firebase.FirebaseApp.getApps(app).isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(app, new com.google.firebase.FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("nourish-local").setApiKey("local").build());
        }
        try {
            androidx.work.WorkManager.getInstance(app);
        } catch (IllegalStateException notInitialized) {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder()
                    .setDefaultProcessName(app.getPackageName()).build());
        }
        stubs.device.LocalAndroidKeyStore.install();
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("nourish.baseUrl", server.url());
        }
        if (app != currentApp) {
            currentApp = app;
            finish();
        }
        return server;
    }

    /**
     * After a test (and before a new one): the API singleton lets its requests finish, its replies
     * that the test never ran are dropped, not run in the next test's application, and it goes.
     */
    public static void finish() {
        api.NourishApi last = api.NourishApi.instance;
        if (last == null) {
            return;
        }
        java.util.concurrent.ExecutorService pool = (java.util.concurrent.ExecutorService) last.executor;
        pool.shutdown();
        try {
            pool.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ((android.os.Handler) last.mainHandler).removeCallbacksAndMessages(null);
        api.NourishApi.instance = null;
    }

    /**
     * A new account on the stand-in, signed in on the device as the app stores a session; returns
     * the token.
     */
    public static String signIn(android.content.Context context, String email) throws java.io.IOException {
        stubs.backend.Store store = get().store();
        stubs.backend.Store.User user = store.userByEmail(email);
        if (user == null) {
            user = store.createUser(email, "Tester", "EN");
            user.profile.put("welcomed", true);
            // Already synced with this device's zone: no start-up timezone PUT (a whole-profile
            // copy) races the test's own profile changes.
            user.profile.put("timezone", java.util.TimeZone.getDefault().getID());
        }
        String token = store.issueToken(user);
        finish(); // an earlier test's (or its late work's) app and session
        api.NourishApi.getInstance(context).saveAccessToken(token);
        return token;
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
