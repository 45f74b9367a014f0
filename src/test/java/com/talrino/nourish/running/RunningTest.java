/*
 * Tests recording a GPS run in a Robolectric process. `openRunning` reaches `RunningActivity` from
 * the Training tab. A click on start makes the activity request a service start, and `command`
 * delivers that intent to `RunningService` by hand. `fix` and `step` feed it location fixes
 * through the shadow LocationManager, moving `lat` a little further north each time. The tests
 * read status and distance texts, the notification, `RunningService.currentRun` and `DraftStore`.
 * `setUp` resets the static state and grants permissions before each test; `settle` drains replies
 * after it.
 */
package com.talrino.nourish.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.TestBackend;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import api.NourishApi;
import app.running.DraftStore;
import org.json.JSONArray;
import org.json.JSONObject;

/** A GPS run from the Training tab's run button. */
@RunWith(RobolectricTestRunner.class)
public class RunningTest {
    Application app;
    /**
     * Each fix adds its northward offset here, so the points of one test form a line heading north
     * at longitude 13.
     */
    double lat = 52.0;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app keeps these in statics; each test is a fresh process.
        TestBackend.get(); // sets the base URL NourishApi reads when its class loads
        DraftStore.prefs = null;
        RunningService.currentRun = null;
        // Granting these up front lets start pass its permission check. The permission test
        // revokes fine location itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }

