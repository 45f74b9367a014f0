/*
 * Turns a timed broadcast into a dose reminder and handles the two buttons on that reminder. On
 * FIRE, the receiver reads the stored dose list and keeps the entries scheduled on the intent's
 * date whose times include the intent's time. It posts one notification for them and, on every
 * FIRE, asks AppUtils for the next alarm. The notification carries broadcast intents back to this
 * same receiver for TAKEN and SNOOZE, each holding the date, time and due ids. notificationId ties
 * the three paths together, so TAKEN and SNOOZE can cancel the notification that FIRE posted.
 */
package com.talrino.nourish.reminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import schedule.DoseSchedule;

import app.math.ReminderHelper;

import tracking.AnalyticsTracker;

import app.healthdata.internal.AppUtils;

// Fires at a medication dose time (FIRE): posts a notification for the meds due right then, with
// "Taken" and "Snooze" action buttons, and re-arms the next reminder alarm. TAKEN logs the doses
// straight from the notification; SNOOZE re-fires the same slot ten minutes later.

public class ReminderReceiver extends BroadcastReceiver {

    public static final int ZERO = 0;

    /**
     * Builds a broadcast back to this receiver carrying the slot's date, time and dose ids. When a
     * pending intent with the same request code and intent already exists, FLAG_UPDATE_CURRENT
     * replaces its extras, so it never keeps an older ids array.
     */
    public static PendingIntent createReminderIntent(Context context, String action, int requestCode,
            String date, String time, long[] ids) {
        return PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, ReminderReceiver.class).setAction(action)
                        .putExtra("date", date).putExtra("time", time).putExtra("ids", ids),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The result is 7200 plus an even number. The remainder lies in -99999..99999, its absolute
     * value in 0..99999, and doubling gives 0..199998. For example, a remainder of -1234 gives
     * 7200 + 2468 = 9668. Because the offset is even, notifId + 1, used for Snooze, is odd and
     * never equals any slot's own id.
     */
    public static int notificationId(String date, String time) {
        // Deterministic per (date, slot) so a re-fire or a "Taken" tap targets the same notification.
        return 7200 + (Math.abs((date + time).hashCode() % 100000) * 2);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String date = intent.getStringExtra("date");
        String time = intent.getStringExtra("time");
        if ("com.talrino.nourish.reminders.FIRE".equals(action)) {
            // LocalDate.parse expects ISO year-month-day text, so an empty date skips posting
            // entirely.
            if (date != null && time != null && !date.isEmpty()) {
                JSONArray doses = ReminderHelper.loadReminders(context);
                LocalDate at = LocalDate.parse(date);
                List<JSONObject> due = new ArrayList<>();
                // A dose is due when DoseSchedule accepts the date and one of its "times" strings
                // equals the slot time by exact string equality.
                for (int i = ZERO; i < doses.length(); i++) {
                    JSONObject d = doses.optJSONObject(i);
                    if (d != null && DoseSchedule.isScheduledOn(at, d)) {
                        JSONArray ts = d.optJSONArray("times");
                        for (int t = ZERO; ts != null && t < ts.length(); t++) {
                            if (ts.optString(t).equals(time)) {
                                // The break adds a dose at most once, even if its times list
                                // repeats the slot.
                                due.add(d);
                                break;
                            }
                        }
                    }
                }
                if (!due.isEmpty()) {
                    NotificationManager mgr = context.getSystemService(NotificationManager.class);
                    // The channel is created only when it is missing. Its id is shared with the
                    // builder below, so both must change together.
                    if (mgr != null && mgr.getNotificationChannel("donekind_doses") == null) {
                        NotificationChannel ch = new NotificationChannel("donekind_doses",
                                context.getString(R.string.reminder_channel),
                                NotificationManager.IMPORTANCE_HIGH);
                        ch.setDescription(context.getString(R.string.reminder_channel_description));
                        mgr.createNotificationChannel(ch);
                    }

                    StringBuilder content = new StringBuilder();
                    // dueIds keeps the same order as due. Each content line reads name, then dose,
                    // food label and the running-out note, with each optional part left out when
                    // empty.
                    long[] dueIds = new long[due.size()];
                    for (int i = ZERO; i < due.size(); i++) {
                        JSONObject d = due.get(i);
                        dueIds[i] = d.optLong("id");
                        if (content.length() > ZERO) content.append('\n');
                        content.append(d.optString("name"));
                        // A JSON null dose becomes an empty string, so nothing is appended for it.
                        String dose = d.isNull("dose") ? "" : d.optString("dose");
                        if (!dose.isEmpty()) content.append(" — ").append(dose);
                        String meal = getFoodLabel(context, d.optString("food"));
                        if (!meal.isEmpty()) content.append(" · ").append(meal);
                        if (d.optBoolean("lowStock")) {
                            content.append(" · ").append(
                                    context.getString(R.string.reminder_running_out_short));
                        }
                    }

                    String title = context.getString(R.string.reminder_notification_title, time);
                    // Reusing the notification id as the request code gives each slot its own
                    // content intent. The extra tells MainActivity which screen to open.
                    PendingIntent open = PendingIntent.getActivity(context, notificationId(date, time),
                            new Intent(context, MainActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .putExtra("open", "reminders"),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    int notifId = notificationId(date, time);
                    NotificationCompat.Builder b = new NotificationCompat.Builder(context, "donekind_doses")
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(title)
                            .setContentText(content.toString().replace('\n', ','))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                            .setCategory(NotificationCompat.CATEGORY_REMINDER)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setAutoCancel(true)
                            .setContentIntent(open)
                            // One-tap "Taken" straight from the notification, no app switch.
                            .addAction(0, context.getString(R.string.reminder_taken),
                                    createReminderIntent(context, "com.talrino.nourish.reminders.TAKEN",
                                            notifId, date, time, dueIds))
                            .addAction(0, context.getString(R.string.reminder_snooze),
                                    createReminderIntent(context, "com.talrino.nourish.reminders.SNOOZE",
                                            notifId + 1, date, time, dueIds));

                    NotificationManager notifier = context.getSystemService(NotificationManager.class);
                    if (notifier != null) notifier.notify(notifId, b.build());
                }
            }
            // This is reached whether or not anything was due, so the reminder chain continues
            // after empty slots.
            AppUtils.scheduleNextReminder(context);
            return;
        }
        if ("com.talrino.nourish.reminders.TAKEN".equals(action)) {
            // Log each dose as taken; the receiver stays alive until every callback has come back.
            NotificationManager mgr = context.getSystemService(NotificationManager.class);
            if (mgr != null && date != null && time != null) {
                // The notification is cleared right away, before logging finishes. Both date and
                // time are needed to rebuild its id.
                mgr.cancel(notificationId(date, time));
            }
            long[] ids = intent.getLongArrayExtra("ids");
            if (ids == null) return;
            // goAsync keeps the broadcast alive past onReceive. The one-element array gives the
            // callbacks a shared mutable countdown. For example, with three ids the count goes 3,
            // 2, 1, 0, and only the last callback calls finish.
            final BroadcastReceiver.PendingResult pending = goAsync();
            final int[] remaining = {ids.length};
            for (long id : ids) {
                AnalyticsTracker.logDoseTaken(id, context, res -> {
                    remaining[ZERO]--;
                    if (remaining[ZERO] == ZERO) pending.finish();
                }, date, time);
            }
        } else if ("com.talrino.nourish.reminders.SNOOZE".equals(action)) {
            // Re-fire the same dose slot 10 minutes from now.
            NotificationManager mgr = context.getSystemService(NotificationManager.class);
            if (mgr != null && date != null && time != null) {
                mgr.cancel(notificationId(date, time));
            }
            Context alarmCtx = context.getApplicationContext();
            // 10 * 60_000 ms is 600,000 ms, or ten minutes from now. The alarm goes through
            // AppUtils with the application context and a fixed request code 7101, carrying the
            // same date and time.
            AppUtils.scheduleAlarm(alarmCtx, System.currentTimeMillis() + 10 * 60_000L,
                    AppUtils.createReminderIntent(alarmCtx, 7101, date, time));
        }
    }

    public static String getFoodLabel(Context context, String c) {
        // A switch on a null String throws NullPointerException, so null is mapped to the empty
        // string. That empty string falls to default like any unknown code and yields no label.
        switch (c != null ? c : "") {
            case "WITH_MEAL":
                return context.getString(R.string.reminder_food_with);
            case "BEFORE_MEAL":
                return context.getString(R.string.reminder_food_before);
            case "AFTER_MEAL":
                return context.getString(R.string.reminder_food_after);
            case "EMPTY_STOMACH":
                return context.getString(R.string.reminder_food_empty);
            default:
                return "";
        }
    }
}
