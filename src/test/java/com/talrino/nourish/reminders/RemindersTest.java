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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** F1-F3: reminders, doses and their alarms. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /** Opens the reminders page the way a user does: Today tab, "manage doses". */
    static RemindersActivity openReminders() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.await(() -> main.findViewById(R.id.dosesManageButton) != null);
        main.findViewById(R.id.dosesManageButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        RemindersActivity page = Robolectric.buildActivity(RemindersActivity.class, next).setup().get();
        TestBackend.await(() -> Views.withText(page.container, page.getString(R.string.reminders_add)) != null);
        return page;
    }

    @Test
    public void createEditDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = TestBackend.signIn(app, "f1@example.com");
        RemindersActivity page = openReminders();
        Views.withText(page.container, page.getString(R.string.reminders_add)).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        android.view.View root = sheet.getWindow().getDecorView();
        Views.all(root, EditText.class).get(0).setText("Vitamin D");
        Views.withText(root, page.getString(R.string.reminder_save)).performClick();
        TestBackend.await(() -> Views.withText(page.container, "Vitamin D") != null);
        assertTrue(Views.text(page.container).contains("09:00 · " + page.getString(R.string.reminder_every_day)));

        // Edit: tap the card, rename, pick Monday only.
        ((android.view.View) Views.withText(page.container, "Vitamin D").getParent().getParent()).performClick();
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Views.all(root, EditText.class).get(0).setText("Omega 3");
        for (Chip day : Views.all(root, Chip.class)) if (day.getTag() instanceof Integer && (Integer) day.getTag() > 1) day.setChecked(false);
        Views.withText(root, page.getString(R.string.reminder_save)).performClick();
        TestBackend.await(() -> Views.withText(page.container, "Omega 3") != null);
        JSONObject stored = Views.backendGet(token, "/api/reminders").getJSONArray("reminders").getJSONObject(0);
        assertEquals("Omega 3", stored.getString("name"));
        assertEquals("[1]", stored.getJSONArray("days").toString());

        // Delete: tap the card, Delete, confirm.
        ((android.view.View) Views.withText(page.container, "Omega 3").getParent().getParent()).performClick();
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Views.withText(root, page.getString(R.string.reminder_delete)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> Views.withText(page.container, page.getString(R.string.reminders_empty)) != null);

        // Permission fix-up: exact alarms are off under Robolectric; Allow opens the system page.
        Views.withText(page.container, page.getString(R.string.reminders_allow)).performClick();
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(page).getNextStartedActivity().getAction());
    }
}
