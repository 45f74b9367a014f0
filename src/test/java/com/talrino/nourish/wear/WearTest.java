/*
 * Tests pairing the phone with a watch and receiving runs from it. Wearable calls are handled by
 * ShadowWearable, and `StandInWatch` plays the device. `openWatchScreen` and `tap` go through
 * `WearConnectActivity` and its confirmation dialog. Pairing is checked against `WearPairStore`,
 * keyed by the API client's hashed token. Runs are sent over a channel; the reply and the
 * backend's run list show whether a run was uploaded.
 */
package com.talrino.nourish.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.TestBackend;
import com.talrino.nourish.Views;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.wear.pairing.WearPairStore;
import stubs.wear.ShadowWearable;
import stubs.wear.StandInWatch;

/** Pair a watch and forget it; a run sent from the watch is uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWearable.class)
public class WearTest {
    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }


    /** Training tab, "watch" button: the watch screen. */
    static WearConnectActivity openWatchScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_training).performClick();
        TestBackend.await(() -> main.findViewById(R.id.wearButton) != null);
        main.findViewById(R.id.wearButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WearConnectActivity.class, next).setup().get();
    }

    static void tap(WearConnectActivity screen, String label) throws Exception {
        // Waits until the device list shows the label, then clicks it and accepts the confirmation
        // dialog that opens.
        TestBackend.await(() -> Views.withText(screen.devicesContainer, label) != null);
        Views.withText(screen.devicesContainer, label).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void pairThenForget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.signIn(app, "f5@example.com");
        // The watch is connected before the screen opens so that it appears in the device list.
        StandInWatch watch = StandInWatch.connect("node-1", "Pixel Watch");
        WearConnectActivity screen = openWatchScreen();
        tap(screen, app.getString(R.string.wear_connect, "Pixel Watch"));
        TestBackend.await(() -> app.getString(R.string.wear_connected).contentEquals(screen.statusText.getText()));
        // The pairing record is keyed by this hashed token, the same value the listener compares
        // against.
        String account = api.NourishApi.getInstance(app).getHashedToken();
        assertTrue(WearPairStore.verifyPairResult(app, account, "node-1", watch.pairId));
        // The listener service got the same result and told the user.
        assertEquals(app.getString(R.string.wear_connected), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        tap(screen, app.getString(R.string.wear_forget));
        assertEquals(app.getString(R.string.wear_forgotten), screen.statusText.getText().toString());
        // After forgetting, the same account, node and pairId no longer verify.
        assertTrue(!WearPairStore.verifyPairResult(app, account, "node-1", watch.pairId));
    }

    static JSONObject run(String pairId) throws Exception {
        // Two points 0.0009° of latitude apart, about 100 m, which the last assertion of the
        // upload test checks within 1 m.
        return new JSONObject().put("pairId", pairId).put("run", new JSONObject().put("clientId", "watch-run-1")
                .put("startedAt", "2026-03-01T07:00:00Z").put("completedAt", "2026-03-01T07:10:00Z").put("activeSeconds", 600)
                .put("points", new JSONArray()
                        .put(new JSONObject("{latitude:52.0,longitude:4.0,offsetMillis:0}"))
                        .put(new JSONObject("{latitude:52.0009,longitude:4.0,offsetMillis:20000}"))));
    }

    static void awaitReply(StandInWatch watch, Thread listener) throws Exception {
        // `openChannel` returns the thread that handles the message. Once the channel closes,
        // joining that thread for up to 5 s ensures the reply has been written before it is read.
        TestBackend.await(() -> watch.channelClosed);
        listener.join(5000);
    }

    @Test
    public void runFromWatchIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = TestBackend.signIn(app, "f6@example.com");
        StandInWatch watch = StandInWatch.connect("node-2", "Galaxy Watch");
        // Not paired yet: the phone asks the watch for an account and uploads nothing.
        awaitReply(watch, watch.openChannel("/donekind/v1/run", run("no-such-pair")));
        assertEquals("{\"status\":\"account_required\"}", watch.channelReply);

        WearConnectActivity screen = openWatchScreen();
        tap(screen, app.getString(R.string.wear_connect, "Galaxy Watch"));
        // `pairId` is set on the watch once pairing completes, and only then is a run sent with
        // it.
        TestBackend.await(() -> watch.pairId != null);
        awaitReply(watch, watch.openChannel("/donekind/v1/run", run(watch.pairId)));
        assertEquals("{\"status\":\"saved\",\"clientId\":\"watch-run-1\"}", watch.channelReply);
        JSONArray runs = Views.backendGet(token, "/api/running/runs").getJSONArray("items");
        assertEquals(1, runs.length());
        // The run is stored with the device "WEAR_OS", not the phone's device value.
        assertEquals("WEAR_OS", runs.getJSONObject(0).getString("device"));
        assertEquals(100, runs.getJSONObject(0).getDouble("distanceMeters"), 1);
    }
}
