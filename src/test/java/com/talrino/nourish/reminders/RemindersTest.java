/*
 * Drives the reminders feature through its screens and a test backend. Each test signs in through
 * TestBackend and opens screens with Robolectric. It then checks the result in two places: in the
 * views, and in what the backend returns for the same token. The helpers `openReminders`, `dose`
 * and `pending` are shared by several tests. The last test calls `ReminderHelper.saveReminders`
 * directly, so it can check how the next alarm is picked without the network. `settle` runs after
 * each test.
 */
package com.talrino.nourish.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.TestBackend;
import com.talrino.nourish.Views;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.Chip;

import app.math.ReminderHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reminders, doses and their alarms. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        // JUnit runs @After methods even when the test fails, so the draining happens on every
        // outcome.
        TestBackend.finish();
    }


    /** Opens the reminders page the way a user does: Today tab, "manage doses". */
    static RemindersActivity openReminders() throws Exception {
        // `setup()` takes the activity through create, start and resume. The manage button is
        // polled for rather than looked up once, because it may not exist yet right after setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.await(() -> main.findViewById(R.id.dosesManageButton) != null);
        main.findViewById(R.id.dosesManageButton).performClick();
        // Under Robolectric a click does not launch the next activity; the shadow only records the
        // intent. That intent is then used to build `RemindersActivity`, so any extras it carries
        // reach the page.
        Intent next = shadowOf(main).getNextStartedActivity();
        RemindersActivity page = Robolectric.buildActivity(RemindersActivity.class, next).setup().get();
        // The page counts as ready once its "add" entry is in `container`, and callers click that
        // entry straight away.
        TestBackend.await(() -> Views.withText(page.container, page.getString(R.string.reminders_add)) != null);
        return page;
    }

    @Test
    public void createEditDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The token is kept for direct backend reads that check what the UI saved.
        String token = TestBackend.signIn(app, "f1@example.com");
        RemindersActivity page = openReminders();
        Views.withText(page.container, page.getString(R.string.reminders_add)).performClick();
        // The add entry opens the edit sheet as a dialog. `getLatestDialog` returns the most
        // recently shown dialog, and its decor view is searched for fields and buttons.
        Dialog sheet = ShadowDialog.getLatestDialog();
        android.view.View root = sheet.getWindow().getDecorView();
        // The first EditText is the name. It is the only field filled here, so the assertion below
        // checks the defaults: 09:00, every day.
        Views.all(root, EditText.class).get(0).setText("Vitamin D");
        Views.withText(root, page.getString(R.string.reminder_save)).performClick();
        TestBackend.await(() -> Views.withText(page.container, "Vitamin D") != null);
        assertTrue(Views.text(page.container).contains("09:00 · " + page.getString(R.string.reminder_every_day)));

        // Edit: tap the card, rename, pick Monday only.
        ((android.view.View) Views.withText(page.container, "Vitamin D").getParent().getParent()).performClick();
        // The card is reached as the grandparent of the name's TextView and clicked to reopen the
        // sheet.
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Views.all(root, EditText.class).get(0).setText("Omega 3");
        // Chips tagged with an Integer are the weekday chips. Unchecking every tag above 1 leaves
        // only day 1, which the server then stores as [1]. Chips without an Integer tag are left
        // as they are.
        for (Chip day : Views.all(root, Chip.class)) if (day.getTag() instanceof Integer && (Integer) day.getTag() > 1) day.setChecked(false);
        Views.withText(root, page.getString(R.string.reminder_save)).performClick();
        TestBackend.await(() -> Views.withText(page.container, "Omega 3") != null);
        // Reads reminder 0 from the backend, which relies on this account holding this single
        // reminder.
        JSONObject stored = Views.backendGet(token, "/api/reminders").getJSONArray("reminders").getJSONObject(0);
        assertEquals("Omega 3", stored.getString("name"));
        assertEquals("[1]", stored.getJSONArray("days").toString());

        // Delete: tap the card, Delete, confirm.
        ((android.view.View) Views.withText(page.container, "Omega 3").getParent().getParent()).performClick();
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Delete opens a confirmation AlertDialog; its positive button removes the reminder, and
        // the list then shows its empty text.
        Views.withText(root, page.getString(R.string.reminder_delete)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> Views.withText(page.container, page.getString(R.string.reminders_empty)) != null);

        // Permission fix-up: exact alarms are off under Robolectric; Allow opens the system page.
        Views.withText(page.container, page.getString(R.string.reminders_allow)).performClick();
        // The exact-alarm settings action is compared as a literal string.
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(page).getNextStartedActivity().getAction());
    }

    /**
     * Returns the first entry of the server's "today" list whose "time" equals the given string
     * exactly (e.g. "08:00"), or null when none matches.
     */
    static JSONObject dose(String token, String time) throws Exception {
        org.json.JSONArray today = Views.backendGet(token, "/api/reminders").getJSONArray("today");
        for (int i = 0; i < today.length(); i++) if (today.getJSONObject(i).getString("time").equals(time)) return today.getJSONObject(i);
        return null;
    }

    /**
     * Reads the queue of dose taps the app could not deliver. A missing key reads as "[]", so an
     * empty queue and one never written compare the same.
     */
    static String pending(Application app) {
        return app.getSharedPreferences("donekind.reminders", 0).getString("pending", "[]");
    }

    @Test
    public void doseTakenUndoneAndQueuedTapReplayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = TestBackend.signIn(app, "f2@example.com");
        // The reminder is created through the backend, not the sheet. org.json accepts the
        // unquoted keys and single quotes in this JSON. The returned id is reused for the queued
        // tap below.
        long id = Views.backend(token, "POST", "/api/reminders",
                new JSONObject("{name:'Iron',times:['08:00']}")).getLong("id");
        // Taken on the Today tab, undone on the reminders page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.View doses = main.findViewById(R.id.dosesList);
        // The "taken" button appears only after the Today tab has loaded its doses, so the test
        // waits for it before clicking.
        TestBackend.await(() -> Views.withText(doses, app.getString(R.string.reminder_taken)) != null);
        Views.withText(doses, app.getString(R.string.reminder_taken)).performClick();
        TestBackend.await(() -> Views.withText(doses, app.getString(R.string.reminder_undo)) != null);
        // The server flag is checked only after the label has flipped to undo, meaning the request
        // has gone through.
        assertTrue(dose(token, "08:00").getBoolean("taken"));
        RemindersActivity page = openReminders();
        Views.withText(page.container, page.getString(R.string.reminder_undo)).performClick();
        TestBackend.await(() -> Views.withText(page.container, page.getString(R.string.reminder_taken)) != null);
        assertEquals(false, dose(token, "08:00").getBoolean("taken"));

        // A tap the server refuses (no dose at 20:00 yet) is queued ...
        String date = java.time.LocalDate.now().toString();
        // A one-element array, because a lambda can only capture an effectively final local and
        // must still set the flag.
        boolean[] done = {false};
        // Calls the tracker directly for 20:00, a time the reminder does not have yet. The test
        // waits only for the callback, then inspects the queue.
        tracking.AnalyticsTracker.logDoseTaken(id, app, r -> done[0] = true, date, "20:00");
        TestBackend.await(() -> done[0]);
        // The queued entry keeps the keys in the order id, date, time. For example, id 7 gives
        // [{"id":7,"date":…,"time":"20:00"}].
        assertEquals("[{\"id\":" + id + ",\"date\":\"" + date + "\",\"time\":\"20:00\"}]", pending(app));
        // ... and replayed when the app starts next, once the server accepts it.
        Views.backend(token, "PUT", "/api/reminders/" + id, new JSONObject("{name:'Iron',times:['08:00','20:00']}"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The queue is already empty when `setup()` returns, but the server mark is awaited
        // separately, so the two need not happen at the same moment.
        assertEquals("[]", pending(app));
        TestBackend.await(() -> { try { return dose(token, "20:00").getBoolean("taken"); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    @Test
    public void alarmFiresNotificationWithTakenAndSnooze() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = TestBackend.signIn(app, "f3@example.com");
        // Seconds and nanos are zeroed so that `toLocalTime().toString()` gives plain "HH:mm",
        // such as "14:05". Late in the evening, two hours ahead lands on tomorrow, which is why
        // the date extra is compared with `at`'s own date.
        java.time.LocalDateTime at = java.time.LocalDateTime.now().plusHours(2).withSecond(0).withNano(0);
        String time = at.toLocalTime().toString();
        Views.backend(token, "POST", "/api/reminders", new JSONObject().put("name", "Zinc").put("dose", "1 tab")
                .put("times", new org.json.JSONArray().put(time)));
        // The app's start fetches the reminders and arms the next alarm.
        Robolectric.buildActivity(MainActivity.class).setup();
        android.app.AlarmManager alarms = app.getSystemService(android.app.AlarmManager.class);
        // Arming waits for the reminders fetch to finish, so the alarm is polled for.
        TestBackend.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.getTriggerAtMs());
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(at.toLocalDate().toString(), fire.getStringExtra("date"));
        // Fires the alarm's PendingIntent by hand. Idling the main looper lets whatever it targets
        // run before the notification is read.
        alarm.operation.send();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.reminder_notification_title, time), n.extras.getString(android.app.Notification.EXTRA_TITLE));
        // The body is the reminder name and its dose, joined by " — ".
        assertEquals("Zinc — 1 tab", n.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.reminder_taken), n.actions[0].title.toString());
        // The chain is re-armed (the clock has not moved: the same dose is still the next one), once.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(alarm.getTriggerAtMs(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

        // Snooze: the notification goes and the same dose fires again in ten minutes.
        long before = System.currentTimeMillis();
        n.actions[1].actionIntent.send();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(nm).size());
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm snooze = shadowOf(alarms).peekNextScheduledAlarm();
        assertTrue(Math.abs(snooze.getTriggerAtMs() - before - 600_000) < 5_000);
        // The snooze alarm carries the original time extra, so it refires that same dose.
        assertEquals(time, shadowOf(snooze.operation).getSavedIntent().getStringExtra("time"));

        // Taken: the dose is marked on the server (undoing it there finds it).
        n.actions[0].actionIntent.send();
        // DELETE on the dose's date and time answers "removed" true only if the dose was marked.
        // It is polled because the Taken action reaches the server asynchronously.
        String undo = "/api/reminders/" + Views.backendGet(token, "/api/reminders").getJSONArray("reminders").getJSONObject(0).getLong("id")
                + "/doses?date=" + at.toLocalDate() + "&time=" + time;
        TestBackend.await(() -> { try { return Views.backend(token, "DELETE", undo, null).getBoolean("removed"); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    /** The sheet's checks, the server's refusal shown in place, and a comma as the decimal mark. */
    @Test
    public void sheetChecksInput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = TestBackend.signIn(app, "f1rules@example.com");
        RemindersActivity page = openReminders();
        Views.withText(page.container, page.getString(R.string.reminders_add)).performClick();
        android.view.View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The indices below rely on this field order.
        java.util.List<EditText> fields = Views.all(root, EditText.class); // name, dose, stock, per dose, notes
        android.widget.TextView save = Views.withText(root, page.getString(R.string.reminder_save));
        save.performClick();
        assertTrue(Views.text(root).contains(page.getString(R.string.reminder_name_needed)));
        fields.get(0).setText("Magnesium");
        // Unchecks every weekday chip, which leaves no day selected.
        for (Chip day : Views.all(root, Chip.class)) if (day.getTag() instanceof Integer) day.setChecked(false);
        save.performClick();
        assertTrue(Views.text(root).contains(page.getString(R.string.reminder_days_needed)));
        for (Chip day : Views.all(root, Chip.class)) if (day.getTag() instanceof Integer) day.setChecked(true);
        // "3O" ends in the letter O, not a zero, so the number check refuses it before anything is
        // sent.
        fields.get(2).setText("3O");
        save.performClick();
        assertTrue(Views.text(root).contains(page.getString(R.string.reminder_check_numbers)));
        fields.get(2).setText("30");
        // Zero passes the sheet's own checks; the server's refusal message is then shown inside
        // the sheet.
        fields.get(3).setText("0");
        save.performClick();
        // The wait also requires the save button to be enabled, so that the next click lands on a
        // live button.
        TestBackend.await(() -> Views.text(root).contains("The amount per dose must be positive") && save.isEnabled());
        // "0,5" is accepted with a comma and stored as 0.5.
        fields.get(3).setText("0,5");
        save.performClick();
        TestBackend.await(() -> Views.withText(page.container, "Magnesium") != null);
        JSONObject stored = Views.backendGet(token, "/api/reminders").getJSONArray("reminders").getJSONObject(0);
        assertEquals(0.5, stored.getDouble("perDose"), 0);
        assertEquals(30, stored.getDouble("stock"), 0);
    }

    /** The next alarm skips paused, ended, not yet started reminders and other weekdays. */
    @Test
    public void nextAlarmFollowsTheSchedule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every reminder but one would fire today or tomorrow at 12:00 if it were not skipped. The
        // only one the schedule allows fires two days out, so a wrong pick shows up as an earlier
        // trigger.
        java.time.LocalDate today = java.time.LocalDate.now();
        String every = "[1,2,3,4,5,6,7]";
        org.json.JSONArray list = new org.json.JSONArray()
                .put(new JSONObject("{id:1,name:'Paused',times:['12:00'],active:false,days:" + every + "}"))
                .put(new JSONObject("{id:2,name:'Ended',times:['12:00'],courseEnded:true,days:" + every + "}"))
                .put(new JSONObject("{id:3,name:'Ends',times:['12:00'],days:" + every + "}").put("endsOn", today.minusDays(1).toString()))
                .put(new JSONObject("{id:4,name:'Later',times:['12:00'],days:" + every + "}").put("startsOn", today.plusDays(3).toString()))
                .put(new JSONObject("{id:5,name:'Weekly',times:['12:00','11:30']}")
                        .put("days", new org.json.JSONArray().put(today.plusDays(2).getDayOfWeek().getValue())));
        // The alarm is asserted right after this call with no wait, so saving arms it within the
        // same call.
        ReminderHelper.saveReminders(app, list);
        android.app.AlarmManager alarms = app.getSystemService(android.app.AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(today.plusDays(2).atTime(11, 30).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(),
                shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }
}
