package com.talrino.nourish.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.health.connect.HealthConnectManager;
import android.health.connect.datatypes.ActiveCaloriesBurnedRecord;
import android.health.connect.datatypes.DataOrigin;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.Record;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.Energy;
import android.health.connect.datatypes.units.Mass;

import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.TestBackend;
import com.talrino.nourish.Views;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.health.HealthSyncManager;
import stubs.health.ShadowHealthConnectManager;

/** Health Connect sync from the Progress tab and by the periodic worker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHealthConnectManager.class)
public class HealthConnectTest {
    /**
     * Taken in the system default zone, the same zone at() converts with, so TODAY and TODAY minus
     * one match the local days the seeded records fall into; the history window is anchored on it
     * too.
     */
    static final LocalDate TODAY = LocalDate.now();

    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }

    /** A fresh WorkManager each test: its singleton would keep the last test's application. */
    @Before
    public void freshWorkManager() throws Exception {
        TestBackend.get();
        // Both static WorkManagerImpl instances are nulled by reflection, so the next WorkManager
        // lookup builds one for this test's application; TestBackend.get() is called on both sides
        // of the reset.
        for (String f : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        TestBackend.get();
    }

    /**
     * Records carry the package of the app that wrote them; insertRecords uses this to give
     * yesterday's steps two sources.
     */
    static Metadata from(String app) {
        return new Metadata.Builder().setDataOrigin(new DataOrigin.Builder().setPackageName(app).build()).build();
    }

    /**
     * Turns a local wall-clock hour into an instant in the system zone, e.g. at(TODAY, 0) is
     * today's local midnight, where the 30-minute step record starts.
     */
    static Instant at(LocalDate day, int hour) {
        return day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant();
    }

    /** Two apps' steps of yesterday (the larger count wins), today's steps, calories, distance and weight. */
    static void insertRecords(HealthConnectManager hc) {
        LocalDate y = TODAY.minusDays(1);
        // Traced against the assertions: yesterday's phone steps total 3000 + 4000 = 7000, which
        // beats the watch's 5000; 350,000 cal and 2,100,000 cal read back as 350 and 2100 kcal;
        // 5234.567 m comes back within 0.001 of 5234.57. The insert gets an inline executor and a
        // callback that ignores the outcome.
        hc.insertRecords(Arrays.<Record>asList(
                new StepsRecord.Builder(from("com.watch"), at(y, 9), at(y, 10), 5000).build(),
                new StepsRecord.Builder(from("com.phone"), at(y, 9), at(y, 10), 3000).build(),
                new StepsRecord.Builder(from("com.phone"), at(y, 18), at(y, 19), 4000).build(),
                new StepsRecord.Builder(from("com.phone"), at(TODAY, 0), at(TODAY, 0).plus(Duration.ofMinutes(30)), 1200).build(),
                new ActiveCaloriesBurnedRecord.Builder(from("com.watch"), at(y, 9), at(y, 10), Energy.fromCalories(350_000)).build(),
                new android.health.connect.datatypes.TotalCaloriesBurnedRecord.Builder(from("com.watch"), at(y, 0), at(y, 23), Energy.fromCalories(2_100_000)).build(),
                new android.health.connect.datatypes.DistanceRecord.Builder(from("com.watch"), at(y, 9), at(y, 10),
                        android.health.connect.datatypes.units.Length.fromMeters(5234.567)).build(),
                new WeightRecord.Builder(from("com.scale"), at(y, 7), Mass.fromGrams(72_456)).build()),
                Runnable::run, r -> { });
    }

    /**
     * Fetches the user's days from 29 days before TODAY through TODAY, a 30-day inclusive window,
     * and unwraps the items array that Views.backendGet builds from an array reply.
     */
    static JSONArray history(String token) throws Exception {
        return Views.backendGet(token, "/api/activity/history?from=" + TODAY.minusDays(29) + "&to=" + TODAY).getJSONArray("items");
    }

    /**
     * With all required reads granted, the button uploads two days, yesterday and today, so the
     * toast uses the plural form for 2. Today's only record is steps, so that day has no
     * activeCalories field.
     */
    @Test
    public void syncFromProgressTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = TestBackend.signIn(app, "f4ui@example.com");
        insertRecords(ShadowHealthConnectManager.install(app, HealthSyncManager.REQUIRED_PERMISSIONS));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_progress).performClick();
        TestBackend.await(() -> main.findViewById(R.id.healthConnectButton) != null);
        main.findViewById(R.id.healthConnectButton).performClick();
        // Builds the exact plural text the app should show for two synced days, so the wait below
        // compares whole strings.
        String synced = app.getResources().getQuantityString(R.plurals.health_synced_days, 2, 2);
        TestBackend.await(() -> synced.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        JSONArray days = history(token);
        assertEquals(2, days.length());
        // Days come back oldest first: index 0 is yesterday and index 1 is today.
        JSONObject y = days.getJSONObject(0);
        assertEquals(TODAY.minusDays(1).toString(), y.getString("date"));
        assertEquals("HEALTH_CONNECT", y.getString("source"));
        assertEquals(7000, y.getInt("steps"));
        assertEquals(350, y.getDouble("activeCalories"), 0.001);
        assertEquals(2100, y.getDouble("totalCalories"), 0.001);
        assertEquals(5234.57, y.getDouble("distanceMeters"), 0.001);
        assertEquals(1200, days.getJSONObject(1).getInt("steps"));
        assertFalse(days.getJSONObject(1).has("activeCalories"));
    }

    /**
     * Only READ_STEPS is granted, so the worker's upload has yesterday's 7000 steps but no calorie
     * fields. The work runs once MainActivity starts, and no toast is expected.
     */
    @Test
    public void workerSyncsOnStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = TestBackend.signIn(app, "f4worker@example.com");
        insertRecords(ShadowHealthConnectManager.install(app, android.health.connect.HealthPermissions.READ_STEPS));
        // The device is online (the work asks for a connected network).
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        // A shadow NetworkCapabilities with INTERNET and VALIDATED is attached to the active
        // network; this is what meets the work's network constraint.
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls the backend until both days are stored. The checked exception from history() is
        // rethrown unchecked because the await condition cannot throw it.
        TestBackend.await(() -> { try { return history(token).length() == 2; } catch (Exception e) { throw new RuntimeException(e); } });
        assertEquals(7000, history(token).getJSONObject(0).getInt("steps"));
        assertFalse(history(token).getJSONObject(0).has("activeCalories"));
        // A null latest toast shows that the background sync stayed silent.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** Health Connect opens the rationale through the permission-usage intent; the button asks for the missing reads. */
    @Test
    public void rationaleScreenAndPermissionRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.Intent usage = new android.content.Intent(android.content.Intent.ACTION_VIEW_PERMISSION_USAGE)
                .addCategory(HealthConnectManager.CATEGORY_HEALTH_PERMISSIONS).setPackage(app.getPackageName());
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(usage, 0);
        // The manifest must route the permission-usage intent, with the health-permissions
        // category and limited to this app's package, to the rationale activity.
        assertEquals(HealthPermissionRationaleActivity.class.getName(), info.activityInfo.name);
        // Launched with that same intent, the screen must show the rationale string somewhere in
        // its window.
        HealthPermissionRationaleActivity screen = Robolectric.buildActivity(HealthPermissionRationaleActivity.class, usage).setup().get();
        assertTrue(Views.text(screen.getWindow().getDecorView()).contains(app.getString(R.string.health_rationale)));

        // Unlike the other tests, ShadowHealthConnectManager.install is not called here before the
        // tab opens.
        TestBackend.signIn(app, "f4none@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_progress).performClick();
        TestBackend.await(() -> main.findViewById(R.id.healthConnectButton) != null);
        main.findViewById(R.id.healthConnectButton).performClick();
        // No permission yet: the system's permission screen is asked for the eleven reads.
        assertEquals(Arrays.asList(HealthSyncManager.REQUIRED_PERMISSIONS),
                Arrays.asList(org.robolectric.Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }
}
