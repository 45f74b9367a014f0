/*
 * Robolectric tests of the launcher flow: LoginActivity's sign-in paths and MainActivity's shell,
 * each run against the `Store` that `TestBackend` provides. Tests cover a stored token, password
 * registration and sign-in, e-mail codes, social sign-in through a browser intent and a deep link
 * back, refused deep links, tab navigation with recreation and back, and a token the server no
 * longer accepts. `openLogin` waits for the sign-in screen's Google button before a test acts, and
 * `awaitStarted` waits for the next started activity and consumes it. Store flags a test changes
 * are reset in `finally`.
 */
package com.talrino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import api.NourishApi;
import app.ui.HistoryFragment;
import app.ui.ProfileFragment;
import stubs.backend.Store;
import stubs.device.SignInBrowser;

/** The start and the account jobs, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {
    /**
     * The Robolectric application, fetched anew for each test.
     */
    private Application app;
    /**
     * The backend stub's data, used to arrange cases (codes, reset flag, tokens) and to check what
     * the app sent.
     */
    private Store store;

    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }

    @Before
    public void setUp() throws Exception {
        store = TestBackend.get().store(); // first: it sets the base URL NourishApi reads
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void storedTokenGoesStraightToMain() throws Exception {
        TestBackend.signIn(app, "a1@example.com");
        // With a token already stored, the sign-in screen forwards to MainActivity during setup.
        // That intent is then used to build MainActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null);
    }

    static LoginActivity openLogin(ActivityController<LoginActivity> c) throws Exception {
        LoginActivity login = c.setup().get();
        // The test waits until the Google button is visible before it touches the form.
        TestBackend.await(() -> login.binding.googleButton.getVisibility() == View.VISIBLE);
        return login;
    }

    static Intent awaitStarted(Activity a) throws Exception {
        // Peeks so the wait does not consume the intent, then takes exactly that one. Unlike a
        // class filter, any started activity counts.
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void signInScreenOffersMethodsAndModes() throws Exception {
        LoginActivity login = openLogin(Robolectric.buildActivity(LoginActivity.class));
        // the server offers e-mail codes, so the code mode comes first
        assertEquals(login.getString(R.string.signin_send_code), login.binding.continueButton.getText().toString());
        assertEquals(View.GONE, login.binding.passwordInput.getVisibility());
        assertEquals(View.GONE, login.binding.forgotButton.getVisibility());
        // Password mode shows the password field and the plain sign-in label.
        login.binding.passwordModeButton.performClick();
        assertEquals(View.VISIBLE, login.binding.passwordInput.getVisibility());
        assertEquals(login.getString(R.string.sign_in), login.binding.continueButton.getText().toString());
        // The register toggle adds the name field and changes the label to create-account.
        login.binding.registerToggle.performClick();
        assertEquals(View.VISIBLE, login.binding.nameInput.getVisibility());
        assertEquals(login.getString(R.string.create_account), login.binding.continueButton.getText().toString());
        // Back to e-mail codes, the password field hides again.
        login.binding.emailCodeButton.performClick();
        assertEquals(View.GONE, login.binding.passwordInput.getVisibility());

        // A fresh sign-in screen is opened after the flag is set; the first screen's forgot button
        // stayed hidden.
        store.passwordResetAvailable = true;
        try {
            LoginActivity withReset = openLogin(Robolectric.buildActivity(LoginActivity.class));
            TestBackend.await(() -> withReset.binding.forgotButton.getVisibility() == View.VISIBLE);
            withReset.binding.forgotButton.performClick();
            // The forgot button opens a web page; its host is checked.
            assertEquals("fitness.example", shadowOf(withReset).getNextStartedActivity().getData().getHost());
        } finally {
            store.passwordResetAvailable = false;
        }
    }

    @Test
    public void registerAndSignInWithPassword() throws Exception {
        LoginActivity login = openLogin(Robolectric.buildActivity(LoginActivity.class));
        login.binding.passwordModeButton.performClick();
        login.binding.registerToggle.performClick();
        login.binding.nameInput.setText("Ann");
        login.binding.emailInput.setText(" a3@example.com ");
        // Ten characters passes the app's length check; the nine-character "nine char" in the next
        // test does not.
        login.binding.passwordInput.setText("ten chars!");
        login.binding.continueButton.performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals("Ann", store.userByEmail("a3@example.com").text("name"));
        assertNotNull(new api.AuthStore(app, 0).getToken());

        // Clearing the stored auth prefs signs out locally, so the next sign-in screen stays
        // instead of forwarding.
        new api.AuthStore(app, 0).prefs.edit().clear().commit();
        LoginActivity again = openLogin(Robolectric.buildActivity(LoginActivity.class));
        again.binding.passwordModeButton.performClick();
        again.binding.emailInput.setText("a3@example.com");
        again.binding.passwordInput.setText("ten chars!");
        again.binding.continueButton.performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
    }

    @Test
    public void passwordSignInRefusals() throws Exception {
        LoginActivity login = openLogin(Robolectric.buildActivity(LoginActivity.class));
        login.binding.passwordModeButton.performClick();
        login.binding.emailInput.setText("a3b@example.com");
        login.binding.passwordInput.setText("nine char");
        login.binding.continueButton.performClick();
        // Refused in the app before any request: the validation message shows and the button stays
        // enabled.
        assertEquals(login.getString(R.string.auth_validation), login.binding.errorText.getText().toString());
        assertTrue(login.binding.continueButton.isEnabled());
        login.binding.passwordInput.setText("wrong password");
        login.binding.continueButton.performClick();
        // This refusal comes from the server. The wait ends when the button is enabled again, and
        // the server's message is shown as it is.
        TestBackend.await(() -> login.binding.continueButton.isEnabled());
        assertEquals("Wrong e-mail or password", login.binding.errorText.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInWithEmailCode() throws Exception {
        LoginActivity login = openLogin(Robolectric.buildActivity(LoginActivity.class));
        login.binding.emailInput.setText("a4@example.com");
        login.binding.continueButton.performClick();
        TestBackend.await(() -> login.binding.emailCodeInput.getVisibility() == View.VISIBLE);
        // After a code is sent, resend is disabled with a 60-second countdown.
        assertFalse(login.binding.resendCodeButton.isEnabled());
        assertEquals(login.getString(R.string.signin_resend_in, 60L), login.binding.resendCodeButton.getText().toString());
        // Five digits is refused in the app with a field error.
        login.binding.emailCodeInput.setText("12345");
        login.binding.continueButton.performClick();
        assertNotNull(login.binding.emailCodeInput.getError());
        String code = store.lastCode("a4@example.com");
        // Picks a six-digit code that differs from the real one, so the refusal comes from the
        // server.
        login.binding.emailCodeInput.setText(code.equals("000000") ? "111111" : "000000");
        login.binding.continueButton.performClick();
        TestBackend.await(() -> login.binding.continueButton.isEnabled());
        assertEquals("The code is wrong or has expired", login.binding.errorText.getText().toString());
        login.binding.emailCodeInput.setText(code);
        login.binding.continueButton.performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertNotNull(store.userByEmail("a4@example.com"));
    }

    @Test
    public void socialSignInThroughBrowserAndDeepLink() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class);
        LoginActivity login = openLogin(c);
        login.binding.googleButton.performClick();
        // The Google button opens a browser intent whose host is checked. `SignInBrowser.signIn`
        // turns it into the app's callback intent for this e-mail.
        Intent view = awaitStarted(login);
        assertEquals("service.example", view.getData().getHost());
        c.newIntent(SignInBrowser.signIn(view, "a5@example.com"));
        // a new identity verifies its e-mail by code first
        TestBackend.await(() -> login.pendingToken != null && !login.isBusy);
        // The identity's e-mail is prefilled for the code step.
        assertEquals("a5@example.com", login.binding.emailInput.getText().toString());
        login.binding.continueButton.performClick();
        TestBackend.await(() -> login.binding.emailCodeInput.getVisibility() == View.VISIBLE);
        login.binding.emailCodeInput.setText(store.lastCode("a5@example.com"));
        login.binding.continueButton.performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        // After the code step the identity is linked in the store, keyed by provider and e-mail.
        assertNotNull(store.socialLinks.get("google:a5@example.com"));

        // the linked identity signs in straight from the deep link
        new api.AuthStore(app, 0).prefs.edit().remove("access_token").commit();
        ActivityController<LoginActivity> c2 = Robolectric.buildActivity(LoginActivity.class);
        LoginActivity again = openLogin(c2);
        again.binding.googleButton.performClick();
        c2.newIntent(SignInBrowser.signIn(awaitStarted(again), "a5@example.com"));
        // This time the deep link alone leads to MainActivity.
        assertEquals(MainActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
    }

    @Test
    public void deepLinkRefusedWithoutRequest() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class);
        LoginActivity login = openLogin(c);
        // A malformed code is refused with the generic sign-in failure.
        c.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("donekind://auth?code=short")));
        assertEquals(login.getString(R.string.signin_failed), login.binding.errorText.getText().toString());
        login.binding.errorText.setText("");
        String code = "A".repeat(43); // well formed, but no sign-in was started here
        // The https callback form is also handled, and refused the same way.
        c.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app.example/auth/android?code=" + code)));
        assertEquals(login.getString(R.string.signin_failed), login.binding.errorText.getText().toString());
        // A refused link leaves the screen idle, not busy.
        assertFalse(login.isBusy);
    }

    @Test
    public void mainShellTabsOpenExtraAndRecreation() throws Exception {
        TestBackend.signIn(app, "a6@example.com");
        // The `open` extra at launch selects the profile tab.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("open", "profile")).setup();
        MainActivity main = c.get();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProfileFragment);
        main.binding.bottomNavigation.findViewById(R.id.nav_history).performClick();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HistoryFragment);
        main.binding.bottomNavigation.findViewById(R.id.nav_add).performClick();
        // The add tab starts AddFoodActivity in "type" mode instead of switching the content
        // fragment.
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFoodActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("type", add.getStringExtra("mode"));
        c.recreate();
        MainActivity again = c.get();
        TestBackend.await(() -> again.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HistoryFragment);
        // Recreation restores both the fragment and the selected tab.
        assertEquals(R.id.nav_history, again.binding.bottomNavigation.getSelectedItemId());
        again.getOnBackPressedDispatcher().onBackPressed(); // back leads to Today, then out
        TestBackend.await(() -> again.getSupportFragmentManager().findFragmentById(R.id.content) instanceof app.ui.TodayFragment);
        assertEquals(R.id.nav_today, again.binding.bottomNavigation.getSelectedItemId());
        again.getOnBackPressedDispatcher().onBackPressed();
        // From Today, back finishes the activity.
        assertTrue(again.isFinishing());
    }

    @Test
    public void rejectedTokenReturnsToSignIn() throws Exception {
        // `signIn` returns the token it stored, so the test can revoke it in the store.
        String token = TestBackend.signIn(app, "a7@example.com");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        // Clears the queue, so only activities started after the revocation are checked.
        shadowOf(main).clearNextStartedActivities();
        // The server stops accepting this token; the app finds out on its next request.
        store.tokens.remove(token);
        c.pause().resume(); // Today reloads on resume
        TestBackend.await(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Being sent back to sign-in also clears the local signed-in state.
        assertFalse(NourishApi.getInstance(app).isSignedIn());
    }
}
