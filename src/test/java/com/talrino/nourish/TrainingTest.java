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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D: the training jobs, from the launcher activity through the Training tab. */
@RunWith(RobolectricTestRunner.class)
// The live workout's clock (System.currentTimeMillis in these classes) runs on Robolectric's clock.
@org.robolectric.annotation.Config(instrumentedPackages = {"com.talrino.nourish.training", "app.training", "androidx.activity.k_2"})
public class TrainingTest {
    MainActivity main;

    /** Each test has its own application: the app's API singleton of an earlier test is dropped. */
    @org.junit.Before
    public void freshApi() throws Exception {
        TestBackend.get();
        api.NourishApi.instance = null;
    }

    /** Signs in, starts at the launcher, taps the Training tab; returns the tab once loaded. */
    TrainingFragment openTraining(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.signIn(app, email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        main.findViewById(R.id.nav_training).performClick();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TrainingFragment);
        TrainingFragment f = (TrainingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        TestBackend.await(() -> f.binding.statRow.getChildCount() > 0 && f.binding.programList.getChildCount() > 0);
        return f;
    }

    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
        }
        return b.toString();
    }

    static androidx.appcompat.app.AlertDialog dialog() {
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Waits for a new dialog to be shown, then taps its button (DialogInterface.BUTTON_*). */
    static void tapDialog(android.app.Dialog before, int which) throws Exception {
        TestBackend.await(() -> dialog() != null && dialog() != before && dialog().isShowing());
        dialog().getButton(which).performClick();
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
        f.binding.programList.getChildAt(0).performClick();
        tapDialog(null, android.content.DialogInterface.BUTTON_NEUTRAL);
        TestBackend.await(() -> f.binding.nextTitle.getText().toString().equals("Full body A"));
        System.out.println("NEXT " + text(f.binding.nextCard));
        android.app.Dialog d = dialog();
        f.binding.startNextButton.performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        System.out.println("LIVE " + live);
        f.binding.leaveProgramButton.performClick();
        tapDialog(d, android.content.DialogInterface.BUTTON_POSITIVE);
        TestBackend.await(() -> f.binding.nextEyebrow.getText().toString().equals(main.getString(R.string.no_active_program)));
    }

    /** The exercise library from the Training tab, with the row for the searched exercise shown. */
    com.talrino.nourish.training.ExerciseLibraryActivity openLibrary(TrainingFragment f, String search) throws Exception {
        f.binding.libraryButton.performClick();
        com.talrino.nourish.training.ExerciseLibraryActivity lib = Robolectric.buildActivity(
                com.talrino.nourish.training.ExerciseLibraryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> lib.allExercises.length() > 0);
        lib.binding.searchInput.setText(search);
        TestBackend.await(() -> lib.binding.exerciseList.getChildCount() > 0);
        return lib;
    }

    /** Quick start of one exercise from the library: the live workout screen it opens. */
    com.talrino.nourish.training.LiveWorkoutActivity quickStart(TrainingFragment f, String exercise) throws Exception {
        com.talrino.nourish.training.ExerciseLibraryActivity lib = openLibrary(f, exercise);
        lib.binding.exerciseList.getChildAt(0).performClick();
        tapDialog(null, android.content.DialogInterface.BUTTON_POSITIVE);
        return Robolectric.buildActivity(com.talrino.nourish.training.LiveWorkoutActivity.class,
                shadowOf(lib).getNextStartedActivity()).setup().get();
    }

    @Test
    public void d4ExerciseLibrarySearchCategoryQuickStart() throws Exception {
        TrainingFragment f = openTraining("d4@example.com");
        com.talrino.nourish.training.ExerciseLibraryActivity lib = openLibrary(f, "squat");
        System.out.println("LIB " + text(lib.binding.exerciseList));
        lib.binding.searchInput.setText("");
        ShadowLooperIdle();
        System.out.println("LIB2 " + lib.binding.exerciseList.getAdapter().getItemCount());
        lib.binding.categoryChips.getChildAt(3).performClick();
        ShadowLooperIdle();
        System.out.println("LIB3 " + text(lib.binding.exerciseList));
    }

    @Test
    public void d6LiveWorkoutSetsRestSave() throws Exception {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TrainingFragment f = openTraining("d6@example.com");
        com.talrino.nourish.training.LiveWorkoutActivity live = quickStart(f, "push-up");
        TestBackend.await(() -> live.b.optionalStageBox.findViewById(R.id.optionalStageStart) != null);
        live.b.optionalStageBox.findViewById(R.id.optionalStageSkip).performClick();
        assertEquals(View.VISIBLE, live.b.exerciseCard.getVisibility());
        live.b.completeSetButton.performClick();
        assertEquals(main.getString(R.string.how_many_reps), String.valueOf(live.b.repsField.getError()));
        live.b.repsInput.setText("10");
        live.b.completeSetButton.performClick();
        assertEquals(View.VISIBLE, live.b.restCard.getVisibility());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(live.b.restTimer.getText().toString().matches("00:(29|30|31)"));
        live.b.addRestButton.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(59, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, live.b.restCard.getVisibility());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, live.b.exerciseCard.getVisibility());
        assertEquals("Set 2 of 3", live.b.liveSetLabel.getText().toString());
        for (int set = 2; set <= 3; set++) {
            live.b.skipRestButton.performClick();
            live.b.repsInput.setText("12");
            live.b.completeSetButton.performClick();
        }
        System.out.println("DONE " + text(live.b.optionalStageBox) + live.b.finishButton.getText());
        live.b.finishButton.performClick();
        TestBackend.await(() -> live.isFinishing());
        assertEquals(main.getString(R.string.workout_saved), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, app.training.WorkoutDraft.load(main));
    }

    @Test
    public void d1TrainingHome() throws Exception {
        TrainingFragment f = openTraining("d1@example.com");
        System.out.println("STATS " + text(f.binding.statRow));
        System.out.println("NEXT " + text(f.binding.nextCard));
        System.out.println("PROGRAMS " + text(f.binding.programList));
        System.out.println("MINE " + text(f.binding.myWorkoutList));
    }
}
