/*
 * Robolectric tests that drive MainActivity as a signed-in user against the stubbed backend
 * `Store` that `TestBackend` hands out, checking both the screens and the records the app leaves
 * in that store. Each test signs in through `main` or `TestBackend.signIn`, builds the activity,
 * and polls with `TestBackend.await` until asynchronous replies have changed the UI or the store.
 * `profile` opens the profile form through a new intent. `awaitDialog`, `started` and `views` find
 * the dialogs, started activities and fields that the flows produce. Tests that change
 * process-wide state (published releases, app locales, night mode) undo it themselves, and
 * `settle` calls `TestBackend.finish` after every test.
 */
package com.talrino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import api.NourishApi;
import app.ui.ProfileFragment;
import app.update.LatestVersionCallback;
import com.talrino.nourish.push.PushMessagingService;
import com.talrino.nourish.reminders.RemindersActivity;
import stubs.backend.Store;
import stubs.device.ShadowFirebaseMessaging;

/** Update, push, welcome, profile and account jobs of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAccountTest {
    /**
     * The Robolectric application, fetched anew for each test in `setUp`.
     */
    private Application app;
    /**
     * The backend stub's data. Tests write to it to arrange a case (a release, a `welcomed` flag)
     * and read it to check what the app sent.
     */
    private Store store;

    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }

    @Before
    public void setUp() throws Exception {
        // Fetched per test, so each test works on the store that `TestBackend` currently holds.
        store = TestBackend.get().store();
        app = RuntimeEnvironment.getApplication();
    }

    private ActivityController<MainActivity> main(String email) throws Exception {
        // The sign-in happens before the activity is built and set up, so MainActivity starts as
        // that user.
        TestBackend.signIn(app, email);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The profile as the user opens it: the `open=profile` extra, then its form loaded. */
    private ProfileFragment profile(ActivityController<MainActivity> c) throws Exception {
        // The extra goes to the running activity through `onNewIntent`, the path a notification or
        // deep link would take, rather than to a newly built activity.
        c.newIntent(new Intent(app, MainActivity.class).putExtra("open", "profile"));
        // The three checks run in order and short-circuit, so the cast only runs on a
        // ProfileFragment and `binding` is only read once it exists. A non-empty name field means
        // the profile data has been loaded, so callers need a user with a name.
        TestBackend.await(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProfileFragment
                && ((ProfileFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.content)).binding != null
                && ((ProfileFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.content)).binding.nameInput.length() > 0);
        return (ProfileFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * `previous` is compared by identity, so a caller can wait for a dialog other than one it
     * already holds. With null, any showing AlertDialog will do.
     */
    private static AlertDialog awaitDialog(AlertDialog previous) throws Exception {
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog d) {
        // Reads AppCompat's own title view, which is only found when the dialog has a title.
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The next started activity of that class; others started meanwhile (a permission request) are passed over. */
    private static Intent started(Class<?> type) {
        // Each intent read here is removed from the shadow's queue, so skipped intents are lost to
        // later calls. Implicit intents (no component) are skipped too. The method returns null
        // once the queue is empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /**
     * Depth-first, parent before children, so matches come in layout order. Tests rely on that
     * when they pick dialog fields by index.
     */
    private static <T extends View> List<T> views(View v, Class<T> type, List<T> into) {
        if (type.isInstance(v)) into.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, into);
        }
        return into;
    }

    private static <T extends View> List<T> views(AlertDialog d, Class<T> type) {
        // Starting at the decor view includes the title, the custom content and the buttons.
        return views(d.getWindow().getDecorView(), type, new ArrayList<>());
    }

    @Test
    public void updateOfferedAtStartDownloadsAndInstalls() throws Exception {
        // The test later compares the downloaded file with these bytes, byte for byte.
        byte[] apk = "PK-nourish-1.30.0".getBytes();
        // Published before the activity starts, so the startup check finds it. The `finally` below
        // clears it so later tests sharing the store get no offer.
        store.publishRelease("1.30.0", "Faster sync", apk);
        try {
            // Lets the shadow package manager grant install requests before the flow reaches the
            // installer.
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            ActivityController<MainActivity> c = main("a8@example.com");
            // The offer appears at startup with no user action.
            AlertDialog offer = awaitDialog(null);
            assertEquals(app.getString(R.string.update_available, "1.30.0"), title(offer));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            File file = new File(app.getCacheDir(), "update.apk");
            // A package installer session shows the download finished and the install began. Only
            // then is the cached file read.
            TestBackend.await(() -> !app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
            assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));

            ProfileFragment f = profile(c);
            f.binding.updateButton.performClick();
            // Passing `offer` makes the wait require a new dialog for the same version, opened
            // from the profile.
            AlertDialog again = awaitDialog(offer);
            assertEquals(app.getString(R.string.update_available, "1.30.0"), title(again));
            // With only 1.29.0 published, the next check has nothing newer to offer and ends with
            // the up-to-date toast.
            store.releases.clear();
            store.publishRelease("1.29.0", "", apk);
            f.binding.updateButton.setEnabled(true);
            f.binding.updateButton.performClick();
            TestBackend.await(() -> f.getString(R.string.up_to_date).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        } finally {
            // Runs on failure too, so no release leaks into other tests.
            store.releases.clear();
        }
    }

    @Test
    public void versionComparison() {
        // The parts are compared as numbers: 30 > 29 here, and 1 > 0 in the third part on the next
        // line.
        assertTrue(LatestVersionCallback.compareVersions("1.30.0", "1.29.0") > 0);
        assertTrue(LatestVersionCallback.compareVersions("1.29.1", "1.29.0") > 0);
        // A missing part counts as zero, so "1.29" equals "1.29.0".
        assertEquals(0, LatestVersionCallback.compareVersions("1.29", "1.29.0"));
        // Numeric, not text, order: 3 < 29 in the second part decides, even though "3" sorts after
        // "2" as text.
        assertTrue(LatestVersionCallback.compareVersions("1.3.9", "1.29.0") < 0);
        // A suffix does not prevent the comparison; the first part, 2 > 1, decides.
        assertTrue(LatestVersionCallback.compareVersions("2.0.0-beta", "1.29.0") > 0);
    }

    @Test
    @Config(shadows = ShadowFirebaseMessaging.class)
    public void pushTokenRegisteredAndNotificationOpensItsScreen() throws Exception {
        ActivityController<MainActivity> c = main("a9@example.com");
        String token = ShadowFirebaseMessaging.currentToken();
        // Registration is asynchronous: the test waits until the shadow's current token appears as
        // a device row, then checks that the row belongs to this user.
        TestBackend.await(() -> store.devices.containsKey(token));
        assertEquals(store.userByEmail("a9@example.com").id, store.devices.get(token).userId);

        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        // The gcm.* keys are the ones a RemoteMessage reads as its notification part. This one has
        // a title but only a whitespace body.
        Bundle blank = new Bundle();
        blank.putString("gcm.n.e", "1");
        blank.putString("gcm.notification.title", "Nothing");
        blank.putString("gcm.notification.body", "  ");
        service.onMessageReceived(new RemoteMessage(blank));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A body of only blanks produces no notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.notification.title", "Vitamin D");
        push.putString("gcm.notification.body", "Time for your dose");
        push.putString("open", "reminders");
        service.onMessageReceived(new RemoteMessage(push));
        // A later push with another target leaves the earlier notification's target alone.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        // The same bundle is reused with its title and target overwritten, so the second message
        // differs only in those two fields.
        push.putString("gcm.notification.title", "Weekly report");
        push.putString("open", "progress");
        service.onMessageReceived(new RemoteMessage(push));
        // Two notifications, one per message, not one replacing the other.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().stream()
                .filter(x -> "Vitamin D".equals(x.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // Delivering the saved content intent to the running activity stands in for the user's
        // tap. It must still lead to reminders although the later push targeted progress.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        c.newIntent(tap);
        assertTrue(started(RemindersActivity.class) != null);
    }

    @Test
    public void welcomeOnFirstRunAndAgainFromProfile() throws Exception {
        TestBackend.signIn(app, "a10@example.com");
        // Set after the sign-in but before the activity is built, so the startup check sees a user
        // who has not been welcomed.
        store.userByEmail("a10@example.com").profile.put("welcomed", false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // A one-element array, because the lambda below can only capture an effectively final
        // variable yet must keep the intent it found.
        Intent[] first = new Intent[1];
        TestBackend.await(() -> (first[0] = started(WelcomeActivity.class)) != null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, first[0]).setup().get();
        // Five taps page through to where the profile button is shown.
        for (int i = 0; i < 5; i++) welcome.nextButton.performClick();
        assertEquals(View.VISIBLE, welcome.profileButton.getVisibility());
        welcome.profileButton.performClick();
        assertTrue(welcome.isFinishing());
        Intent toProfile = started(MainActivity.class);
        // Finishing the welcome writes `welcomed = true` to the server. The test waits for that
        // before it hands the MainActivity intent to the existing activity.
        TestBackend.await(() -> Boolean.TRUE.equals(store.userByEmail("a10@example.com").profile.get("welcomed")));
        c.newIntent(toProfile);
        TestBackend.await(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProfileFragment);

        ProfileFragment f = profile(c);
        f.binding.welcomeAgainButton.performClick();
        Intent again = started(WelcomeActivity.class);
        // The profile's button starts the welcome again, marked with the `again` extra.
        assertTrue(again.getBooleanExtra("again", false));
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class, again).setup().get();
        second.skipButton.performClick();
        assertTrue(second.isFinishing());
        // Skipping the repeated welcome just closes it. No MainActivity is started this time.
        assertNull(started(MainActivity.class));
    }

    @Test
    public void profileEditSaveAndDisplaySettings() throws Exception {
        ActivityController<MainActivity> c = main("a11@example.com");
        ProfileFragment f = profile(c);
        f.binding.nameInput.setText("Bea");
        f.binding.languageSpinner.setSelection(2); // ES
        f.binding.weightUnitSpinner.setSelection(1); // LB
        // Runs the pending main-looper work, so the spinner selection callbacks (the weight unit
        // among them) are handled before the weight is typed.
        ShadowLooperIdle();
        f.binding.currentWeightInput.setText("154");
        // 300 is out of range, so saving is refused in the app. The store keeps the default name,
        // as the assertion below shows.
        f.binding.heightInput.setText("300");
        f.binding.saveButton.performClick();
        TestBackend.await(() -> f.binding.saveButton.isEnabled());
        assertEquals("Tester", store.userByEmail("a11@example.com").text("name")); // refused locally
        f.binding.heightInput.setText("170");
        f.binding.saveButton.performClick();
        // With height 170 the save goes through. The test waits for the new name in the store,
        // then for the saved message.
        TestBackend.await(() -> "Bea".equals(store.userByEmail("a11@example.com").text("name")));
        TestBackend.await(() -> f.getString(R.string.saved).contentEquals(f.binding.messageText.getText()));
        Store.User u = store.userByEmail("a11@example.com");
        assertEquals("LB", u.text("weightUnit"));
        assertEquals("ES", u.text("language"));
        // Saving ES also sets the application locales to "es", which the next activity picks up.
        assertEquals("es", androidx.appcompat.app.AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The next screen shows the chosen language.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Hoy", next.binding.bottomNavigation.getMenu().findItem(R.id.nav_today).getTitle().toString());
        app.ui.TodayFragment today = (app.ui.TodayFragment) next.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals("Escribir", today.binding.typeButton.getText().toString());
        // Built the same way as the app's eyebrow text: today's weekday, spelled in Spanish and
        // upper-cased with the Spanish locale.
        String weekday = java.time.LocalDate.now().getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, new java.util.Locale("es"));
        assertEquals(weekday.toUpperCase(new java.util.Locale("es")), today.binding.greetingEyebrow.getText().toString());
        // App locales are process-wide, so they are reset before other tests run.
        androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(androidx.core.os.LocaleListCompat.getEmptyLocaleList());
        // 154 lb × 0.45359237 = 69.853 kg, within 0.05 of 69.85, so the weight is stored in
        // kilograms.
        assertEquals(69.85, ((Number) u.profile.get("currentWeightKg")).doubleValue(), 0.05);

        f.binding.textSizeLg.performClick();
        // The text-size choice is stored only in local preferences, under `text` in
        // `donekind.display`.
        assertEquals("lg", app.getSharedPreferences("donekind.display", 0).getString("text", null));
        // The fragment is looked up again, so the next click reaches the ProfileFragment shown
        // now.
        ProfileFragment after = profile(c);
        after.binding.appearanceButton.performClick();
        AlertDialog pick = awaitDialog(null);
        // Position 1 of the list is the dark theme; the null view is allowed by
        // `performItemClick`.
        pick.getListView().performItemClick(null, 1, 1); // dark
        assertEquals("dark", app.getSharedPreferences("donekind.appearance", 0).getString("theme", null));
        assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES, androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static, so it is put back to follow-system.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static void ShadowLooperIdle() {
        // Runs all tasks now queued on the main looper.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(shadows = ShadowFirebaseMessaging.class)
    public void pushSettingsStatusSwitchAndTest() throws Exception {
        ActivityController<MainActivity> c = main("a12@example.com");
        // The device must be registered before the profile opens, so the status text below can
        // count it.
        TestBackend.await(() -> store.devices.containsKey(ShadowFirebaseMessaging.currentToken()));
        ProfileFragment f = profile(c);
        TestBackend.await(() -> f.binding.testPushButton.isEnabled());
        // `push_ready` formatted with 1, the one device registered for this user.
        assertEquals(f.getString(R.string.push_ready, 1), f.binding.pushStatusText.getText().toString());
        f.binding.testPushButton.performClick();
        Store.User u = store.userByEmail("a12@example.com");
        // The button is disabled while the test push is sent. The wait ends when it is enabled
        // again and the store holds a notification for this user.
        TestBackend.await(() -> f.binding.testPushButton.isEnabled()
                && store.notifications.stream().anyMatch(n -> n.userId == u.id));
        f.binding.pushSwitch.performClick();
        // Turning the switch off is saved to the server as `pushEnabled = false`.
        TestBackend.await(() -> Boolean.FALSE.equals(u.profile.get("pushEnabled")));
    }

    @Test
    public void logOutReturnsToSignIn() throws Exception {
        ActivityController<MainActivity> c = main("a13@example.com");
        ProfileFragment f = profile(c);
        f.binding.logoutButton.performClick();
        // Logging out finishes MainActivity, starts LoginActivity and clears the API's signed-in
        // state.
        TestBackend.await(() -> c.get().isFinishing());
        assertTrue(started(LoginActivity.class) != null);
        assertFalse(NourishApi.getInstance(app).isSignedIn());
    }

    @Test
    public void setPasswordWithCodeThenDeleteAccount() throws Exception {
        ActivityController<MainActivity> c = main("a13b@example.com");
        ProfileFragment f = profile(c);
        f.binding.changePasswordButton.performClick();
        AlertDialog set = awaitDialog(null);
        // The button is found by its label, the security-code string. Clicking it asks the server
        // to send a code to the user's e-mail.
        views(set, com.google.android.material.button.MaterialButton.class).stream()
                .filter(b -> f.getString(R.string.signin_security_code).contentEquals(b.getText())).findFirst().get().performClick();
        TestBackend.await(() -> store.lastCode("a13b@example.com") != null);
        // In layout order: the code, the new password, the repeat.
        List<EditText> fields = views(set, EditText.class);
        fields.get(0).setText(store.lastCode("a13b@example.com"));
        fields.get(1).setText("new password 1");
        fields.get(2).setText("new password 2");
        set.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The repeat differs, so the dialog stays open and nothing is sent.
        assertTrue(set.isShowing()); // the repeat differs
        fields.get(2).setText("new password 1");
        set.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> !set.isShowing());
        Store.User u = store.userByEmail("a13b@example.com");
        // The stub checks the stored password, showing the server accepted the change.
        assertTrue(Store.checkPassword(u, "new password 1"));

        f.binding.deleteAccountButton.performClick();
        // Passing `set` makes the wait require the delete dialog, not the one just closed.
        AlertDialog delete = awaitDialog(set);
        EditText password = views(delete, EditText.class).get(0);
        password.setText("wrong password");
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server refuses a wrong password. The error shows on the field and the dialog stays.
        TestBackend.await(() -> password.getError() != null);
        password.setText("new password 1");
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> c.get().isFinishing());
        // A right password removes the user from the store, finishes MainActivity and returns to
        // sign-in.
        assertNull(store.userByEmail("a13b@example.com"));
        assertTrue(started(LoginActivity.class) != null);
    }
}
