package com.talrino.nourish.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.TextView;

import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.TestBackend;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.running.DraftStore;
import stubs.keystore.AndroidKeyStoreStandIn;

/** E1-E3: a GPS run from the Training tab's run button. */
@RunWith(RobolectricTestRunner.class)
public class RunningTest {
    Application app;
    double lat = 52.0;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreStandIn.install();
        // The app keeps these in statics; each test is a fresh device.
        DraftStore.prefs = null;
        RunningService.currentRun = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Signed in, Training tab, run button: the running screen. */
    RunningActivity openRunning(String email) throws Exception {
        TestBackend.signIn(app, email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_training).performClick();
        TestBackend.await(() -> main.findViewById(R.id.runningButton) != null);
        main.findViewById(R.id.runningButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RunningActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RunningActivity.class, next).setup().get();
    }

    /** Delivers the service command the activity just sent. */
    ServiceController<RunningService> command(ServiceController<RunningService> service) {
        Intent sent = shadowOf(app).getNextStartedService();
        assertNotNull(sent);
        if (service == null) service = Robolectric.buildService(RunningService.class, sent).create();
        return service.withIntent(sent).startCommand(0, 1);
    }

    /**
     * A GPS fix 5.6 m north of the last, 2 s later on the device clock (the update interval). The
     * service times points by the wall clock, which runs for real here: 0.7 s keeps the pace
     * under its 12 m/s cap.
     */
    void step() throws InterruptedException {
        Thread.sleep(700);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        lat += 0.00005;
        l.setLatitude(lat);
        l.setLongitude(13.0);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    static String text(RunningActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text shown under a view. */
    static String all(android.view.View v) {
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
        RunningActivity run = openRunning("e1@example.com");
        assertEquals("Record your run with GPS.", text(run, R.id.runStatus));
        run.findViewById(R.id.runStart).performClick();
        ServiceController<RunningService> service = command(null);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals("Waiting for GPS…", shadowOf(nm).getNotification(724).extras.getString("android.title"));
        for (int i = 0; i < 4; i++) step();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Recording", text(run, R.id.runStatus));
        assertEquals("0.02 km", text(run, R.id.runDistance));

        run.findViewById(R.id.runPause).performClick();
        command(service);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Paused", text(run, R.id.runStatus));
        assertEquals("Resume", text(run, R.id.runPause));
        step(); // ignored while paused
        run.findViewById(R.id.runPause).performClick();
        command(service);
        for (int i = 0; i < 3; i++) step();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("0.03 km", text(run, R.id.runDistance));

        run.findViewById(R.id.runFinish).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stand-in computes the distance from the uploaded points; the list shows it.
        TestBackend.await(() -> text(run, R.id.runStatus).equals("Record your run with GPS."));
        TestBackend.await(() -> all(run.findViewById(R.id.runHistory)).contains("0.03 km"));
        assertEquals(RunningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
