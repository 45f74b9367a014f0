/*
 * Puts two users with pending AI plan requests and an admin into the test store and opens the
 * requests screen from the admin's profile. It then approves one request for a year and declines
 * the other, checking both the screen and the store after each step.
 */
package com.talrino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.ProfileFragment;
import stubs.backend.AiGrant;
import stubs.backend.Store;

/** An admin approves and declines AI plan requests, from the profile's requests button. */
@RunWith(RobolectricTestRunner.class)
public class AiRequestsTest {
    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }

    @Test
    public void approveForAYearAndDecline() throws Exception {
        Store store = TestBackend.get().store();
        Store.User asker = store.createUser("c7-asker@example.com", "Asker", "en");
        Store.User other = store.createUser("c7-other@example.com", "Other", "en");
        // One request carries a message and the other none; the message is later expected on the
        // screen.
        AiGrant.request(store, asker, "Please");
        AiGrant.request(store, other, null);
        // The admin role is set on the stored user before sign-in, and the profile's requests
        // button is awaited below.
        store.createUser("c7-admin@example.com", "Admin", "en").role = "ADMIN";
        store.userByEmail("c7-admin@example.com").profile.put("welcomed", true);

        ProfileFragment profile = AiConnectTest.openProfile("c7-admin@example.com");
        TestBackend.await(() -> profile.binding.aiRequestsButton.getVisibility() == View.VISIBLE);
        profile.binding.aiRequestsButton.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AiRequestsActivity requests = Robolectric.buildActivity(AiRequestsActivity.class, next).setup().get();
        // The second user's address on screen shows that the list has loaded.
        TestBackend.await(() -> CoachTest.texts(requests.contentLayout).contains("c7-other@example.com"));
        assertTrue(CoachTest.texts(requests.contentLayout).contains("Please"));

        // The first approve button belongs to the asker's row, and once that row is gone the
        // decline button belongs to the other user's. Approval turns AI on and clears the request.
        // Declining leaves AI off, marks the request DECLINED and leaves the list with its empty
        // text.
        CoachTest.find(requests.contentLayout, requests.getString(R.string.ai_approve_year)).performClick();
        TestBackend.await(() -> requests.getString(R.string.ai_approved).equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.await(() -> !CoachTest.texts(requests.contentLayout).contains("c7-asker@example.com"));
        assertTrue(asker.aiEnabled);
        assertEquals(null, AiGrant.requestOf(store, asker));

        CoachTest.find(requests.contentLayout, requests.getString(R.string.ai_decline)).performClick();
        TestBackend.await(() -> CoachTest.texts(requests.contentLayout).contains(requests.getString(R.string.ai_requests_none)));
        assertEquals(requests.getString(R.string.ai_declined), ShadowToast.getTextOfLatestToast());
        assertFalse(other.aiEnabled);
        assertEquals("DECLINED", AiGrant.requestOf(store, other));
    }
}
