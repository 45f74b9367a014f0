/*
 * Handles three buttons on the reminders screen by action code. 0 opens the edit sheet with no
 * reminder, 1 opens the system notification settings for this app, and any other value opens the
 * exact-alarm permission screen for this package.
 */
package app.math;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrino.nourish.reminders.RemindersActivity;

import org.json.JSONObject;

public final class ReminderSettingsListener implements View.OnClickListener {
    public final int action;
    public final RemindersActivity activity;

    public ReminderSettingsListener(RemindersActivity remindersActivity, int action) {
        this.action = action;
        this.activity = remindersActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        RemindersActivity remindersActivity = this.activity;
        switch (i) {
            case 0:
                String[] strArr = RemindersActivity.KIND_VALUES;
                remindersActivity.showEditSheet((JSONObject) null);
                return;
            case 1:
                String[] strArr2 = RemindersActivity.KIND_VALUES;
                Intent putExtra = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", remindersActivity.getPackageName());
                // If no activity handles the settings intent, startActivity throws
                // ActivityNotFoundException; it is caught, so the tap does nothing instead of
                // crashing.
                try {
                    remindersActivity.startActivity(putExtra);
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                String[] strArr3 = RemindersActivity.KIND_VALUES;
                try {
                    // The package: URI points the screen at this app's own entry.
                    remindersActivity.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:" + remindersActivity.getPackageName())));
                    return;
                } catch (Exception unused2) {
                    return;
                }
        }
    }
}
