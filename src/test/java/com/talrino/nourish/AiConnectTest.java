/*
 * Exercises the AI page through its UI against the test backend. It covers connecting and
 * disconnecting the user's own key, the paid plan buttons, whose payments come back unpaid, and
 * the one-time trial. It also covers a plan request after the trial has ended and the top-up of a
 * plan that is mostly used. The static helpers open the profile and the AI page the way a user
 * would and read the page's texts; AiRequestsTest reuses openProfile.
 */
package com.talrino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.ProfileFragment;
import app.ui.TodayFragment;
import stubs.backend.AiGrant;
import stubs.backend.Store;

/** The AI page, from Today's avatar, the profile and its AI button. */
@RunWith(RobolectricTestRunner.class)
public class AiConnectTest {
    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }

    /** Today -> avatar -> profile; the profile's fragment once it is shown. */
    static ProfileFragment openProfile(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The new account is expected to open on Today, whose avatar button then replaces the
        // content with the profile fragment.
        CoachTest.signInFresh(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TodayFragment);
        ((TodayFragment) main.getSupportFragmentManager().findFragmentById(R.id.content)).binding.avatarButton.performClick();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProfileFragment);
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static AiConnectActivity openAi(String email) throws Exception {
        ProfileFragment profile = openProfile(email);
        profile.binding.connectAiButton.performClick();
        // The page is built from the intent the profile's AI button started, and it counts as
        // ready once its title text appears under content.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AiConnectActivity.class.getName(), next.getComponent().getClassName());
        AiConnectActivity ai = Robolectric.buildActivity(AiConnectActivity.class, next).setup().get();
        TestBackend.await(() -> CoachTest.find(ai.content, ai.getString(R.string.ai_page_title)) != null);
        return ai;
    }

    /**
     * page gathers the texts under the page's content, so tests use contains on it to look for a
     * status line anywhere on the page.
     */
    static String page(AiConnectActivity ai) {
        return CoachTest.texts(ai.content);
    }

    /**
     * Depth-first search, in child order, for the first EditText under root, or null when there is
     * none; the tests rely on the field they want being the first one on the page at that moment.
     */
    static EditText firstEdit(android.view.View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText e = firstEdit(((android.view.ViewGroup) root).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * A malformed key is refused with an error on the field and leaves the stored user without AI;
     * a well-formed key turns the status on, both on the page and in NourishApi.isAiEnabled.
     */
    @Test
    public void connectAndDisconnectAnOwnKey() throws Exception {
        Store store = TestBackend.get().store();
        AiConnectActivity ai = openAi("c6@example.com");
        assertTrue(page(ai).contains(ai.getString(R.string.ai_status_off)));
        EditText key = firstEdit(ai.content);
        key.setText("not-a-key");
        CoachTest.find(ai.content, ai.getString(R.string.ai_connect_key)).performClick();
        TestBackend.await(() -> key.getError() != null);
        assertFalse(store.userByEmail("c6@example.com").aiEnabled);

        key.setText("sk-0123456789abcdefghij");
        CoachTest.find(ai.content, ai.getString(R.string.ai_connect_key)).performClick();
        TestBackend.await(() -> page(ai).contains(ai.getString(R.string.ai_status_on)));
        TestBackend.await(() -> api.NourishApi.getInstance(ai).isAiEnabled());

        // Disconnecting asks for confirmation first, and CoachTest.confirm answers that dialog.
        CoachTest.find(ai.content, ai.getString(R.string.ai_disconnect)).performClick();
        CoachTest.confirm();
        TestBackend.await(() -> page(ai).contains(ai.getString(R.string.ai_status_off)));
        assertEquals(ai.getString(R.string.ai_disconnected), ShadowToast.getTextOfLatestToast());
        TestBackend.await(() -> !api.NourishApi.getInstance(ai).isAiEnabled());
    }

    @Test
    public void purchaseAnswersUnpaidTrialOnceThenRequest() throws Exception {
        Store store = TestBackend.get().store();
        AiConnectActivity ai = openAi("a15@example.com");
        // A new user has had no plan: the pitch, not the ended text.
        assertTrue(page(ai).contains(ai.getString(R.string.plan_pitch)));
        assertFalse(page(ai).contains(ai.getString(R.string.plan_ended)));
        CoachTest.find(ai.content, ai.getString(R.string.plan_month)).performClick();
        TestBackend.await(() -> "Payment was not completed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(store.userByEmail("a15@example.com").aiEnabled);

        CoachTest.find(ai.content, ai.getString(R.string.plan_try)).performClick();
        TestBackend.await(() -> page(ai).contains(ai.getString(R.string.ai_status_plan)));
        TestBackend.await(() -> api.NourishApi.getInstance(ai).isAiEnabled());
        assertTrue(store.userByEmail("a15@example.com").aiEnabled);
        assertEquals(null, CoachTest.find(ai.content, ai.getString(R.string.plan_try)));
        CoachTest.find(ai.content, ai.getString(R.string.plan_year)).performClick();
        TestBackend.await(() -> "Payment was not completed".equals(ShadowToast.getTextOfLatestToast()));

        // Marking the trial ended in the store and refreshing switches the page to the request
        // form, still without a trial button. The message comes from the first edit field, and
        // after sending it the page shows the pending state and the by-invitation note.
        AiGrant.trialEnded(store, store.userByEmail("a15@example.com"));
        ai.refreshStatus();
        TestBackend.await(() -> CoachTest.find(ai.content, ai.getString(R.string.plan_request)) != null);
        assertEquals(null, CoachTest.find(ai.content, ai.getString(R.string.plan_try)));
        firstEdit(ai.content).setText("  I would like to try more  ");
        CoachTest.find(ai.content, ai.getString(R.string.plan_request)).performClick();
        TestBackend.await(() -> page(ai).contains(ai.getString(R.string.plan_request_pending)));
        assertNotNull(CoachTest.find(ai.content, ai.getString(R.string.plan_by_invitation)));
    }

    @Test
    public void topUpOfAMostlyUsedPlanAnswersUnpaid() throws Exception {
        Store store = TestBackend.get().store();
        CoachTest.signInFresh("a15b@example.com");
        AiGrant.plan(store, store.userByEmail("a15b@example.com"), 1.7);
        AiConnectActivity ai = openAi("a15b@example.com");
        TestBackend.await(() -> page(ai).contains(ai.getString(R.string.plan_used, 85)));
        assertTrue(page(ai).contains(ai.getString(R.string.plan_resets, java.time.LocalDate.now().withDayOfMonth(1).plusMonths(1)
                .format(java.time.format.DateTimeFormatter.ofPattern("d MMM")))));
        assertEquals(null, CoachTest.find(ai.content, ai.getString(R.string.plan_manage)));
        CoachTest.find(ai.content, ai.getString(R.string.plan_top_up)).performClick();
        TestBackend.await(() -> "Payment was not completed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
