/*
 * Shows a training calendar as a week or month grid of day buttons, with cards for the selected
 * day below it. loadCalendar increments requestSeq, shows a loading text and requests the range
 * from getRangeStart to getRangeEnd. CalendarCallback stores the answer in calendarData and calls
 * render, which rebuilds every child view from that data. Entry actions such as completion go
 * through postToWorkout, whose callback reloads the calendar. isCurrentRequest matches responses
 * against requestSeq and the account's hashed token, and detaching from the window increments
 * requestSeq so pending responses are dropped.
 */
package app.training;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.nourish.R;
import com.talrino.nourish.training.CalendarWorkoutActivity;
import com.google.android.material.button.MaterialButton;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import api.NourishApi;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.health.MatchPredicate;
import app.listeners.ButtonClickListener;
import app.listeners.RunnableClickListener;
import app.views.ViewFactory;
import app.workout.WorkoutUtils;

public final class CalendarView extends LinearLayout {
    /**
     * Date the visible range is built around: its week in week mode, its month in month mode.
     */
    public LocalDate anchorDate;
    /**
     * Incremented on each load and on detach; callbacks compare the value they captured with it.
     */
    public int requestSeq;
    /**
     * Entry dialog held by the view; while it is showing, loadCalendar does nothing, and
     * showErrorDialog re-enables its positive button.
     */
    public AlertDialog dialog;
    /**
     * Last loaded response, read for entries, workouts, timezone and today; set to null after a
     * failed load, and render needs it non-null.
     */
    public JSONObject calendarData;
    /**
     * Day whose cards render lists below the grid and whose button gets the thicker outline.
     */
    public LocalDate selectedDate;
    public boolean monthMode;
    /**
     * Set once the first load response has been checked against the server's today.
     */
    public boolean loading;
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Shows the message with a close button; an open entry dialog gets its positive button enabled
     * again, because listeners such as CompleteWorkoutListener disable it while a request runs.
     */
    public static void showErrorDialog(CalendarView calendarView, String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(calendarView.getContext());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.calendar_close, null);
        builder.show();
        if (calendarView.dialog != null && calendarView.dialog.isShowing()) calendarView.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }

    /**
     * Reads each element with optJSONObject, so non-object elements become null entries; a null
     * array gives an empty list.
     */
    public static ArrayList toJsonList(JSONArray array) {
        ArrayList list = new ArrayList();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    public final NourishApi getApiClient() {
        return NourishApi.getInstance(getContext());
    }

    /**
     * Adds a full-width, wrap-height outlined button that runs action on click, and returns it so
     * callers can change its layout.
     */
    public final MaterialButton addButton(LinearLayout parent, String text, Runnable action) {
        MaterialButton button = new MaterialButton(getContext(), null, R.attr.materialButtonOutlinedStyle);
        button.setText(text);
        button.setMinWidth(0);
        button.setOnClickListener(new RunnableClickListener(action, 2));
        parent.addView(button, new LinearLayout.LayoutParams(-1, -2));

        return button;
    }

    /**
     * Converts completedAt into a local date string in the calendar's timezone, so a workout lands
     * on the user's own day. Any failure, including a missing field or timezone, gives an empty
     * string, which never equals a LocalDate string.
     */
    public final String getCompletedDate(JSONObject workout) {
        try {
            return Instant.parse(workout.optString("completedAt")).atZone(ZoneId.of(calendarData.optString("timezone"))).toLocalDate().toString();
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Opens the entry editor for the selected date, passing the entry as a JSON string or a null
     * extra when creating a new entry.
     */
    public final void openEntryEditor(JSONObject entry) {
        Context context = getContext();
        LocalDate date = selectedDate;
        context.startActivity(new Intent(context, CalendarWorkoutActivity.class).putExtra("entry", entry == null ? null : entry.toString()).putExtra("date", date.toString()));
    }

    /**
     * Week mode starts on the Monday on or before anchorDate. Month mode starts on the Monday on
     * or before the first of the month, so if the 1st is a Wednesday the grid begins two days
     * earlier, in the previous month.
     */
    public final LocalDate getRangeStart() {
        return (monthMode ? anchorDate.withDayOfMonth(1) : anchorDate).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    /**
     * Month mode ends on the Sunday on or after the month's last day, and week mode ends six days
     * after the Monday start, so the range always covers whole weeks that fill the 7-column grid.
     */
    public final LocalDate getRangeEnd() {
        return monthMode ? anchorDate.withDayOfMonth(anchorDate.lengthOfMonth()).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)) : getRangeStart().plusDays(6);
    }

    /**
     * Sends method to the entry's URL with the action appended: id 42 with "/complete" gives
     * /api/training/calendar/42/complete. The kind 1 callback captures the current requestSeq
     * without incrementing it.
     */
    public final void postToWorkout(JSONObject entry, String action, String method, JSONObject body) {
        String token = getApiClient().getHashedToken();
        int request = requestSeq;
        getApiClient().postRequest(method, "/api/training/calendar/" + entry.optLong("id") + action, body, new CalendarCallback(this, request, token, 1));
    }

    // Adds the field's text only when it is present and not blank.
    public final void addNotes(LinearLayout parent, JSONObject object, String field) {
        // Null and missing fields stop here; the loop then walks by code point, so a character
        // outside the BMP counts as one step.
        if (object.isNull(field)) return;
        String value = object.optString(field);
        for (int i = 0; i < value.length(); i += Character.charCount(value.codePointAt(i))) {
            if (!Character.isWhitespace(value.codePointAt(i))) {
                parent.addView(ViewFactory.createText(getContext(), object.optString(field), 14, R.color.text_secondary, false));
                return;
            }
        }
    }

    public final void loadCalendar() {
        // A showing dialog blocks the reload entirely, which is why callbacks dismiss it before
        // calling here.
        if (dialog != null && dialog.isShowing()) return;
        // A date stored for this account selects the day to show, once.
        String key = "selected-" + getApiClient().getHashedToken();
        SharedPreferences preferences = getContext().getSharedPreferences("calendar-ui", 0);
        String value = preferences.getString(key, null);
        if (value != null) {
            // The key is removed before parsing, so a stored value is used at most once even when
            // it fails to parse.
            preferences.edit().remove(key).apply();
            // An unparsable value leaves both dates unchanged.
            try { anchorDate = selectedDate = LocalDate.parse(value); } catch (Exception ignored) { }
        }
        // Incrementing before sending makes any earlier in-flight response stale.
        int request = ++requestSeq;
        String token = getApiClient().getHashedToken();
        removeAllViews();
        addView(ViewFactory.createText(getContext(), getString2(R.string.calendar_loading), 14, R.color.text_secondary, false));
        NourishApi client = getApiClient();
        String path = "/api/training/calendar?from=" + getRangeStart() + "&to=" + getRangeEnd();
        client.getRequest(new CalendarCallback(this, request, token, 0), path);
    }

    /**
     * Rebuilds every child from calendarData in order: navigation rows, range title, weekday
     * header, day grid, date and add buttons, then the selected day's cards. calendarData,
     * anchorDate and selectedDate must be non-null.
     */
    public final void render() {
        removeAllViews();
        LinearLayout rangeGroup = new LinearLayout(getContext());
        rangeGroup.setOrientation(LinearLayout.HORIZONTAL);
        addNavButton(rangeGroup, "‹", new CalendarNavigationTask(this, 0));
        addNavButton(rangeGroup, getString2(R.string.calendar_today), new CalendarNavigationTask(this, 1));
        addNavButton(rangeGroup, "›", new CalendarNavigationTask(this, 2));
        rangeGroup.getChildAt(0).setContentDescription(getString2(R.string.calendar_previous));
        rangeGroup.getChildAt(2).setContentDescription(getString2(R.string.calendar_next));
        addView(rangeGroup);
        LinearLayout modeGroup = new LinearLayout(getContext());
        addNavButton(modeGroup, getString2(R.string.calendar_week), new CalendarNavigationTask(this, 3));
        addNavButton(modeGroup, getString2(R.string.calendar_month), new CalendarNavigationTask(this, 4));
        addView(modeGroup);
        // Month mode shows the localized stand-alone month name and year; week mode shows the
        // start and end dates.
        String rangeText = monthMode ? anchorDate.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.getDefault())) : getRangeStart() + " — " + getRangeEnd();
        addView(ViewFactory.createText(getContext(), rangeText, 18, R.color.text_primary, true));
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(7);
        for (int column = 0; column < 7; column++) {
            // Labels come from the first seven days of the range, which starts on a Monday, so
            // they line up with the day columns below.
            TextView label = ViewFactory.createText(getContext(), getRangeStart().plusDays(column).format(DateTimeFormatter.ofPattern("EE", Locale.getDefault())), 11, R.color.text_secondary, false);
            label.setGravity(android.view.Gravity.CENTER);
            GridLayout.LayoutParams labelParams = new GridLayout.LayoutParams();
            labelParams.width = 0;
            // An undefined start with weight 1 and zero width gives all seven columns an equal
            // share of the width.
            labelParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0f);
            label.setLayoutParams(labelParams);
            grid.addView(label);
        }
        ArrayList entries = toJsonList(calendarData.optJSONArray("entries"));
        ArrayList workouts = toJsonList(calendarData.optJSONArray("workouts"));
        // The date advances at the end of the body; getRangeEnd is evaluated on each pass but
        // stays fixed because anchorDate does not change here.
        for (LocalDate date = getRangeStart(); !date.isAfter(getRangeEnd());) {
            // Each day shows its entries plus completed workouts not already linked to an entry.
            long entryCount = entries.stream().filter(new MatchPredicate(date, 1)).count();
            long workoutCount = workouts.stream().filter(new CalendarEntryDayPredicate(this, date, entries)).count();
            long count = entryCount + workoutCount;
            MaterialButton dayButton = new MaterialButton(getContext(), null, R.attr.materialButtonOutlinedStyle);
            // Days with items show the day number and the count through a format string; other
            // days show only the number.
            dayButton.setText(count > 0L ? getContext().getString(R.string.calendar_day_count, date.getDayOfMonth(), count) : String.valueOf(date.getDayOfMonth()));
            dayButton.setTextSize(12.0f);
            dayButton.setMinWidth(0);
            dayButton.setMinimumWidth(0);
            dayButton.setPadding(0, 0, 0, 0);
            dayButton.setSelected(date.equals(selectedDate));
            if (date.equals(selectedDate)) dayButton.setStrokeWidth(ViewFactory.dp(getContext(), 3));
            dayButton.setContentDescription(date.toString() + " · " + count);
            dayButton.setOnClickListener(new ButtonClickListener(7, this, date));
            GridLayout.LayoutParams dayParams = new GridLayout.LayoutParams();
            dayParams.width = 0;
            dayParams.height = ViewFactory.dp(getContext(), 60);
            dayParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0f);
            dayParams.setMargins(1, 1, 1, 1);
            grid.addView(dayButton, dayParams);
            date = date.plusDays(1);
        }
        addView(grid);
        addButton(this, getString2(R.string.calendar_date) + ": " + selectedDate, new CalendarNavigationTask(this, 5));
        addButton(this, getString2(R.string.calendar_add), new CalendarNavigationTask(this, 6));
        String selectedDateTitle = selectedDate.format(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.getDefault()));
        addView(ViewFactory.createText(getContext(), selectedDateTitle, 18, R.color.text_primary, true));
        // Ids of workouts already shown as an entry's result, so the second loop skips them.
        HashSet loggedWorkouts = new HashSet();
        boolean empty = true;
        for (JSONObject entry : (ArrayList<JSONObject>) entries) {
            // Entries are matched by comparing their date string with the ISO form of the selected
            // date.
            if (!selectedDate.toString().equals(entry.optString("date"))) continue;
            JSONObject result = entry.optJSONObject("result");
            if (result != null) loggedWorkouts.add(result.optLong("id"));
            LinearLayout card = new LinearLayout(getContext());
            card.setOrientation(LinearLayout.VERTICAL);
            int padding = ViewFactory.dp(getContext(), 12);
            card.setPadding(padding, padding, padding, padding);
            String status = entry.optString("status");
            // Any status other than REST or COMPLETED is labeled as planned.
            card.addView(ViewFactory.createText(getContext(), getString2(status.equals("REST") ? R.string.calendar_rest : status.equals("COMPLETED") ? R.string.calendar_completed : R.string.calendar_planned), 12, R.color.text_secondary, true));
            card.addView(ViewFactory.createText(getContext(), entry.optString("title"), 18, R.color.text_primary, true));
            addNotes(card, entry, "notes");
            if (entry.optJSONObject("plan") != null) {
                JSONObject plan = entry.optJSONObject("plan");
                card.addView(ViewFactory.createText(getContext(), getString2(R.string.calendar_plan), 13, R.color.text_secondary, true));
                for (JSONObject planExercise : (ArrayList<JSONObject>) toJsonList(plan.optJSONArray("exercises"))) {
                    JSONObject exercise = planExercise.optJSONObject("exercise");
                    if (exercise == null) continue;
                    // Details use the first target present, in this order: total reps, duration,
                    // distance, rep range, then sets alone. targetSets 3 with reps 8 to 12 gives
                    // "3 × 8–12", and equal min and max give "3 × 8", each followed by the reps
                    // text.
                    String details;
                    if (!planExercise.isNull("targetTotalReps")) details = getString2(R.string.calendar_total_reps) + ": " + planExercise.optInt("targetTotalReps");
                    else if (!planExercise.isNull("durationSeconds")) details = planExercise.optInt("targetSets") + " × " + planExercise.optInt("durationSeconds") + " " + getString2(R.string.calendar_sec);
                    else if (!planExercise.isNull("targetDistanceMeters")) details = planExercise.optInt("targetSets") + " × " + planExercise.optDouble("targetDistanceMeters") + " " + getString2(R.string.calendar_meters);
                    else if (!planExercise.isNull("targetRepsMin")) details = planExercise.optInt("targetSets") + " × " + planExercise.optInt("targetRepsMin") + (planExercise.isNull("targetRepsMax") || planExercise.optInt("targetRepsMin") == planExercise.optInt("targetRepsMax") ? "" : "–" + planExercise.optInt("targetRepsMax")) + " " + getString2(R.string.calendar_reps);
                    else details = planExercise.optInt("targetSets") + " " + getString2(R.string.calendar_sets);
                    // A weight target is appended to whichever form was chosen; 60 comes out as "
                    // · 60.0" plus the kg text, since optDouble is used.
                    if (!planExercise.isNull("targetWeightKg")) details = new StringBuilder().append(details).append(" · ").append(planExercise.optDouble("targetWeightKg")).append(" ").append(getString2(R.string.calendar_kg)).toString();
                    card.addView(ViewFactory.createText(getContext(), exercise.optString("name") + " · " + details, 14, R.color.text_primary, false));
                }
            }
            for (JSONObject move : (ArrayList<JSONObject>) toJsonList(entry.optJSONArray("moves"))) card.addView(ViewFactory.createText(getContext(), getString2(R.string.calendar_moved) + ": " + move.optString("fromDate") + " → " + move.optString("toDate"), 12, R.color.text_secondary, false));
            addNotes(card, entry, "resultNotes");
            if (result != null) WorkoutUtils.addWorkoutDetails(card, result);
            else if (status.equals("COMPLETED")) card.addView(ViewFactory.createText(getContext(), getString2(R.string.calendar_no_result), 14, R.color.text_secondary, false));
            // Non-completed entries can be moved. PLANNED entries dated on or before the server's
            // today can also be marked done, and started if they have a plan. Completed entries
            // get reopen instead, and every entry gets delete.
            if (!status.equals("COMPLETED")) {
                addButton(card, getString2(R.string.calendar_move), new CalendarDialogTask(this, entry, 0));
                if (status.equals("PLANNED") && !selectedDate.isAfter(LocalDate.parse(calendarData.optString("today")))) {
                    addButton(card, getString2(R.string.calendar_done), new CalendarDialogTask(this, entry, 1));
                    if (entry.optJSONObject("plan") != null) addButton(card, getString2(R.string.calendar_start), new CalendarDialogTask(this, entry, 2));
                }
            } else {
                addButton(card, getString2(R.string.calendar_reopen), new CalendarDialogTask(this, entry, 3));
            }
            addButton(card, getString2(R.string.calendar_delete), new CalendarDialogTask(this, entry, 4));
            addView(card);
            empty = false;
        }
        for (JSONObject activeWorkout : (ArrayList<JSONObject>) workouts) {
            // Standalone workouts show on the day they were completed in the calendar timezone,
            // unless an entry already shows them as its result.
            if (!selectedDate.toString().equals(getCompletedDate(activeWorkout)) || loggedWorkouts.contains(activeWorkout.optLong("id"))) continue;
            LinearLayout card = new LinearLayout(getContext());
            card.setOrientation(LinearLayout.VERTICAL);
            WorkoutUtils.addWorkoutDetails(card, activeWorkout);
            addView(card);
            empty = false;
        }
        // If neither loop added a card, a placeholder is shown instead.
        if (empty) addView(ViewFactory.createEmptyView(getContext(), getString2(R.string.calendar_empty)));
    }

    public final void addNavButton(LinearLayout parent, String text, CalendarNavigationTask task) {
        // Zero width with weight 1 splits the row evenly between its buttons.
        addButton(parent, text, task).setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
    }

    public final String getString2(int resourceId) {
        return getContext().getString(resourceId);
    }

    // Stale responses (newer request, detached view or another account) are ignored.
    public final boolean isCurrentRequest(int request, String userId) {
        return request == requestSeq && isAttachedToWindow() && Objects.equals(userId, getApiClient().getHashedToken());
    }

    @Override public final void onDetachedFromWindow() {
        // Incrementing makes every pending callback stale, and isCurrentRequest also fails once
        // the view is detached; any open dialog is dismissed.
        ++requestSeq;
        if (dialog != null) dialog.dismiss();
        super.onDetachedFromWindow();
    }

    public CalendarView(Context context) {
        super(context);
    }
}
