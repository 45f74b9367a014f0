/*
 * Walks the body vision screen through its whole use against the test backend. Drawing starts
 * blocked without an AI key. Then a camera photo is taken, a projection is drawn and polled for,
 * compared, adopted as the target weight and deleted, and finally all photos are wiped. The
 * helpers open the screen from the Progress tab, move the main looper's clock on, and find buttons
 * by their text.
 */
package com.talrino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.ProgressFragment;

/** Body vision, from the Progress tab's body button. */
@RunWith(RobolectricTestRunner.class)
public class BodyVisionTest {
    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }

    static BodyVisionActivity open(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoachTest.signInFresh(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        main.binding.bottomNavigation.setSelectedItemId(R.id.nav_progress);
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProgressFragment);
        ProgressFragment progress = (ProgressFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        progress.binding.bodyOpenButton.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BodyVisionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BodyVisionActivity.class, next).setup().get();
    }

    /** Moves the main looper's clock on at about the pace of TestBackend.await's loop. */
    static boolean tick() {
        // idleFor runs every main-looper task due within the next 25 ms of fake time, so delayed
        // posts such as the polling fire only as the test pushes the clock on.
        org.robolectric.shadows.ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(25));
        // Returning true lets tick() sit first in an && inside an await condition.
        return true;
    }

    static View button(BodyVisionActivity a, int text) {
        return CoachTest.find(a.contentLayout, a.getString(text));
    }

    @Test
    public void photoProjectionCompareAdoptDeleteWipe() throws Exception {
        stubs.backend.Store store = TestBackend.get().store();
        BodyVisionActivity body = open("c5@example.com");
        TestBackend.await(() -> body.bodyData != null);
        // Without an AI key the draw button starts disabled; after a key is granted in the store,
        // loadBody reloads the screen and enables it.
        assertTrue(!body.drawButton.isEnabled());
        stubs.backend.AiGrant.key(store, store.userByEmail("c5@example.com"), "OPENAI");
        body.loadBody();
        TestBackend.await(() -> body.drawButton != null && body.drawButton.isEnabled());
        assertNotNull(CoachTest.find(body.contentLayout, "1 · Add a photo"));
        assertNotNull(CoachTest.find(body.contentLayout, "2 · Choose a style"));
        assertNotNull(CoachTest.find(body.contentLayout, "If nothing changes"));

        // Drawing before a photo has been chosen only shows the choose-first toast.
        body.drawButton.performClick();
        assertEquals(body.getString(R.string.body_choose_first), ShadowToast.getTextOfLatestToast());

        // The camera writes its picture where the app asked, then answers RESULT_OK.
        button(body, R.string.body_take_photo).performClick();
        // The camera request is captured, not launched; a 120x160 grey JPEG is served at
        // body.pendingUri, the location the app gave the camera, before the OK result is
        // delivered.
        Intent camera = shadowOf(body).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF808080);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(body.getContentResolver()).registerInputStreamSupplier(body.pendingUri,
                () -> new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(body).receiveResult(camera, Activity.RESULT_OK, null);
        // selectedPhotoId is set once the app has taken in the returned picture.
        TestBackend.await(() -> body.selectedPhotoId != null);

        body.adultCheckBox.setChecked(true);
        body.drawButton.performClick();
        // The app polls the pending vision every 2.5 s of the main looper's clock.
        TestBackend.await(() -> tick()
                && CoachTest.find(body.resultContainer, body.getString(R.string.body_adopt)) != null);
        // The compare slider has no text, so it is found by its content description.
        android.widget.SeekBar compare = (android.widget.SeekBar) CoachTest.findDescribed(body.resultContainer, body.getString(R.string.body_compare));
        assertNotNull(compare);
        compare.setProgress(80);

        CoachTest.find(body.resultContainer, body.getString(R.string.body_adopt)).performClick();
        // Adopting writes targetWeightKg into the stored profile, and the toast shows that same
        // value with one decimal.
        TestBackend.await(() -> store.userByEmail("c5@example.com").profile.get("targetWeightKg") != null);
        Object target = store.userByEmail("c5@example.com").profile.get("targetWeightKg");
        TestBackend.await(() -> body.getString(R.string.body_adopted, String.format("%.1f", target)).equals(ShadowToast.getTextOfLatestToast()));

        // Delete and wipe each need a confirmation. After delete the result area is hidden and no
        // vision is left; after wipe no photo is left and the wiped toast is shown.
        CoachTest.find(body.resultContainer, body.getString(R.string.body_delete)).performClick();
        CoachTest.confirm();
        TestBackend.await(() -> body.resultContainer.getVisibility() == View.GONE
                && body.bodyData.optJSONArray("visions").length() == 0);

        button(body, R.string.body_wipe).performClick();
        CoachTest.confirm();
        TestBackend.await(() -> body.bodyData.optJSONArray("photos").length() == 0);
        assertEquals(body.getString(R.string.body_wiped), ShadowToast.getTextOfLatestToast());
    }
}
