/*
 * Takes a new account from the main screen to the Progress tab and on into the achievements
 * screen. It then checks the level line and how each filter chip changes the rows listed, with
 * category headers counted as rows.
 */
package com.talrino.nourish;

import static org.junit.Assert.assertEquals;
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

import app.ui.ProgressFragment;

/** Achievements, from the Progress tab's achievements button; the filter chips. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }

    @Test
    public void levelListAndFilters() throws Exception {
        CoachTest.signInFresh("c8@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // TestBackend.await polls until its condition holds; here the content area must hold a
        // fragment before the tab is switched.
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        main.binding.bottomNavigation.setSelectedItemId(R.id.nav_progress);
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProgressFragment);
        ((ProgressFragment) main.getSupportFragmentManager().findFragmentById(R.id.content)).binding.openAchievementsButton.performClick();
        // Robolectric records the intent started by the button instead of launching it, so the
        // test builds AchievementsActivity from that same intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AchievementsActivity a = Robolectric.buildActivity(AchievementsActivity.class, next).setup().get();
        // summary is set once the achievements reply has been handled; a new account is at level 1
        // with 0 points.
        TestBackend.await(() -> a.summary != null);
        assertEquals(a.getString(R.string.level_and_points, 1, 0), a.binding.levelText.getText().toString());
        // Four category headers and eight achievements, all locked for a new account.
        assertEquals(12, a.items.size());

        // For a new account, the earned chip leaves no rows and shows the empty text. The Body
        // chip gives its header and two achievements, with the header counting 0 of 2. The locked
        // chip brings back all twelve rows and hides the empty text.
        CoachTest.find(a.binding.filterChips, a.getString(R.string.filter_earned)).performClick();
        assertEquals(0, a.items.size());
        assertEquals(View.VISIBLE, a.binding.emptyText.getVisibility());
        CoachTest.find(a.binding.filterChips, "Body").performClick();
        assertEquals(3, a.items.size());
        assertTrue(a.items.get(0).header);
        assertEquals("0/2", a.items.get(0).count);
        CoachTest.find(a.binding.filterChips, a.getString(R.string.filter_locked)).performClick();
        assertEquals(12, a.items.size());
        assertEquals(View.GONE, a.binding.emptyText.getVisibility());
    }
}
