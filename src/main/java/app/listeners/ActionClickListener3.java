/*
 * Runs one of several click actions chosen by caseId, while owner, payload and extra carry that
 * action's inputs as plain objects that each case casts to the types it expects. Depending on the
 * case it posts an AI plan request, shows a delete confirmation, opens a date or time picker,
 * edits a shared sorted set of "HH:MM" strings, or flips a boolean preference. Cases 5 and 6 work
 * as a pair: case 5 builds a time picker and registers a new instance with case 6 as its confirm
 * listener, which adds the picked time to the same set. Both cases then run the refresh stored in
 * the array's first slot. If the objects passed in do not match the chosen case, the cast fails
 * with a ClassCastException.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.View;

import app.nourish.aiconnect.PlanRequestCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import api.NourishApi;
import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.reminders.RemindersActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.math.EndDateHolder;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Click handlers for the AI connect, coach and reminders screens;
 * {@link #caseId} selects which handler runs.
 */
public final class ActionClickListener3 implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any value outside 0 to 6 falls through to the preference
     * toggle.
     */
    public final int caseId;
    /**
     * Holds an activity, a set of times or SharedPreferences, depending on the case.
     */
    public final Object owner;
    public final Object payload;
    public final Object extra;

    /**
     * The parameter names fit only some cases; the arguments are simply stored, in order, as
     * owner, payload and extra.
     */
    public ActionClickListener3(Object actionButton, Object store, Object busyButton, int caseId) {
        this.caseId = caseId;
        this.owner = actionButton;
        this.payload = store;
        this.extra = busyButton;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View v) {
        switch (this.caseId) {
            case 0: {
                AiConnectActivity self = (AiConnectActivity) owner;
                MaterialButton[] buttons = (MaterialButton[]) payload;
                TextInputEditText input = (TextInputEditText) extra;
                // Only the first button of the array is disabled, and the same button is handed to
                // the callback together with the value 4.
                View busy = buttons[0];
                String text = String.valueOf(input.getText());
                busy.setEnabled(false);
                JSONObject body = new JSONObject();
                try {
                    // Blank or whitespace-only input leaves the body as an empty object; otherwise
                    // the trimmed text is sent, so "  more protein " goes out as "more protein".
                    if (!text.trim().isEmpty()) {
                        body.put("message", text.trim());
                    }
                } catch (Exception e) {
                    // the message is optional; the request goes out without it
                }
                NourishApi.getInstance(self).postRequest("/api/users/me/ai/plan/request",
                    body, new PlanRequestCallback(self, busy, 4));
                return;
            }
            case 1: {
                CoachActivity self1 = (CoachActivity) owner;
                JSONObject pending = (JSONObject) payload;
                MaterialButton savedDeleteBtn = (MaterialButton) extra;
                // While the activity is already deleting, the tap is ignored, so no second
                // confirmation dialog can open.
                if (self1.deleting) {
                    return;
                }
                MaterialAlertDialogBuilder step2 = new MaterialAlertDialogBuilder(self1);
                step2.setMessage(R.string.diary_delete);
                step2.setNegativeButton(R.string.cancel, null);
                // The delete itself runs only from the positive button, through case 0 of
                // DialogActionListener, with the pending entry and the delete button.
                step2.setPositiveButton(R.string.delete, new DialogActionListener(self1, pending, savedDeleteBtn, 0));
                step2.show();
                return;
            }
            case 2: {
                // Opens the calendar at the stored end date, or today when none is set.
                RemindersActivity savedAct = (RemindersActivity) owner;
                String[] outEnd = (String[]) payload;
                Runnable afterPick = (Runnable) extra;
                MaterialDatePicker.Builder<Long> b = MaterialDatePicker.Builder.datePicker();
                // The first slot holds the current end date as an ISO local date string, or null
                // when none is set.
                String seed = outEnd[0];
                // The picker works in UTC-midnight milliseconds, so a stored date is converted at
                // UTC start of day; for example, the day after the epoch becomes 86400000.
                long seedMillis = seed == null
                        ? MaterialDatePicker.todayInUtcMilliseconds()
                        : LocalDate.parse(seed).atStartOfDay(ZoneOffset.UTC)
                                .toInstant().toEpochMilli();
                b.setSelection(seedMillis).setTitleText(R.string.reminder_course_pick);
                MaterialDatePicker<Long> picker = b.build();
                // The same one-element array and the after-pick runnable go to EndDateHolder,
                // which is the listener that runs on confirmation.
                picker.addOnPositiveButtonClickListener(new EndDateHolder(outEnd, afterPick));
                picker.show(savedAct.getSupportFragmentManager(), "course");
                return;
            }
            case 3: {
                RemindersActivity savedAct = (RemindersActivity) owner;
                JSONObject savedRow = (JSONObject) payload;
                BottomSheetDialog savedBubble = (BottomSheetDialog) extra;
                MaterialAlertDialogBuilder delDialog = new MaterialAlertDialogBuilder(savedAct);
                // The reminder's name fills the confirmation text; optString gives an empty string
                // when the row has no "name".
                delDialog.setMessage(savedAct.getString(R.string.reminder_delete_confirm,
                        savedRow.optString("name")));
                delDialog.setNegativeButton(R.string.cancel, null);
                // Deletion happens only on confirmation, through case 2 of DialogActionListener,
                // with the row and the bottom sheet.
                delDialog.setPositiveButton(R.string.reminder_delete,
                        new DialogActionListener(savedAct, savedRow, savedBubble, 2));
                delDialog.show();
                return;
            }
            case 4: {
                TreeSet<String> live = (TreeSet<String>) owner;
                String hhmm = (String) payload;
                Runnable[] liveRefresh = (Runnable[]) extra;
                // Removing a time that is not in the set changes nothing, but the refresh still
                // runs.
                live.remove(hhmm);
                // Slot 0 is read at click time, so a runnable stored in the array after this
                // listener was built is the one that runs.
                liveRefresh[0].run();
                return;
            }
            case 5: {
                RemindersActivity saved = (RemindersActivity) owner;
                TreeSet<String> times = (TreeSet<String>) payload;
                Runnable[] liveRefresh = (Runnable[]) extra;
                // The clock style follows the device's 24-hour setting.
                int timeFormat = DateFormat.is24HourFormat(saved) ? TimeFormat.CLOCK_24H : TimeFormat.CLOCK_12H;
                int hour;
                if (times.isEmpty()) {
                    hour = 9;
                } else {
                    // Suggest four hours after the latest time, capped at 23.
                    hour = Math.min(23, Integer.parseInt(times.last().substring(0, 2)) + 4);
                }
                MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                        .setTimeFormat(timeFormat)
                        .setHour(hour)
                        .setMinute(0)
                        .setTitleText(R.string.reminder_add_time)
                        .build();
                // The new instance with case 6 shares the same set, this picker and the refresh
                // array.
                timePicker.addOnPositiveButtonClickListener(new ActionClickListener3(times, timePicker, liveRefresh, 6));
                timePicker.show(saved.getSupportFragmentManager(), "time");
                return;
            }
            case 6: {
                TreeSet<String> times = (TreeSet<String>) owner;
                MaterialTimePicker timePicker = (MaterialTimePicker) payload;
                Runnable[] liveRefresh = (Runnable[]) extra;
                // Locale.ROOT keeps ASCII digits and %02d zero-pads, so 7 and 5 become "07:05";
                // this keeps the substring(0, 2) parse in case 5 and the set's ordering valid, and
                // a time already in the set is not added twice.
                times.add(String.format(Locale.ROOT, "%02d:%02d", timePicker.getHour(), timePicker.getMinute()));
                liveRefresh[0].run();
                return;
            }
            default: {
                // Toggles the boolean stored under "all:" plus key; a missing value reads as
                // false, so the first click stores true, and apply() writes it asynchronously.
                SharedPreferences preferences = (SharedPreferences) owner;
                String key = (String) payload;
                Runnable refresh = (Runnable) extra;
                preferences.edit()
                        .putBoolean("all:" + key,
                        !preferences.getBoolean("all:" + key, false)).apply();
                refresh.run();
                return;
            }
        }
    }
}