    /** Signed in: the main screen. */
    ActivityController<MainActivity> main(String email) throws Exception {
        TestBackend.signIn(app, email);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Training tab, run button: the running screen. */
    RunningActivity openRunning(MainActivity main) throws Exception {
        // The run button is polled for after switching tabs, because it may not be present at
        // once.
        main.findViewById(R.id.nav_training).performClick();
        TestBackend.await(() -> main.findViewById(R.id.runningButton) != null);
        main.findViewById(R.id.runningButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Guards that the run button really leads to the running screen before that screen is
        // built from the intent.
        assertEquals(RunningActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RunningActivity.class, next).setup().get();
    }

    /** Clicks a button of the dialog on top. */
    static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs whatever the button's listener posted, so callers can assert straight after.
        ShadowLooper.idleMainLooper();
    }

    /** Delivers the service command the activity just sent. */
    ServiceController<RunningService> command(ServiceController<RunningService> service) {
        // Robolectric records `startService` calls instead of running them. The recorded intent is
        // taken here and must exist.
        Intent sent = shadowOf(app).getNextStartedService();
        assertNotNull(sent);
        // The first command creates the service with that intent; later calls pass the existing
        // controller so the same instance keeps the run. Here `startCommand` always uses start id
        // 1, while the notification's pause action is sent with 2.
        if (service == null) service = Robolectric.buildService(RunningService.class, sent).create();
        return service.withIntent(sent).startCommand(0, 1);
    }

    /**
     * A GPS fix 5.6 m north of the last, 2 s later on the device clock (the update interval). The
     * service times points by the wall clock, which runs for real here: 0.7 s keeps the pace
     * under its 12 m/s cap.
     */
    void step() throws InterruptedException {
        // 0.00005° of latitude is about 5.6 m (0.00005 × about 111,000 m per degree).
        fix(0.00005, 5f, 0);
    }

    void fix(double north, float accuracy, long ageMillis) throws InterruptedException {
        Thread.sleep(700);
        // Moves Robolectric's clock 2 s, so `SystemClock.elapsedRealtime` advances by one update
        // interval for each fix.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        lat += north;
        l.setLatitude(lat);
        l.setLongitude(13.0);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        // Backdates the fix by ageMillis on the device clock; for example 11,000 makes the fix 11
        // s old when it is delivered.
        l.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() - ageMillis) * 1_000_000L);
        // Hands the fix to the registered location listeners. The idle that follows lets them
        // process it.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    static String text(RunningActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text shown under a view. */
    static String all(android.view.View v) {
        // Depth-first, each TextView adds its text and a newline. Views that are neither TextViews
        // nor groups add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(all(g.getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void recordsPausesResumesFinishesAndUploads() throws Exception {
        RunningActivity run = openRunning(main("e1@example.com").get());
        assertEquals("Record your run with GPS.", text(run, R.id.runStatus));
        run.findViewById(R.id.runStart).performClick();
        ServiceController<RunningService> service = command(null);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals("Waiting for GPS…", shadowOf(nm).getNotification(724).extras.getString("android.title"));
        // The first fix only anchors the track; the next three add 3 × 5.6 ≈ 16.7 m, which shows
        // as 0.02 km.
        for (int i = 0; i < 4; i++) step();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Recording", text(run, R.id.runStatus));
        assertEquals("0.02 km", text(run, R.id.runDistance));

        // The ongoing notification follows the run and pauses it from its action.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        android.app.Notification n = shadowOf(nm).getNotification(724);
        assertEquals("Recording", n.extras.getString("android.title"));
        assertTrue(n.extras.getCharSequence("android.text").toString().startsWith("0.02 km · "));
        // The pause action's PendingIntent is not fired. Its saved intent is given to the service
        // directly, as start id 2.
        service.withIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Paused", text(run, R.id.runStatus));
        assertEquals("Resume", text(run, R.id.runPause));
        step(); // ignored while paused
        run.findViewById(R.id.runPause).performClick();
        command(service);
        // Only the three fixes after Resume are expected to lift the distance to 0.03 km; the step
        // taken while paused was ignored.
        for (int i = 0; i < 3; i++) step();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("0.03 km", text(run, R.id.runDistance));

        run.findViewById(R.id.runFinish).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        // The stand-in computes the distance from the uploaded points; the list shows it.
        TestBackend.await(() -> text(run, R.id.runStatus).equals("Record your run with GPS."));
        TestBackend.await(() -> all(run.findViewById(R.id.runHistory)).contains("0.03 km"));
        assertEquals(RunningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The notification disappears only once the service itself is destroyed.
        service.destroy();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void draftSurvivesTheProcessAndDiscardDropsIt() throws Exception {
        ActivityController<MainActivity> mc = main("e2@example.com");
        MainActivity main = mc.get();
        RunningActivity run = openRunning(main);
        run.findViewById(R.id.runStart).performClick();
        ServiceController<RunningService> service = command(null);
        // Anchor plus two moves is about 11.1 m, shown after reload as 0.01 km.
        for (int i = 0; i < 3; i++) step();
        // The system ends the service and the process: the run lives on in the encrypted draft.
        service.destroy();
        RunningService.currentRun = null;
        DraftStore.prefs = null;
        run.finish();
        // Pausing and resuming the main screen makes its run button pick up the stored draft,
        // which then reads "Open run".
        mc.pause().resume();

        run = openRunning(main);
        assertEquals("Open run", ((TextView) main.findViewById(R.id.runningButton)).getText().toString());
        assertEquals("Paused", text(run, R.id.runStatus));
        assertEquals("0.01 km", text(run, R.id.runDistance));
        run.findViewById(R.id.runDiscard).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Record your run with GPS.", text(run, R.id.runStatus));
        assertNull(DraftStore.loadDraft(app));
    }

    @Test
    public void pastRunShowsItsRouteAndDeletes() throws Exception {
        MainActivity main = main("e3@example.com").get();
        // Five points 0.0001° apart (about 11.1 m each) give four gaps of about 44.5 m, listed as
        // 0.04 km. They are 4 s apart, which matches the 16 active seconds of the body.
        JSONArray points = new JSONArray();
        for (int i = 0; i < 5; i++) {
            points.put(new JSONObject().put("latitude", 52 + i * 0.0001).put("longitude", 13)
                    .put("accuracy", 5).put("offsetMillis", i * 4000).put("segment", 0));
        }
        JSONObject body = new JSONObject().put("clientId", "c-1").put("startedAt", "2026-05-01T08:00:00Z")
                .put("completedAt", "2026-05-01T08:00:16Z").put("activeSeconds", 16).put("device", "ANDROID")
                .put("keepRoute", true).put("points", points);
        JSONObject[] stored = new JSONObject[1];
        // The run is posted through the app's API client, not recorded. Any error fails the test
        // from inside the callback.
        NourishApi.getInstance(app).postRequest("/api/running/runs", body, new api.ApiCallback() {
            public void onSuccess(JSONObject r) {
                stored[0] = r;
            }

            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        TestBackend.await(() -> stored[0] != null);
        RunningActivity run = openRunning(main);
        ViewGroup history = run.findViewById(R.id.runHistory);
        TestBackend.await(() -> all(history).contains("0.04 km"));
        assertTrue(all(history).contains("1 May"));

        // Tapping the first history row opens the route dialog. Its negative button leads to a
        // second dialog, whose positive button deletes the run.
        history.getChildAt(0).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog route = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(all(route.getWindow().getDecorView()).contains("The route is shown on the map."));
        confirm(AlertDialog.BUTTON_NEGATIVE);
        confirm(AlertDialog.BUTTON_POSITIVE);
        TestBackend.await(() -> all(history).contains("No runs yet"));
    }

    @Test
    public void fixesAreFilteredAndOnlyRealMovesCount() throws Exception {
        RunningActivity run = openRunning(main("e1f@example.com").get());
        run.findViewById(R.id.runStart).performClick();
        command(null);
        // The fixes below check each filter in turn. Dropped fixes are never stored, while the
        // jitter and jump fixes are stored but add nothing to the distance.
        step();                    // the anchor
        fix(0, 5f, 11_000);        // older than 10 s: dropped
        fix(0, 50f, 0);            // worse than 35 m: dropped
        assertEquals(1, RunningService.currentRun.points.length());
        fix(0.00001, 5f, 0);       // 1.1 m from the anchor: under the 3 m jitter floor
        fix(0.005, 5f, 0);         // 0.56 km in 0.7 s: a jump, the new anchor
        step();                    // 5.6 m from the jump's end
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Four points are stored: anchor, jitter fix, jump and step. Only the last 5.6 m counts,
        // giving 0.0056 km, shown as 0.01 km.
        assertEquals(4, RunningService.currentRun.points.length());
        assertEquals("0.01 km", text(run, R.id.runDistance));
    }

    @Test
    public void startNeedsLocationPermissionAndGps() throws Exception {
        // With fine location denied, start must ask for it and must not send a service command.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RunningActivity run = openRunning(main("e1p@example.com").get());
        run.findViewById(R.id.runStart).performClick();
        assertEquals("Location permission is needed to record a run.", text(run, R.id.runError));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(run).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted but GPS switched off, start sends the user to the location
        // settings instead.
        shadowOf(run.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        run.findViewById(R.id.runStart).performClick();
        assertEquals("Turn on location to record a run.", text(run, R.id.runError));
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(run).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aRunUnder10MetresIsKeptUnsynced() throws Exception {
        RunningActivity run = openRunning(main("e1s@example.com").get());
        run.findViewById(R.id.runStart).performClick();
        command(null);
        // A single fix is only the anchor, so the run has 0 m when it is finished.
        step();
        run.findViewById(R.id.runFinish).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals("The run is too short to save.", text(run, R.id.runError));
        assertEquals("Not synced yet", text(run, R.id.runStatus));
        assertEquals("Start again", text(run, R.id.runStart));
        // The refused run stays on the device as a draft in the FINISHED state, with status "Not
        // synced yet".
        assertEquals("FINISHED", DraftStore.loadDraft(app).state);
    }
}
