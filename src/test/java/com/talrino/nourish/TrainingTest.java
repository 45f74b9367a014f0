/*
 * Robolectric tests of the Training tab and the screens it opens: programs, the exercise library,
 * the live workout, the builder, history, the calendar, the AI wish and Health Connect heart rate.
 * Each test signs a new email into the test backend and goes through the login screen to
 * MainActivity, then waits until the tab's data has loaded. It then clicks through views and
 * dialogs, polling with TestBackend.await, and checks both what is shown and what the backend has
 * stored, which it reads with call() using the session token. Activities that the app starts are
 * only recorded by Robolectric, so the tests build each one themselves from the recorded intent.
 */
package com.talrino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.TrainingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D: the training jobs, from the launcher activity through the Training tab. */
@RunWith(RobolectricTestRunner.class)
// The live workout's clock (System.currentTimeMillis in these classes) runs on Robolectric's clock.
@org.robolectric.annotation.Config(instrumentedPackages = {"com.talrino.nourish.training", "app.training", "androidx.activity.RepeatingRefresh"})
public class TrainingTest {
    // These are set by openTraining, and draft() and the waits read main, so openTraining has to
    // run first in every test.
    MainActivity main;
    org.robolectric.android.controller.ActivityController<MainActivity> mainController;
    // The bearer token from signIn, which call() sends. It is null until openTraining has run.
    String token;

    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        // This waits up to ten seconds for the API's executor to finish, removes the callbacks
        // still queued on its main handler and clears the singleton, so the next test gets a fresh
        // instance.
        TestBackend.finish();
    }

    /** The stand-in first: it sets the base URL NourishApi reads when its class loads. */
    @org.junit.Before
    public void backendFirst() throws Exception {
        TestBackend.get();
        // Robolectric's clock is set to wall time so that instants the tests build from
        // Instant.now(), such as a draft started seven hours ago, agree with the time the
        // instrumented classes read.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Signs in, starts at the launcher, taps the Training tab; returns the tab once loaded. */
    TrainingFragment openTraining(String email) throws Exception {
        // With ai false, openTraining also waits until the API reports AI as disabled.
        return openTraining(email, false);
    }

    TrainingFragment openTraining(String email, boolean ai) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // signIn creates the user on the first use of an email, issues a token, drops the previous
        // API instance and saves the token as the device session.
        token = TestBackend.signIn(app, email);
        // The trial is requested after the token exists, since call() needs it, and before any
        // screen loads, so the first AI check can already see it.
        if (ai) call("POST", "/api/users/me/ai/plan/trial", "{}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a session already saved, LoginActivity starts the next screen. Robolectric only
        // records that intent, so MainActivity is built from it here.
        Intent next = shadowOf(login).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
        // The wait covers both the first fragment in R.id.content and the AI flag matching the
        // requested mode. For ai = true, the flag has to reflect the trial that was just
        // requested.
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null
                && api.NourishApi.getInstance(main).isAiEnabled() == ai);
        // Tapping the tab replaces the fragment, possibly on a later pass of the looper, which is
        // why the next line waits for a TrainingFragment to appear.
        main.findViewById(R.id.nav_training).performClick();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TrainingFragment);
        TrainingFragment f = (TrainingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        // All three are filled from backend replies, so a child in the stat row and in the program
        // list, plus a non-empty eyebrow, mean the tab has finished loading.
        TestBackend.await(() -> f.binding.statRow.getChildCount() > 0 && f.binding.programList.getChildCount() > 0
                && f.binding.nextEyebrow.length() > 0);
        return f;
    }

    /** A request to the stand-in as the signed-in user, for what a test sets up beside the screen. */
    String call(String method, String path, String body) throws Exception {
        // A new connection is opened for each call, to the URL that TestBackend reports, without
        // going through the app.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestBackend.get().url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json");
        // GET sends no body. Every other method writes the given body, for example "{}" for the
        // trial request.
        if (!method.equals("GET")) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on getInputStream when the status is 400 or above, so those
        // bodies are read from the error stream instead. Callers then get refusals as text, such
        // as "AI is not enabled".
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The view showing exactly this text (a button or label the app built in code). */
    static View byText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches any TextView whose text contains the string, ignoring case, so
        // the next line keeps only an exact match. For example, "Save" would otherwise also find
        // "Save workout".
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) return v;
        throw new AssertionError("no view shows " + text);
    }

    /** A stored-draft shape of the app's own: push-ups, 3 sets, done sets at the start time. */
    app.training.WorkoutDraft draft(String title, java.time.Instant started, int doneSets) throws Exception {
        org.json.JSONArray done = new org.json.JSONArray();
        // Each done set gets 10 reps and a doneAt equal to the start time. doneSets = 0 gives an
        // empty completed array, which is the empty draft in the stale-draft test.
        for (int i = 0; i < doneSets; i++) done.put(new org.json.JSONObject().put("reps", 10).put("doneAt", started.toEpochMilli()));
        // ownerUserId is the hashed token of the current API session, so this needs main to be set
        // and the user to be signed in.
        return new app.training.WorkoutDraft(new org.json.JSONObject().put("title", title).put("startedAt", started.toString())
                .put("ownerUserId", api.NourishApi.getInstance(main).getHashedToken()).put("exercises", new org.json.JSONArray().put(
                new org.json.JSONObject().put("exerciseId", 1).put("name", "Push-up").put("trackingType", "REPS").put("sets", 3)
                        .put("completed", done))));
    }

    static String text(View v) {
        // A TextView gives its own text. A group gives the texts of its children, each followed by
        // a newline, recursively, and any other view gives "". A stat row whose first two
        // TextViews read "0/3" and "This week" therefore starts with "0/3\nThis week\n".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
        }
        return b.toString();
    }

    static androidx.appcompat.app.AlertDialog dialog() {
        // This is the most recent dialog Robolectric has seen shown, or null if there has been
        // none, cast to the AppCompat dialog so its buttons can be reached.
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Waits for a new dialog to be shown, then taps its button (DialogInterface.BUTTON_*). */
    static void tapDialog(android.app.Dialog before, int which) throws Exception {
        // The dialog is compared by identity with before, so one that was already open is not
        // taken for the new one. Callers pass null when no dialog was open before.
        TestBackend.await(() -> dialog() != null && dialog() != before && dialog().isShowing());
        dialog().getButton(which).performClick();
        // The looper is idled once so the work the click posts, such as closing the dialog or
        // starting a request, is run.
        ShadowLooperIdle();
    }

    static void ShadowLooperIdle() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void d2ProgramsEnrollStartLeave() throws Exception {
        TrainingFragment f = openTraining("d2@example.com");
        f.binding.trainingLibraryTab.performClick();
        assertEquals(View.VISIBLE, f.binding.trainingLibraryPanel.getVisibility());
        // The first program row opens a dialog. Its neutral button is the one after which the next
        // workout becomes "Full body A".
        f.binding.programList.getChildAt(0).performClick();
        tapDialog(null, android.content.DialogInterface.BUTTON_NEUTRAL);
        TestBackend.await(() -> f.binding.nextTitle.getText().toString().equals("Full body A"));
        assertEquals("Bodyweight basics · 4 exercises", f.binding.nextSubtitle.getText().toString());
        // The program dialog is kept so that the wait after Leave takes only the confirmation
        // dialog as new.
        android.app.Dialog d = dialog();
        f.binding.startNextButton.performClick();
        // The start button only records an intent for LiveWorkoutActivity, with the workout passed
        // as JSON in the "draft" extra.
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(com.talrino.nourish.training.LiveWorkoutActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("Full body A", new org.json.JSONObject(live.getStringExtra("draft")).getString("title"));
        f.binding.leaveProgramButton.performClick();
        tapDialog(d, android.content.DialogInterface.BUTTON_POSITIVE);
        // Leaving is done once the eyebrow changes back to the no-active-program text.
        TestBackend.await(() -> f.binding.nextEyebrow.getText().toString().equals(main.getString(R.string.no_active_program)));
    }

    /** The exercise library from the Training tab, with the row for the searched exercise shown. */
    com.talrino.nourish.training.ExerciseLibraryActivity openLibrary(TrainingFragment f, String search) throws Exception {
        f.binding.libraryButton.performClick();
        // The library is built from the intent that the Training tab recorded, so it goes through
        // the same start path as on a device.
        com.talrino.nourish.training.ExerciseLibraryActivity lib = Robolectric.buildActivity(
                com.talrino.nourish.training.ExerciseLibraryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // allExercises fills from its own request, and searching before that would filter an empty
        // list.
        TestBackend.await(() -> lib.allExercises.length() > 0);
        lib.binding.searchInput.setText(search);
        // Setting the search text filters the list, and rows appear only once the RecyclerView has
        // laid them out.
        TestBackend.await(() -> lib.binding.exerciseList.getChildCount() > 0);
        return lib;
    }

    /** Quick start of one exercise from the library: the live workout screen it opens. */
    com.talrino.nourish.training.LiveWorkoutActivity quickStart(TrainingFragment f, String exercise) throws Exception {
        com.talrino.nourish.training.ExerciseLibraryActivity lib = openLibrary(f, exercise);
        // The first row is the best match for the search. Tapping it opens a dialog whose positive
        // button starts the exercise and records an intent for the live screen.
        lib.binding.exerciseList.getChildAt(0).performClick();
        tapDialog(null, android.content.DialogInterface.BUTTON_POSITIVE);
        return Robolectric.buildActivity(com.talrino.nourish.training.LiveWorkoutActivity.class,
                shadowOf(lib).getNextStartedActivity()).setup().get();
    }

    @Test
    public void d4ExerciseLibrarySearchCategoryQuickStart() throws Exception {
        TrainingFragment f = openTraining("d4@example.com");
        com.talrino.nourish.training.ExerciseLibraryActivity lib = openLibrary(f, "squat");
        // "squat" leaves exactly two exercises, and one row's text reads as the name above a
        // "muscle · equipment · level" line.
        assertEquals(2, lib.binding.exerciseList.getAdapter().getItemCount());
        assertTrue(text(lib.binding.exerciseList).contains("Goblet squat\nQuads · Dumbbells · Beginner"));
        // The search is cleared first, so the 7 items that follow come from the category chip at
        // index 3 alone.
        lib.binding.searchInput.setText("");
        lib.binding.categoryChips.getChildAt(3).performClick();
        ShadowLooperIdle();
        assertEquals(7, lib.binding.exerciseList.getAdapter().getItemCount());
        // A search with no match shows the nothing_found text in libraryEmpty.
        lib.binding.searchInput.setText("zzz");
        ShadowLooperIdle();
        assertEquals(main.getString(R.string.nothing_found), lib.binding.libraryEmpty.getText().toString());
        lib.binding.searchInput.setText("plank");
        ShadowLooperIdle();
        // Chip 0 together with the search "plank" is then waited on to produce rows, and the first
        // of them is quick-started.
        lib.binding.categoryChips.getChildAt(0).performClick();
        TestBackend.await(() -> lib.binding.exerciseList.getChildCount() > 0);
        lib.binding.exerciseList.getChildAt(0).performClick();
        tapDialog(null, android.content.DialogInterface.BUTTON_POSITIVE);
        org.json.JSONObject draft = new org.json.JSONObject(shadowOf(lib).getNextStartedActivity().getStringExtra("draft"));
        org.json.JSONObject plank = draft.getJSONArray("exercises").getJSONObject(0);
        // A timed exercise goes into the draft with durationSeconds, here 30, and repsMin left
        // null.
        assertEquals(30, plank.getInt("durationSeconds"));
        assertTrue(plank.isNull("repsMin"));
    }

    @Test
    public void d6LiveWorkoutSetsRestSave() throws Exception {
        TrainingFragment f = openTraining("d6@example.com");
        com.talrino.nourish.training.LiveWorkoutActivity live = quickStart(f, "push-up");
        // The quick start opens on an optional stage. The test waits for its start button to exist
        // and then skips the stage to reach the first set.
        TestBackend.await(() -> live.b.optionalStageBox.findViewById(R.id.optionalStageStart) != null);
        live.b.optionalStageBox.findViewById(R.id.optionalStageSkip).performClick();
        assertEquals(View.VISIBLE, live.b.exerciseCard.getVisibility());
        // An empty reps field is refused with the how_many_reps error, and no set is recorded.
        live.b.completeSetButton.performClick();
        assertEquals(main.getString(R.string.how_many_reps), String.valueOf(live.b.repsField.getError()));
        live.b.repsInput.setText("10");
        live.b.completeSetButton.performClick();
        assertEquals(View.VISIBLE, live.b.restCard.getVisibility());
        // The main looper is advanced by 30 s of Robolectric time, which drives the rest countdown
        // through the instrumented clock. The regex allows a tick either side of 30 s remaining.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(live.b.restTimer.getText().toString().matches("00:(29|30|31)"));
        live.b.addRestButton.performClick();
        // Combined with the 2 s that follow, this brackets the end of rest. The card still shows
        // after 59 s and is gone after 61 s, so the add button left about 60 s, that is, about 30
        // s more than the 30 s that remained.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(59, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, live.b.restCard.getVisibility());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, live.b.exerciseCard.getVisibility());
        assertEquals("Set 2 of 3", live.b.liveSetLabel.getText().toString());
        // Sets 2 and 3 each skip the rest that follows the previous set. Once the third set is
        // done, the cool-down stage is offered.
        for (int set = 2; set <= 3; set++) {
            live.b.skipRestButton.performClick();
            live.b.repsInput.setText("12");
            live.b.completeSetButton.performClick();
        }
        assertTrue(text(live.b.optionalStageBox).contains("Cool-down"));
        live.b.finishButton.performClick();
        // Finishing saves the workout through the API and closes the activity. The wait covers
        // that reply, and afterwards the stored draft is gone.
        TestBackend.await(() -> live.isFinishing());
        assertEquals(main.getString(R.string.workout_saved), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, app.training.WorkoutDraft.load(main));
    }

    @Test
    public void d3WishPickSave() throws Exception {
        // With ai true, openTraining has requested the AI trial and waits until the API reports AI
        // as enabled.
        TrainingFragment f = openTraining("d3@example.com", true);
        TestBackend.await(() -> f.binding.wishCard.getVisibility() == View.VISIBLE);
        // With an empty input, the pick is refused on screen with wish_empty and no dialog
        // appears.
        f.binding.wishPickButton.performClick();
        assertEquals(main.getString(R.string.wish_empty), f.binding.wishStatus.getText().toString());
        f.binding.wishInput.setText("30 min chest and running at home");
        f.binding.wishPickButton.performClick();
        TestBackend.await(() -> dialog() != null && dialog().isShowing());
        // The plan dialog has one line per exercise, and a distance exercise shows metres with a
        // thousands separator, as in "1,000 m".
        assertTrue(text(dialog().getWindow().getDecorView()).contains("Push-up: 3 sets × 8–12 reps, rest 60 s"));
        assertTrue(text(dialog().getWindow().getDecorView()).contains("Running: 3 sets × 1,000 m, rest 60 s"));
        // The neutral button saves the plan. This is confirmed first by a toast, and later by a
        // "Workout · 30 min" tile in the custom list, which needs another reply before it appears.
        dialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        TestBackend.await(() -> main.getString(R.string.wish_saved).equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        TestBackend.await(() -> text(f.binding.myWorkoutList).contains("Workout · 30 min"));
    }

    /** The builder from the Training tab with one exercise added through the library's pick mode. */
    com.talrino.nourish.training.WorkoutBuilderActivity newBuilderWith(TrainingFragment f, String search) throws Exception {
        f.binding.createWorkoutButton.performClick();
        com.talrino.nourish.training.WorkoutBuilderActivity builder = Robolectric.buildActivity(
                com.talrino.nourish.training.WorkoutBuilderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Save stays disabled while the workout has no exercises.
        assertTrue(!builder.binding.saveWorkoutButton.isEnabled());
        builder.binding.addExerciseButton.performClick();
        // The add button starts the library for a result, and its recorded intent is what puts the
        // library into pick mode.
        Intent pick = shadowOf(builder).getNextStartedActivityForResult().intent;
        com.talrino.nourish.training.ExerciseLibraryActivity lib = Robolectric.buildActivity(
                com.talrino.nourish.training.ExerciseLibraryActivity.class, pick).setup().get();
        TestBackend.await(() -> lib.allExercises.length() > 0);
        lib.binding.searchInput.setText(search);
        TestBackend.await(() -> lib.binding.exerciseList.getChildCount() > 0);
        // In pick mode, tapping a row sets the activity's result instead of opening the
        // quick-start dialog.
        lib.binding.exerciseList.getChildAt(0).performClick();
        // The two activities are built separately, so Robolectric does not pass the result between
        // them. It is handed to the builder by hand, using the library's result code and intent.
        shadowOf(builder).receiveResult(pick, shadowOf(lib).getResultCode(), shadowOf(lib).getResultIntent());
        ShadowLooperIdle();
        return builder;
    }

    /** An enabled rep goal must lie in 1..10000; the minutes sent follow sets and rest. */
    @Test
    public void d5RepGoalAndMinutes() throws Exception {
        TrainingFragment f = openTraining("d5r@example.com");
        com.talrino.nourish.training.WorkoutBuilderActivity builder = newBuilderWith(f, "push-up");
        View row = builder.binding.builderList.getChildAt(0);
        ((TextView) row.findViewById(R.id.setsInput)).setText("10");
        ((TextView) row.findViewById(R.id.restInput)).setText("120");
        // The switch shows the rep goal input, and the idle lets the list rebind before that input
        // is looked up.
        row.findViewById(R.id.repGoalSwitch).performClick();
        ShadowLooperIdle();
        // 0 and 20000 both fall outside 1..10000. Each is refused with the rep_goal_valid toast,
        // and the builder stays open.
        for (String bad : new String[]{"0", "20000"}) {
            ((TextView) builder.binding.builderList.getChildAt(0).findViewById(R.id.repGoalInput)).setText(bad);
            builder.binding.saveWorkoutButton.performClick();
            assertEquals(main.getString(R.string.rep_goal_valid), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertTrue(!builder.isFinishing());
        }
        ((TextView) builder.binding.builderList.getChildAt(0).findViewById(R.id.repGoalInput)).setText("100");
        builder.binding.saveWorkoutButton.performClick();
        TestBackend.await(() -> builder.isFinishing());
        // Untitled: the default name; 10 sets with 120 s rest: 10 * 165 / 60 = 27 minutes.
        org.json.JSONArray items = new org.json.JSONObject(call("GET", "/api/training/programs", "")).getJSONArray("items");
        // The new workout is taken to be the last item in the program list.
        org.json.JSONObject mine = items.getJSONObject(items.length() - 1);
        assertEquals(main.getString(R.string.my_workout_default), mine.getString("title"));
        assertEquals(27, mine.getInt("minutesPerWorkout"));
        // The rep goal is only in the program's detail, as targetTotalReps, and not in the list
        // entry.
        assertTrue(call("GET", "/api/training/programs/" + mine.getLong("id"), "").contains("\"targetTotalReps\":100"));
    }

    @Test
    public void d5BuildEditDeleteWorkout() throws Exception {
        TrainingFragment f = openTraining("d5@example.com");
        com.talrino.nourish.training.WorkoutBuilderActivity builder = newBuilderWith(f, "dip");
        assertTrue(text(builder.binding.builderList).startsWith("Dip"));
        builder.binding.nameInput.setText("Bars");
        builder.binding.saveWorkoutButton.performClick();
        TestBackend.await(() -> builder.isFinishing());
        // The tab reloads its custom workouts when it resumes, so pausing and resuming
        // MainActivity brings in the saved one.
        mainController.pause().resume();
        TestBackend.await(() -> text(f.binding.myWorkoutList).startsWith("Bars"));
        // Edit: the tile's plan dialog opens the builder with the stored workout.
        f.binding.myWorkoutList.getChildAt(0).performClick();
        // Tapping the tile opens the plan dialog, and its neutral button starts the builder in
        // edit mode, titled edit_workout.
        tapDialog(null, android.content.DialogInterface.BUTTON_NEUTRAL);
        com.talrino.nourish.training.WorkoutBuilderActivity edit = Robolectric.buildActivity(
                com.talrino.nourish.training.WorkoutBuilderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(main.getString(R.string.edit_workout), edit.binding.builderTitle.getText().toString());
        edit.binding.nameInput.setText("Bars two");
        edit.binding.saveWorkoutButton.performClick();
        TestBackend.await(() -> edit.isFinishing());
        mainController.pause().resume();
        TestBackend.await(() -> text(f.binding.myWorkoutList).startsWith("Bars two"));
        assertTrue(call("GET", "/api/training/programs", "").contains("Bars two"));
        // Delete: a long press on the dialog's edit button asks, then deletes.
        f.binding.myWorkoutList.getChildAt(0).performClick();
        TestBackend.await(() -> dialog() != null && dialog().isShowing());
        // The plan dialog is kept so that the wait after the long press takes only the delete
        // confirmation as new.
        android.app.Dialog plan = dialog();
        // A long press on the neutral button, not a click, is what asks to delete the workout.
        dialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performLongClick();
        tapDialog(plan, android.content.DialogInterface.BUTTON_POSITIVE);
        TestBackend.await(() -> text(f.binding.myWorkoutList).startsWith(main.getString(R.string.no_custom_workouts)));
    }

    @Test
    public void d8HistoryDelete() throws Exception {
        TrainingFragment f = openTraining("d8@example.com");
        java.time.Instant now = java.time.Instant.now();
        // The workout is seeded through the API, not the screen: it ran from 60 to 10 minutes ago
        // with one set of 10 reps.
        call("POST", "/api/training/workouts", "{\"title\":\"Seeded\",\"startedAt\":\"" + now.minusSeconds(3600)
                + "\",\"completedAt\":\"" + now.minusSeconds(600) + "\",\"exercises\":[{\"exerciseId\":1,\"sets\":[{\"reps\":10}]}]}");
        f.binding.trainingHistoryTab.performClick();
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        TestBackend.await(() -> {
            // The list is cleared on each poll because findViewsWithText appends, and earlier
            // matches would otherwise pile up.
            rows.clear();
            // History rows are found by a content description that starts with the workout's title
            // followed by ", ".
            f.binding.historyList.findViewsWithText(rows, "Seeded, ", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // The wait also covers the stats line "Best reps" followed by 10, the single set
            // seeded above.
            return !rows.isEmpty() && text(f.binding.historyList).contains("Best reps\n10");
        });
        rows.get(0).performClick();
        // The row's dialog leads to a delete confirmation through its neutral button, and the
        // confirmation's positive button deletes. Each tapDialog waits for the newly shown dialog.
        tapDialog(null, android.content.DialogInterface.BUTTON_NEUTRAL);
        tapDialog(null, android.content.DialogInterface.BUTTON_POSITIVE);
        TestBackend.await(() -> text(f.binding.historyList).contains(main.getString(R.string.calendar_no_history)));
        // Spaces are stripped so that the emptiness check does not depend on how the JSON is
        // formatted.
        assertEquals("{\"items\":[]}", call("GET", "/api/training/workouts", "").replace(" ", ""));
    }

    @Test
    public void d7CalendarAddCompleteDelete() throws Exception {
        TrainingFragment f = openTraining("d7@example.com");
        f.binding.trainingCalendarTab.performClick();
        TestBackend.await(() -> text(f.calendarView).contains(main.getString(R.string.calendar_add)));
        // The calendar's add button records an intent for CalendarWorkoutActivity, and the editor
        // is built from it.
        byText(f.calendarView, main.getString(R.string.calendar_add)).performClick();
        com.talrino.nourish.training.CalendarWorkoutActivity editor = Robolectric.buildActivity(
                com.talrino.nourish.training.CalendarWorkoutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View root = editor.getWindow().getDecorView();
        // The editor builds its views in code, so the test waits on the text of the whole window.
        TestBackend.await(() -> text(root).contains("+ Add exercise"));
        byText(root, "+ Add exercise").performClick();
        // The picker lists the exercise catalog, which arrives by its own request.
        TestBackend.await(() -> text(root).contains("Push-up"));
        byText(root, "Push-up").performClick();
        ShadowLooperIdle();
        // Picking an exercise adds a numbered line, with "1. " for the first one.
        assertTrue(text(root).contains("1. Push-up"));
        byText(root, main.getString(R.string.save)).performClick();
        TestBackend.await(() -> editor.isFinishing());
        mainController.pause().resume();
        TestBackend.await(() -> text(f.calendarView).contains("Push-up · "));
        // A calendar entry added with no other input shows 3 × 10 reps.
        assertTrue(text(f.calendarView).contains("Push-up · 3 × 10 reps"));
        // Start: the entry's plan opens the live workout, linked to the entry.
        byText(f.calendarView, main.getString(R.string.calendar_start)).performClick();
        // A lambda cannot assign a local variable, so a one-element array holds the intent.
        Intent[] started = new Intent[1];
        // Each poll takes the next recorded intent and stops at the first one that carries a
        // draft.
        TestBackend.await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null && started[0].hasExtra("draft"));
        org.json.JSONObject draft = new org.json.JSONObject(started[0].getStringExtra("draft"));
        // A positive calendarEntryId ties the started workout to the calendar entry.
        assertTrue(draft.getLong("calendarEntryId") > 0);
        // Any stored draft is cleared before the entry is marked done from the calendar.
        app.training.WorkoutDraft.clearDraft(main);
        byText(f.calendarView, main.getString(R.string.calendar_done)).performClick();
        TestBackend.await(() -> dialog() != null && dialog().isShowing());
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> text(f.calendarView).contains(main.getString(R.string.calendar_completed)));
        // The done dialog is kept so the delete confirmation is recognised as the newer dialog.
        android.app.Dialog done = dialog();
        byText(f.calendarView, main.getString(R.string.calendar_delete)).performClick();
        tapDialog(done, android.content.DialogInterface.BUTTON_POSITIVE);
        TestBackend.await(() -> text(f.calendarView).contains(main.getString(R.string.calendar_add))
                && !text(f.calendarView).contains("Push-up · "));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = stubs.health.ShadowHealthConnectManager.class)
    public void d9HeartRateFromHealthConnect() throws Exception {
        // install sets up the Health Connect shadow on this application and returns the manager
        // that the test writes records into.
        android.health.connect.HealthConnectManager hc = stubs.health.ShadowHealthConnectManager.install(RuntimeEnvironment.getApplication());
        // Notifications were allowed before, so the only permission request is the health one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        TrainingFragment f = openTraining("d9@example.com");
        // The workout ran from one hour to ten minutes ago, and the records below cover exactly
        // that span.
        java.time.Instant now = java.time.Instant.now(), start = now.minusSeconds(3600), end = now.minusSeconds(600);
        call("POST", "/api/training/workouts", "{\"title\":\"Pulse\",\"startedAt\":\"" + start
                + "\",\"completedAt\":\"" + end + "\",\"exercises\":[{\"exerciseId\":1,\"sets\":[{\"reps\":10}]}]}");
        android.health.connect.datatypes.Metadata meta = new android.health.connect.datatypes.Metadata.Builder().setDataOrigin(
                new android.health.connect.datatypes.DataOrigin.Builder().setPackageName("com.watch").build()).build();
        // The samples 100 and 140 give an average of 120, a maximum of 140 and 2 samples, and
        // 250,000 calories give activeCalories 250. These are the figures the upload is expected
        // to contain.
        hc.insertRecords(java.util.List.of(new android.health.connect.datatypes.HeartRateRecord.Builder(meta, start, end,
                java.util.List.of(new android.health.connect.datatypes.HeartRateRecord.HeartRateSample(100, start.plusSeconds(60)),
                        new android.health.connect.datatypes.HeartRateRecord.HeartRateSample(140, start.plusSeconds(120)))).build(),
                new android.health.connect.datatypes.ActiveCaloriesBurnedRecord.Builder(meta,
                start, end, android.health.connect.datatypes.units.Energy.fromCalories(250_000)).build()), Runnable::run, r -> { });
        // The tab checks Health Connect again on resume, and that is when the heart-rate card
        // appears.
        mainController.pause().resume();
        TestBackend.await(() -> f.binding.heartRateCard.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, f.binding.heartRateButton.getVisibility());
        f.binding.heartRateButton.performClick();
        ShadowLooperIdle();
        Intent ask = shadowOf(main).getNextStartedActivity();
        // AndroidX asks for runtime permissions by starting an activity with this names extra, so
        // the recorded intent shows what was requested.
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals("android.permission.health.READ_HEART_RATE", asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is reported as granted.
        int[] granted = new int[asked.length];
        shadowOf(main).receiveResult(ask, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", asked)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", granted));
        // call throws checked exceptions, which a BooleanSupplier cannot declare, so they are
        // rethrown as an AssertionError.
        TestBackend.await(() -> {
            try {
                return call("GET", "/api/training/workouts", "").contains("\"heartRate\":{\"average\":120,\"maximum\":140,\"samples\":2,\"activeCalories\":250}");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Once the heart rate has been sent, the card is hidden again.
        TestBackend.await(() -> f.binding.heartRateCard.getVisibility() == View.GONE);
    }

    /** A draft idle for over six hours is sent when the tab resumes; an empty one is dropped; a fresh one stays. */
    @Test
    public void d6StaleDraftsSubmittedOrDropped() throws Exception {
        TrainingFragment f = openTraining("d6s@example.com");
        java.time.Instant now = java.time.Instant.now();
        // At 7 h, the draft has been idle longer than the six-hour limit, and its 2 done sets make
        // it worth sending. It is uploaded and cleared on resume.
        draft("Stale", now.minusSeconds(7 * 3600), 2).save(main);
        mainController.pause().resume();
        TestBackend.await(() -> app.training.WorkoutDraft.load(main) == null);
        String stored = call("GET", "/api/training/workouts", "");
        assertTrue(stored.contains("\"title\":\"Stale\""));
        // Each done set is stored as a completed WORK set with its 10 reps.
        assertTrue(stored.contains("\"sets\":[{\"type\":\"WORK\",\"completed\":true,\"reps\":10}"));
        draft("Empty", now.minusSeconds(7 * 3600), 0).save(main);
        mainController.pause().resume();
        assertEquals(null, app.training.WorkoutDraft.load(main));
        // At 5 h the draft is under the limit, so it stays and the resume card offers it.
        draft("Fresh", now.minusSeconds(5 * 3600), 1).save(main);
        mainController.pause().resume();
        assertEquals("Fresh", app.training.WorkoutDraft.load(main).json.getString("title"));
        assertEquals(View.VISIBLE, f.binding.resumeCard.getVisibility());
        assertTrue(!call("GET", "/api/training/workouts", "").contains("Empty"));
    }

    /** A timed set starts its clock on the first tap and is recorded on the second; distance takes a decimal comma and refuses text. */
    @Test
    public void d6TimedAndDistanceSets() throws Exception {
        openTraining("d6t@example.com");
        // The plan has two exercises, a 20 s plank tracked by TIME and a running set tracked by
        // DISTANCE, with no rest so that one leads straight to the next.
        org.json.JSONObject workout = new org.json.JSONObject().put("title", "Mixed").put("exercises", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("exercise", new org.json.JSONObject().put("id", 6).put("name", "Plank").put("trackingType", "TIME"))
                        .put("targetSets", 1).put("durationSeconds", 20).put("restSeconds", 0))
                .put(new org.json.JSONObject().put("exercise", new org.json.JSONObject().put("id", 17).put("name", "Running").put("trackingType", "DISTANCE"))
                        .put("targetSets", 1).put("restSeconds", 0)));
        app.training.WorkoutDraft d = app.training.WorkoutDraft.fromWorkout(workout, "Mixed");
        // stageFlow is removed before the launch, and the screen is then checked directly on the
        // plank's set button.
        d.json.remove("stageFlow");
        com.talrino.nourish.training.LiveWorkoutActivity.launch(main, d);
        com.talrino.nourish.training.LiveWorkoutActivity live = Robolectric.buildActivity(
                com.talrino.nourish.training.LiveWorkoutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(main.getString(R.string.start_set), live.b.completeSetButton.getText().toString());
        live.b.completeSetButton.performClick();
        // The 12 s advance leaves 20 − 12 = 8 s on the countdown, and the regex also allows 00:09
        // for the tick boundary.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(12, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(live.b.timerValue.getText().toString().matches("00:0[89]"));
        live.b.completeSetButton.performClick();
        // The second tap records 20 s, the target duration, even though only about 12 s have
        // passed on the clock.
        assertEquals(20, live.draft.getExercises().getJSONObject(0).getJSONArray("completed").getJSONObject(0).getInt("durationSeconds"));
        assertEquals("Running", live.b.liveExerciseName.getText().toString());
        live.b.repsInput.setText("far");
        live.b.completeSetButton.performClick();
        // Text that is not a number is refused with the calendar_distance error.
        assertEquals(main.getString(R.string.calendar_distance), String.valueOf(live.b.repsField.getError()));
        // A decimal comma is accepted, so "1500,5" is stored as 1500.5 metres.
        live.b.repsInput.setText("1500,5");
        live.b.completeSetButton.performClick();
        assertEquals(1500.5, live.draft.getExercises().getJSONObject(1).getJSONArray("completed").getJSONObject(0).getDouble("distanceMeters"), 0);
        // With both exercises done, the finish button reads save_workout.
        assertEquals(main.getString(R.string.save_workout), live.b.finishButton.getText().toString());
    }

    /** Without AI the wish becomes a library search. */
    @Test
    public void d3WishWithoutAiSearchesLibrary() throws Exception {
        TrainingFragment f = openTraining("d3n@example.com");
        // The wish card is hidden when AI is off, but its input and button can still be driven.
        assertEquals(View.GONE, f.binding.wishCard.getVisibility());
        f.binding.wishInput.setText("squat");
        f.binding.wishPickButton.performClick();
        assertEquals(main.getString(R.string.wish_no_ai), f.binding.wishStatus.getText().toString());
        // The wish is passed to the exercise library as its "query" extra.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(com.talrino.nourish.training.ExerciseLibraryActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("squat", search.getStringExtra("query"));
        // The backend itself refuses a pick from a user without AI, and call returns that error
        // body.
        assertTrue(call("POST", "/api/training/pick", "{\"text\":\"squat\"}").contains("AI is not enabled"));
    }

    /** An entry changed elsewhere is refused (409) and the app shows the reason, keeping Save usable. */
    @Test
    public void d7CalendarConflictShowsError() throws Exception {
        TrainingFragment f = openTraining("d7c@example.com");
        // The entry is created through the API for today, and its id is taken from the first item
        // of the reply.
        String created = call("POST", "/api/training/calendar", "{\"date\":\"" + java.time.LocalDate.now() + "\",\"title\":\"Legs\","
                + "\"plan\":{\"exercises\":[{\"exerciseId\":4,\"sets\":3,\"targetRepsMin\":10}]}}");
        long id = new org.json.JSONObject(created).getJSONArray("items").getJSONObject(0).getLong("id");
        f.binding.trainingCalendarTab.performClick();
        TestBackend.await(() -> text(f.calendarView).contains("Legs"));
        // The entry is reopened behind the app's back after the calendar has shown it, so the
        // app's done request that follows is refused with 409.
        call("POST", "/api/training/calendar/" + id + "/reopen", "{\"version\":1}");
        byText(f.calendarView, main.getString(R.string.calendar_done)).performClick();
        TestBackend.await(() -> dialog() != null && dialog().isShowing());
        android.app.Dialog done = dialog();
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal appears in a new dialog, while the done dialog keeps its positive button
        // enabled so it can be tried again.
        TestBackend.await(() -> dialog() != done && dialog().isShowing());
        assertTrue(text(dialog().getWindow().getDecorView()).contains("The entry was changed elsewhere"));
        assertTrue(((androidx.appcompat.app.AlertDialog) done).getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The refused request left the entry as PLANNED.
        assertTrue(call("GET", "/api/training/calendar/" + id, "").contains("\"status\":\"PLANNED\""));
    }

    /** A circuit goes through every exercise, then rests between rounds only. */
    @Test
    public void d6CircuitRestsBetweenRounds() throws Exception {
        openTraining("d6c@example.com");
        org.json.JSONArray ex = new org.json.JSONArray();
        // The circuit has two exercises, each with 2 sets of 10 reps and 15 s of rest, and 90 s of
        // rest between rounds.
        for (String[] e : new String[][]{{"1", "Push-up"}, {"4", "Bodyweight squat"}}) {
            ex.put(new org.json.JSONObject().put("exercise", new org.json.JSONObject().put("id", Long.parseLong(e[0])).put("name", e[1])
                    .put("trackingType", "REPS")).put("targetSets", 2).put("targetRepsMin", 10).put("restSeconds", 15));
        }
        app.training.WorkoutDraft d = app.training.WorkoutDraft.fromWorkout(new org.json.JSONObject().put("title", "Circuit")
                .put("circuit", true).put("roundRestSeconds", 90).put("exercises", ex), "Circuit");
        // stageFlow is removed here as in the timed test, and the screen is checked directly on
        // round 1.
        d.json.remove("stageFlow");
        com.talrino.nourish.training.LiveWorkoutActivity.launch(main, d);
        com.talrino.nourish.training.LiveWorkoutActivity live = Robolectric.buildActivity(
                com.talrino.nourish.training.LiveWorkoutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Round 1 of 2", live.b.liveSetLabel.getText().toString());
        live.b.repsInput.setText("10");
        live.b.completeSetButton.performClick();
        // Within a round, no rest follows an exercise, and the next one, the squat, shows straight
        // away.
        assertEquals(View.GONE, live.b.restCard.getVisibility());
        assertEquals("Bodyweight squat", live.b.liveExerciseName.getText().toString());
        live.b.repsInput.setText("10");
        live.b.completeSetButton.performClick();
        // After the last exercise of the round, the 90 s round rest is shown as 01:30, with
        // push-ups named as the next exercise.
        assertEquals(View.VISIBLE, live.b.restCard.getVisibility());
        assertEquals("Next round: Push-up", live.b.restNext.getText().toString());
        assertEquals("01:30", live.b.restTimer.getText().toString());
    }

    @Test
    public void d1TrainingHome() throws Exception {
        TrainingFragment f = openTraining("d1@example.com");
        // A new user has no workouts this week, so the first stat reads 0/3.
        assertTrue(text(f.binding.statRow).startsWith("0/3\nThis week"));
        // The tab's layout takes the Training tone as its primary colour.
        assertEquals(androidx.core.content.ContextCompat.getColor(main, R.color.accent),
                com.google.android.material.color.MaterialColors.getColor(f.binding.getRoot(), androidx.appcompat.R.attr.colorPrimary));
        assertEquals(main.getString(R.string.no_active_program), f.binding.nextEyebrow.getText().toString());
        // The library offers three programs, and the new user has no custom workouts.
        assertEquals(3, f.binding.programList.getChildCount());
        assertEquals(main.getString(R.string.no_custom_workouts), text(f.binding.myWorkoutList).trim());
        // A draft with a done set shows the resume card; discard clears it.
        draft("Left over", java.time.Instant.now(), 1).save(main);
        mainController.pause().resume();
        assertEquals(View.VISIBLE, f.binding.resumeCard.getVisibility());
        assertEquals("Left over · 1 of 3 sets · 3 sets", f.binding.resumeTitle.getText().toString());
        // Discard clears the draft and hides the card without a wait.
        f.binding.discardButton.performClick();
        assertEquals(View.GONE, f.binding.resumeCard.getVisibility());
        // Switching to the calendar tab shows its panel and hides the today panel.
        f.binding.trainingCalendarTab.performClick();
        assertEquals(View.VISIBLE, f.binding.trainingCalendarPanel.getVisibility());
        assertEquals(View.GONE, f.binding.trainingTodayPanel.getVisibility());
    }
}
