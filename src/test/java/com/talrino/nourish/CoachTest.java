/*
 * Robolectric tests that open the coach screen from Today's coach card and drive its diary, AI
 * interpretation, voice dictation, plan, recovery and analytics paths. Each test starts through
 * openCoach, which signs in without a stored session, builds MainActivity, waits for Today and for
 * the app's AI entitlement to match the backend store, then builds CoachActivity from the intent
 * the card started. The static helpers find, findDescribed and texts walk a view tree depth-first,
 * so tests can click by visible text and check screen content with contains. Backend state such as
 * AI trials is changed through the store that TestBackend.get() returns.
 */
package com.talrino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.TodayFragment;

/** The coach screen, from Today's coach card. */
@RunWith(RobolectricTestRunner.class)
public class CoachTest {
    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }

    /**
     * Signs in on a device without a stored session (as after a fresh install), so the app's
     * sign-out of an earlier test's account does not run.
     */
    static void signInFresh(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Called before the API instance is looked up; its return value is discarded.
        TestBackend.get();
        ((api.AuthStore) api.NourishApi.getInstance(app).authStore).prefs.edit().clear().commit();
        TestBackend.signIn(app, email);
    }

    /**
     * Returns a started coach screen built from the exact intent Today's card fired, so any extras
     * the card puts on it reach CoachActivity. Calling it again for the same email builds a new
     * MainActivity and CoachActivity, which re-reads the entitlement after a test changes it in
     * the store.
     */
    static CoachActivity openCoach(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signInFresh(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TodayFragment);
        // Today's profile reply carries the entitlement the coach screen reads.
        boolean ai = TestBackend.get().store().userByEmail(email).aiEnabled;
        // Compared against the store's flag rather than true, so this works for accounts both with
        // and without AI; after a trial is granted, a second openCoach waits here until the app
        // reports true.
        TestBackend.await(() -> api.NourishApi.getInstance(app).isAiEnabled() == ai);
        TodayFragment today = (TodayFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        today.binding.dayCoachOpen.performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // the activity that click started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CoachActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the coach screen has begun loading when it is
        // returned.
        return Robolectric.buildActivity(CoachActivity.class, next).setup().get();
    }

    /** The first view under root showing exactly this text. */
    static View find(View root, String text) {
        // contentEquals compares the TextView's CharSequence, including styled text, with the
        // whole string; a substring does not match. Children are searched in order and the first
        // hit returns, so the earliest matching view in depth-first order wins; null when none
        // matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The first view under root with this content description. */
    static View findDescribed(View root, String description) {
        // String.valueOf turns a missing description into the text "null", so a view without one
        // is only matched when the searched description is "null". The root is tested before its
        // children.
        if (description.contentEquals(String.valueOf(root.getContentDescription()))) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findDescribed(g.getChildAt(i), description);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * Joins the text of every TextView under root, each followed by a newline, in depth-first
     * order; views that are neither TextViews nor groups add nothing, so an empty tree gives "".
     */
    static String texts(View root) {
        if (root instanceof TextView) return ((TextView) root).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Clicks the positive button of the most recently shown dialog; it must be an appcompat
     * AlertDialog, or the cast fails.
     */
    static void confirm() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void diarySaveEditDelete() throws Exception {
        CoachActivity coach = openCoach("c2@example.com");
        // Saving only works once the day has loaded and the button is enabled, so both are awaited
        // before typing.
        TestBackend.await(() -> coach.currentDay != null && coach.saveButton.isEnabled());
        coach.diaryInput.setText("Slept well, legs a bit sore");
        coach.saveButton.performClick();
        TestBackend.await(() -> texts(coach.historyBox).contains("Slept well, legs a bit sore"));
        // The edit link loads the saved text back into the input, which the next line asserts.
        find(coach.historyBox, coach.getString(R.string.diary_edit)).performClick();
        assertEquals("Slept well, legs a bit sore", coach.diaryInput.getText().toString());
        coach.diaryInput.setText("Slept well, legs fine");
        coach.saveButton.performClick();
        TestBackend.await(() -> texts(coach.historyBox).contains("Slept well, legs fine"));
        // Deleting the entry that is being edited lets the form go too.
        find(coach.historyBox, coach.getString(R.string.diary_edit)).performClick();
        // Delete asks for confirmation; the entry is only removed after confirm() presses the
        // positive button.
        find(coach.historyBox, coach.getString(R.string.delete)).performClick();
        confirm();
        TestBackend.await(() -> texts(coach.historyBox).contains(coach.getString(R.string.no_coach_data)));
        // The form's edit state and text are cleared because the deleted entry was the one under
        // edit.
        assertEquals(null, coach.diaryEdit);
        assertEquals("", coach.diaryInput.getText().toString());
    }

    @Test
    public void interpretOnlyWithAiAndVoiceDictation() throws Exception {
        CoachActivity coach = openCoach("c3@example.com");
        TestBackend.await(() -> coach.currentDay != null);
        coach.diaryInput.setText("Very tired and very sore after training");
        coach.interpretButton.performClick();
        // The button is re-enabled when the interpret request has finished, so this is the wait
        // for the reply.
        TestBackend.await(() -> coach.interpretButton.isEnabled());
        assertEquals("AI is not enabled for this account", coach.voiceStatus.getText().toString());
        stubs.backend.Store store = TestBackend.get().store();
        // The trial is granted in the store without reopening the screen, and the next click's
        // reply fills the spinners.
        stubs.backend.AiGrant.trial(store, store.userByEmail("c3@example.com"));
        coach.interpretButton.performClick();
        TestBackend.await(() -> coach.interpretButton.isEnabled());
        // Spinner positions, not labels, are checked; the three indices come from the reply to the
        // tired-and-sore text.
        assertEquals(1, coach.energySpinner.getSelectedItemPosition());
        assertEquals(3, coach.sorenessSpinner.getSelectedItemPosition());
        assertEquals(2, coach.phaseSpinner.getSelectedItemPosition());
        // A negated mention reads as no soreness.
        coach.diaryInput.setText("Rested, no soreness today");
        coach.interpretButton.performClick();
        TestBackend.await(() -> coach.interpretButton.isEnabled());
        assertEquals(1, coach.sorenessSpinner.getSelectedItemPosition());

        // The permission grant and a service registered under RecognitionService.SERVICE_INTERFACE
        // let the screen find a recognizer and start listening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The device's speech recognition service.
        android.content.ComponentName recognizer = new android.content.ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(coach.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(coach.getPackageManager()).addIntentFilterForService(recognizer,
                new android.content.IntentFilter(android.speech.RecognitionService.SERVICE_INTERFACE));
        coach.diaryInput.setText("");
        coach.voiceButton.performClick();
        android.os.Bundle results = new android.os.Bundle();
        results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION,
                new java.util.ArrayList<>(java.util.List.of("feeling great today")));
        // Delivers results to the recognizer the voice button created last, the way the platform
        // would after speech ends.
        shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        TestBackend.await(() -> coach.diaryInput.getText().toString().contains("feeling great today"));
    }

    @Test
    public void aiPlanGenerateSwapDetailsAdopt() throws Exception {
        stubs.backend.Store store = TestBackend.get().store();
        // Opened first without AI, where the plan button stays disabled.
        CoachActivity closed = openCoach("c4@example.com");
        TestBackend.await(() -> closed.currentDay != null);
        assertTrue(!closed.binding.planButton.isEnabled());
        stubs.backend.AiGrant.trial(store, store.userByEmail("c4@example.com"));
        // Reopened after the trial so openCoach waits until the app's entitlement reads true.
        CoachActivity coach = openCoach("c4@example.com");
        TestBackend.await(() -> coach.currentDay != null && coach.binding.planButton.isEnabled());
        coach.binding.planButton.performClick();
        // The adopt button becomes visible once a plan is shown, so this marks the plan as loaded.
        TestBackend.await(() -> coach.binding.adoptButton.getVisibility() == View.VISIBLE);
        // Snapshot of the first plan, compared after the variant request to prove the box changed.
        String first = texts(coach.binding.planBox);
        find(coach.binding.planBox, coach.getString(R.string.coach_variant)).performClick();
        TestBackend.await(() -> !coach.planLoading);
        assertTrue(!first.equals(texts(coach.binding.planBox)));

        find(coach.binding.planBox, coach.getString(R.string.coach_swap)).performClick();
        // The swap choices arrive in a dialog that may be shown after a reply, so the test waits
        // until it is showing.
        TestBackend.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog choices = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first choice's text is kept so the plan box can be checked for it after the pick.
        String picked = choices.getListView().getAdapter().getItem(0).toString();
        shadowOf(choices.getListView()).performItemClick(0);
        TestBackend.await(() -> texts(coach.binding.planBox).contains(picked));

        // The exercise name and instructions are read from the plan JSON the screen holds, so the
        // test needs no fixed plan content.
        org.json.JSONObject exercise = coach.plan.getJSONArray("exercises").getJSONObject(0).getJSONObject("exercise");
        find(coach.binding.planBox, exercise.getString("name")).performClick();
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(exercise.getString("instructions")));
        org.json.JSONObject warmup = coach.plan.getJSONObject("stages").getJSONObject("warmup");
        ((View) find(coach.binding.planBox, warmup.getString("title") + " · "
                + app.healthdata.internal.AppUtils.formatDuration(warmup.getInt("seconds")))).performClick();
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(warmup.getJSONArray("steps").getJSONObject(0).getString("text")));

        coach.binding.adoptButton.performClick();
        // Adopting closes the coach screen and shows the program_created toast.
        TestBackend.await(coach::isFinishing);
        assertEquals(coach.getString(R.string.program_created), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The adopted plan is one of the user's workouts on the Training tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_training).performClick();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof app.ui.TrainingFragment
                && texts(((app.ui.TrainingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content)).binding.myWorkoutList)
                .contains("Coach plan · home"));
    }

    @Test
    public void diaryLimitsAndARecoveryCheckInClosesThePlan() throws Exception {
        stubs.backend.Store store = TestBackend.get().store();
        signInFresh("c2r@example.com");
        // The grant is made before openCoach, so the screen opens with AI already enabled.
        stubs.backend.AiGrant.trial(store, store.userByEmail("c2r@example.com"));
        CoachActivity coach = openCoach("c2r@example.com");
        TestBackend.await(() -> coach.currentDay != null && coach.binding.planButton.isEnabled());
        // A 4001-character diary is refused by both save and interpret; the messages are asserted
        // without waiting, so the length check runs before any request.
        coach.diaryInput.setText("x".repeat(4001));
        coach.saveButton.performClick();
        assertEquals(coach.getString(R.string.diary_too_long), coach.voiceStatus.getText().toString());
        coach.interpretButton.performClick();
        assertEquals(coach.getString(R.string.diary_too_long), coach.voiceStatus.getText().toString());
        coach.diaryInput.setText("");
        // Interpret needs diary text, but the save button stays enabled because saving accepts an
        // empty diary.
        coach.interpretButton.performClick();
        assertEquals(coach.getString(R.string.diary_text_required), coach.voiceStatus.getText().toString());
        assertTrue(coach.saveButton.isEnabled());

        // No text: a plain check-in; low energy makes a recovery day, where no plan is offered.
        coach.energySpinner.setSelection(1);
        // Saving with empty text adds no diary entry, so the history still shows no_coach_data
        // while the day's mode turns to RECOVERY.
        coach.saveButton.performClick();
        TestBackend.await(() -> coach.getString(R.string.day_saved).equals(coach.voiceStatus.getText().toString())
                && "RECOVERY".equals(coach.currentDay.optString("mode"))
                && texts(coach.historyBox).contains(coach.getString(R.string.no_coach_data)));
        assertTrue(!coach.binding.planButton.isEnabled());
    }

    @Test
    public void coachDayAnalyticsAndInsights() throws Exception {
        CoachActivity coach = openCoach("c1@example.com");
        // Only checks that the day box, the insight box and the stats text have content, not what
        // they say.
        TestBackend.await(() -> coach.binding.dayBox.getChildCount() > 0 && coach.binding.insightBox.getChildCount() > 0
                && coach.binding.statsText.getText().length() > 0);
    }
}
