package com.talrino.nourish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A: the start and the account jobs, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {

    @Test
    public void storedTokenGoesStraightToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.signIn(app, "a1@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null);
    }
}
