package com.talrino.nourish.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import com.talrino.nourish.AchievementsActivity;
import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.TestBackend;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.talrino.nourish.ui.core.ProgressOverviewView;

import api.ApiCallback;
import api.NourishApi;
import stubs.backend.Store;

/** The Progress tab. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {
    /**
     * Reassigned in setUp, so each test gets its own application.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.get(); // sets the base URL NourishApi reads when its class loads
    }

    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }

    /** Main screen, Progress tab. */
    MainActivity openProgress() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_progress).performClick();
        // The tab's root appears asynchronously after the click, so this waits for it before
        // callers look up its children.
        TestBackend.await(() -> main.findViewById(R.id.progressRoot) != null);
        return main;
    }

    static String text(MainActivity main, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view is not in the layout yet; callers therefore wait for the tab first.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static String chartDay(LocalDate day) {
        // Formats a day as the chart readout shows it: day of month without padding, then the
        // short month name in the default locale.
        return day.format(java.time.format.DateTimeFormatter.ofPattern("d MMM", java.util.Locale.getDefault()));
    }

    /** The view under root that shows this text. */
    static View find(View v, String text) {
        // Depth-first in child order: returns the first TextView (buttons included) whose whole
        // text equals the given text, or null if none does.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Every text shown under a view. */
    static String all(View v) {
        // A TextView contributes its text and a newline, a ViewGroup contributes its children's
        // texts in order, and any other view contributes nothing. An empty result therefore means
        // no TextView lies below v.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(all(g.getChildAt(i)));
        }
        return sb.toString();
    }

    /** Sends a request through the app's client and waits for its reply. */
    static JSONObject send(String method, String path, JSONObject body) throws Exception {
        // A one-slot array lets the anonymous callback hand back either the JSON reply or the
        // error message. The wait ends when either arrives, and an error fails the assertion with
        // the message as its text.
        Object[] reply = new Object[1];
        NourishApi.getInstance(RuntimeEnvironment.getApplication()).postRequest(method, path, body, new ApiCallback() {
            public void onSuccess(JSONObject r) {
                reply[0] = r;
            }

            public void onError(String message) {
                reply[0] = message;
            }
        });
        TestBackend.await(() -> reply[0] != null);
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof JSONObject);
        return (JSONObject) reply[0];
    }

    @Test
    public void dashboardShowsGoalsMotivationAchievementsAndHealth() throws Exception {
        // The user is created directly in the store with 80 kg current weight, a 70 kg target and
        // 3 workouts a week. The goals therefore read 0% of the weight goal and 1 of 3 workouts,
        // which is 33%.
        Store.User user = TestBackend.get().store().createUser("e4@example.com", "Tester", "en");
        user.profile.put("welcomed", true);
        user.profile.put("targetWeightKg", 70);
        user.profile.put("currentWeightKg", 80);
        user.profile.put("workoutsPerWeek", 3);
        TestBackend.signIn(app, "e4@example.com");
        // Today in UTC: the date the activity entry is posted under, and the date the sync state
        // must show.
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        send("POST", "/api/activity/daily/batch", new JSONObject().put("items", new JSONArray().put(new JSONObject()
                .put("date", today).put("steps", 8000).put("sleepMinutes", 450).put("source", "HEALTH_CONNECT"))));
        // A strength workout counts towards the week's workouts.
        java.time.Instant now = java.time.Instant.now();
        // A 30-minute workout ending now is the one workout counted toward the week's 3.
        send("POST", "/api/training/workouts", new JSONObject().put("startedAt", now.minusSeconds(1800).toString())
                .put("completedAt", now.toString()).put("exercises", new JSONArray().put(new JSONObject().put("exerciseId", 4))));
        MainActivity main = openProgress();
        // The tab's parts load by separate requests.
        TestBackend.await(() -> text(main, R.id.healthSyncState).contains(today)
                && !text(main, R.id.motivationHeadline).isEmpty() && !text(main, R.id.goalsText).isEmpty()
                && !text(main, R.id.healthSummary).isEmpty() && !text(main, R.id.achievementsSummary).isEmpty()
                && !all(main.findViewById(R.id.recentAchievements)).isEmpty());
        assertEquals("Keep going", text(main, R.id.motivationHeadline));
        assertEquals("Reach your target weight  ·  0%\n80.0 kg / 70.0 kg  ·  Active\n\n"
                + "Workouts this week  ·  33%\n1.0 / 3.0  ·  Active", text(main, R.id.goalsText));
        // 450 sleep minutes are shown as 450 / 60 = 7.5 h, and 8000 steps are shown with a
        // grouping comma.
        assertEquals("Steps: 8,000\nSleep: 7.5 h", text(main, R.id.healthSummary));
        assertEquals("0 of 8 achievements unlocked", text(main, R.id.achievementsSummary));
        assertEquals("Next: ✅ First check-in: 0%\n", all(main.findViewById(R.id.recentAchievements)));
        main.findViewById(R.id.openAchievementsButton).performClick();
        // Robolectric records the launched activity instead of starting it, so the captured intent
        // is used to build AchievementsActivity and wait for its list to load.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        AchievementsActivity list = Robolectric.buildActivity(AchievementsActivity.class, next).setup().get();
        TestBackend.await(() -> all(list.getWindow().getDecorView()).contains("First check-in"));
    }

    @Test
    public void explorerAndOverview() throws Exception {
        TestBackend.signIn(app, "e5@example.com");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Weights of 80, 79 and 78 kg are posted 40, 10 and 0 days ago, so the oldest falls inside
        // the 90-day range but outside the 30-day one.
        int[] daysAgo = {40, 10, 0};
        for (int i = 0; i < 3; i++) {
            send("POST", "/api/weight", new JSONObject().put("date", today.minusDays(daysAgo[i]).toString())
                    .put("weight", 80 - i).put("unit", "KG").put("source", "MANUAL"));
        }
        send("POST", "/api/activity/daily/batch", new JSONObject().put("items", new JSONArray().put(new JSONObject()
                .put("date", today.toString()).put("steps", 6000))));
        send("POST", "/api/meals", new JSONObject().put("mealType", "LUNCH").put("items", new JSONArray().put(new JSONObject()
                .put("name", "Chicken and rice").put("amount", 1).put("calories", 412).put("protein", 24).put("carbs", 40).put("fat", 9))));
        MainActivity main = openProgress();
        // All three readings fall in the default 90-day range; the latest is 78.0 kg, and the
        // change is 78 - 80 = -2.0 kg.
        TestBackend.await(() -> text(main, R.id.statDays).equals("3 of 90 days"));
        assertEquals("78.0 kg", text(main, R.id.metricValue));
        assertTrue(text(main, R.id.metricChange).startsWith("-2.0 kg"));
        // Within 30 days only the readings from 10 days ago and today remain, giving 78 - 79 =
        // -1.0 kg.
        main.findViewById(R.id.range30).performClick();
        TestBackend.await(() -> text(main, R.id.statDays).equals("2 of 30 days"));
        assertEquals("-1.0 kg · since " + today.minusDays(10), text(main, R.id.metricChange));
        View chart = main.findViewById(R.id.metricChart);
        // One left-key press on the chart moves the readout from today's point to the one before
        // it: 79.0 kg, ten days ago.
        chart.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(chartDay(today.minusDays(10)) + ": 79.0 kg", text(main, R.id.chartReadout));
        Spinner group = main.findViewById(R.id.metricGroup);
        assertEquals("Nutrition", group.getAdapter().getItem(1));
        assertEquals("Activity", group.getAdapter().getItem(2));
        // Index 2 of the group spinner is Activity, whose value is today's 6000 steps.
        group.setSelection(2);
        TestBackend.await(() -> text(main, R.id.metricValue).equals("6,000 steps"));
        assertEquals("Steps", text(main, R.id.metricLabel));

        ProgressOverviewView overview = main.findViewById(R.id.progressOverview);
        // The meal logged today feeds the Calories and Protein pages.
        assertTrue(all(overview).contains("Calories eaten\n412 kcal\n"));
        // Selecting a tab posts the page change, so the main looper is idled before the pager's
        // text is read.
        overview.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertTrue(all(overview).contains("Protein\n24 g\n"));
        overview.tabLayout.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        // Tab index 3 is the fourth of six pages, the weight page, which shows the latest 78 kg
        // and a change of -2 kg.
        assertEquals("4 / 6", overview.pageLabel.getText().toString());
        assertTrue(all(overview).contains("Weight\n78 kg\nChange: -2 kg\n"));
        find(overview, "Readings").performClick();
        ShadowLooper.idleMainLooper();
        // The Readings dialog lists every reading oldest first, including the one from 40 days ago
        // that the 30-day range left out of the chart.
        assertTrue(all(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                today.minusDays(40) + " · 80 kg\n" + today.minusDays(10) + " · 79 kg\n" + today + " · 78 kg\n"));
    }

    @Test
    public void logWeight() throws Exception {
        TestBackend.signIn(app, "e6@example.com");
        MainActivity main = openProgress();
        TestBackend.await(() -> all(main.findViewById(R.id.progressTrendsPanel)).contains("No data in this range yet."));
        TextView input = main.findViewById(R.id.weightInput);
        // A comma decimal separator is accepted, so 72,5 is saved and shown as 72.5 kg. After the
        // save the field is cleared and a toast is shown.
        input.setText("72,5");
        main.findViewById(R.id.saveWeightButton).performClick();
        TestBackend.await(() -> text(main, R.id.metricValue).equals("72.5 kg"));
        assertEquals("Weight saved", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void weightInputIsCheckedInTheProfileUnit() throws Exception {
        TestBackend.signIn(app, "e6lb@example.com");
        // The unit is set in the store after sign-in, so the tab opened next loads a profile in
        // pounds.
        TestBackend.get().store().userByEmail("e6lb@example.com").profile.put("weightUnit", "LB");
        MainActivity main = openProgress();
        TestBackend.await(() -> all(main.findViewById(R.id.progressTrendsPanel)).contains("No data in this range yet."));
        TextView input = main.findViewById(R.id.weightInput);
        TextInputLayout layout = main.findViewById(R.id.weightInputLayout);
        View save = main.findViewById(R.id.saveWeightButton);
        // Each case pairs an input with the field error expected after a save tap. A blank input
        // gives the empty-field message. Text, NaN and the numbers 44 and 1103 all give the
        // invalid-weight message.
        String[][] cases = {{" ", "Enter weight"}, {"abc", "Enter a valid weight."}, {"NaN", "Enter a valid weight."},
            {"44", "Enter a valid weight."}, {"1103", "Enter a valid weight."}};
        for (String[] c : cases) {
            input.setText(c[0]);
            save.performClick();
            // The input string doubles as the failure message, so a failing assertion names its
            // case.
            assertEquals(c[0], c[1], String.valueOf(layout.getError()));
        }
        // Sent as pounds; the series comes back in kg to one decimal (72.6) and is shown in pounds.
        input.setText("160");
        save.performClick();
        // 160 lb is 160 × 0.45359237 ≈ 72.57 kg, stored as 72.6 kg. Converted back, 72.6 kg ≈
        // 160.06 lb, shown as 160.1 lb.
        TestBackend.await(() -> text(main, R.id.metricValue).equals("160.1 lb"));
        // A valid save clears the error left by the last rejected case.
        assertEquals(null, layout.getError());
    }
}
