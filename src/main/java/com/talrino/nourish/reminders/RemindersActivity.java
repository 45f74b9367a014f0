/*
 * Builds a native reminders screen as one vertically scrolling column, fetches its data, and
 * offers a bottom sheet for adding or editing a reminder. onCreate creates the shared container,
 * and every onResume calls loadReminders, which issues a GET to /api/reminders. renderReminders
 * takes that payload plus an optional weekly-volume object, clears the container and rebuilds it
 * from the top, so it must not run before onCreate. showEditSheet builds the form from chip groups
 * and text fields, then passes the widgets, a shared time set and a one-slot end-date holder to
 * the save and delete listeners, which read them when tapped.
 */
package com.talrino.nourish.reminders;

import androidx.activity.EdgeToEdge;

import androidx.core.content.ContextCompat;

import android.app.AlarmManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.PostedAction;
import androidx.emoji2.text.ScreenTask;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

import app.listeners.ActionClickListener3;
import app.listeners.ButtonClickListener;

import app.math.ClearEndDateListener;
import app.math.ReminderSettingsListener;
import app.math.SaveReminderListener;

import api.NourishApi;

import app.nourish.aiconnect.PlanRequestCallback;

import app.background.BackgroundTask;

import app.wear.pairing.ButtonFactory;

import app.callbacks.EdgeToEdgeHelper;

import app.chart.BaseActivity;
import app.chart.MotionAnimations;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.views.ViewFactory;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The native reminders page: a plain vertical {@code ScrollView} listing
 * today's doses and the user's reminders, with a bottom sheet to add or edit
 * a reminder.
 */
public class RemindersActivity extends BaseActivity {

    /** Reminder kinds and food timings as sent to the API, with their labels in the same order. */
    public static final String[] KIND_VALUES = {"VITAMIN", "MEDICINE", "SUPPLEMENT", "OTHER"};
    /**
     * Must stay index-aligned with KIND_VALUES: showEditSheet loops to KIND_VALUES.length and
     * reads a label at the same index, so a shorter array here throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] KIND_LABEL_IDS = {
            R.string.reminder_kind_vitamin, R.string.reminder_kind_medicine,
            R.string.reminder_kind_supplement, R.string.reminder_kind_other,
    };

    /**
     * "ANY" is pre-checked for new reminders and is also the fallback when an edited reminder has
     * no food key.
     */
    public static final String[] FOOD_TIMING_VALUES = {"ANY", "BEFORE_MEAL", "WITH_MEAL", "AFTER_MEAL", "EMPTY_STOMACH"};
    /**
     * Index-aligned with FOOD_TIMING_VALUES in the same way as the kind labels.
     */
    public static final int[] FOOD_TIMING_LABEL_IDS = {
            R.string.reminder_food_any, R.string.reminder_food_before,
            R.string.reminder_food_with, R.string.reminder_food_after,
            R.string.reminder_food_empty,
    };

    /**
     * Created in onCreate and emptied and refilled by renderReminders; any render before onCreate
     * finds it null.
     */
    public LinearLayout container;

    /**
     * Static, and takes the activity explicitly. It appends in a fixed order: heading, intro,
     * permission cards, today's doses, weekly summary, list title or empty text, one card per
     * reminder, add button, disclaimer. data must be non-null, but volume may be null.
     */
    public static void renderReminders(RemindersActivity activity, JSONObject data, JSONObject volume) {
        // Clears the previous render so the repeated loads from onResume replace the page instead
        // of duplicating it.
        activity.container.removeAllViews();
        TextView heading = ViewFactory.createText(activity, activity.getString(R.string.reminders_title), 24, R.color.ink, true);
        activity.container.addView(heading);
        TextView intro = ViewFactory.createText(activity, activity.getString(R.string.reminders_intro), 13, R.color.text_secondary, false);
        activity.setTopMargin(intro, 6);
        activity.container.addView(intro);

        // Decides whether the empty-state text appears. It is set only after the permission cards
        // are added.
        boolean hasOwnList = false;
        // The card appears whenever notifications are disabled for the app.
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            MaterialCardView card = activity.createPermissionCard(
                    activity.getString(R.string.reminders_notifications_off),
                    activity.getString(R.string.reminders_allow),
                    new ReminderSettingsListener(activity, 1));
            activity.setTopMargin(card, 14);
            activity.container.addView(card);
        }
        // canScheduleExactAlarms exists only from API 31. A null AlarmManager is treated as not
        // allowed, so the card still shows.
        if (Build.VERSION.SDK_INT >= 31) {
            AlarmManager alarmManager = activity.getSystemService(AlarmManager.class);
            if (alarmManager == null || !alarmManager.canScheduleExactAlarms()) {
                MaterialCardView card = activity.createPermissionCard(
                        activity.getString(R.string.reminders_exact_off),
                        activity.getString(R.string.reminders_allow),
                        new ReminderSettingsListener(activity, 2));
                activity.setTopMargin(card, 10);
                activity.container.addView(card);
            }
        }

        JSONArray reminders = data.optJSONArray("reminders");
        // A missing key and an empty array both leave hasOwnList false, so both show the
        // empty-state text.
        if (reminders != null && reminders.length() > 0) hasOwnList = true;

        JSONArray today = data.optJSONArray("today");
        // The section is skipped entirely when there are no doses for today. The list is built
        // from the response's date string and the today array.
        if (today != null && today.length() > 0) {
            TextView todayTitle = ViewFactory.createText(activity, activity.getString(R.string.reminders_today), 17, R.color.ink, true);
            activity.setTopMargin(todayTitle, 20);
            activity.container.addView(todayTitle);
            LinearLayout todayList = ButtonFactory.createDoseList(activity, data.optString("date"), today,
                    new PostedAction(activity, 14));
            activity.setTopMargin(todayList, 8);
            activity.container.addView(todayList);
        }

        // Skipped when volume is null or planned is 0. Otherwise taken, planned and percent fill
        // the format in that order, so 3, 4 and 75 give the week line. percent is shown as
        // received and is not recomputed here.
        if (volume != null && volume.optInt("planned") > 0) {
            TextView volumeText = ViewFactory.createText(activity, activity.getString(R.string.reminders_week,
                    volume.optInt("taken"), volume.optInt("planned"), volume.optInt("percent")),
                    15, R.color.text_primary, false);
            activity.setTopMargin(volumeText, 12);
            activity.container.addView(volumeText);
        }

        TextView listTitle = ViewFactory.createText(activity, activity.getString(R.string.reminders_list), 17, R.color.ink, true);
        activity.setTopMargin(listTitle, 22);
        activity.container.addView(listTitle);
        // The empty text sits under the list title, and the add button still follows it.
        if (!hasOwnList) {
            TextView empty = ViewFactory.createEmptyView(activity,
                    activity.getString(R.string.reminders_empty));
            activity.setTopMargin(empty, 8);
            activity.container.addView(empty);
        }
        // The null check is part of the loop condition, so a missing reminders array runs zero
        // iterations.
        for (int i = 0; reminders != null && i < reminders.length(); i++) {
            JSONObject reminder = reminders.optJSONObject(i);
            MaterialCardView card = new MaterialCardView(activity, null);
            card.setRadius(ViewFactory.dp(activity, 18));
            card.setCardElevation(0);
            card.setStrokeWidth(ViewFactory.dp(activity, 1));
            card.setStrokeColor(ContextCompat.getColor(activity, R.color.outline));
            card.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.surface));
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            int cardPad = ViewFactory.dp(activity, 16);
            column.setPadding(cardPad, cardPad, cardPad, cardPad);
            card.addView(column);

            // The isNull guard stops a JSON null dose from being shown as the text "null".
            String dose = reminder.isNull("dose") ? "" : reminder.optString("dose");
            // Title is "name · dose", or just the name when dose is empty. A reminder without an
            // active key counts as active. Inactive ones use the muted colour.
            column.addView(ViewFactory.createText(activity,
                    reminder.optString("name") + (dose.isEmpty() ? "" : " \u00b7 " + dose),
                    17, reminder.optBoolean("active", true) ? R.color.ink : R.color.text_muted, true));

            // Second line: times · days · food timing.
            java.util.List<String> line1 = new java.util.ArrayList<>();
            // Times are joined with ", " in the order the server sends them.
            JSONArray times = reminder.optJSONArray("times");
            java.util.List<String> timeStrings = new java.util.ArrayList<>();
            for (int t = 0; times != null && t < times.length(); t++) timeStrings.add(times.optString(t));
            line1.add(String.join(", ", timeStrings));
            JSONArray days = reminder.optJSONArray("days");
            String daysText;
            // Exactly 7 entries, or no array, counts as every day. Other entries are ISO day
            // numbers 1 to 7 (Monday to Sunday), and DayOfWeek.of throws for anything else. For
            // example, [1,3,5] gives "Mon, Wed, Fri" in an English locale.
            if (days != null && days.length() != 7) {
                java.util.List<String> dayNames = new ArrayList<>();
                for (int d = 0; d < days.length(); d++) {
                    dayNames.add(DayOfWeek.of(days.optInt(d)).getDisplayName(TextStyle.SHORT, Locale.getDefault()));
                }
                daysText = String.join(", ", dayNames);
            } else {
                daysText = activity.getString(R.string.reminder_every_day);
            }
            line1.add(daysText);
            // An empty food label is dropped, so the line has two or three parts. For example,
            // times 08:00 and 20:00 on days [1,3,5] give "08:00, 20:00 · Mon, Wed, Fri", plus the
            // food label when it is non-empty.
            String foodLabel = ReminderReceiver.getFoodLabel(activity, reminder.optString("food"));
            if (!foodLabel.isEmpty()) line1.add(foodLabel);
            TextView line1View = ViewFactory.createText(activity, String.join(" \u00b7 ", line1),
                    13, R.color.text_secondary, false);
            activity.setTopMargin(line1View, 4);
            column.addView(line1View);

            // Inactive reminders also get a bold paused marker, on top of the dimmed title.
            if (!reminder.optBoolean("active", true)) {
                TextView paused = ViewFactory.createText(activity, activity.getString(R.string.reminder_paused),
                        13, R.color.text_muted, true);
                activity.setTopMargin(paused, 4);
                column.addView(paused);
            }
            // courseEnded takes precedence: the "until" date shows only for courses that are not
            // marked ended and whose endsOn is not JSON null.
            if (reminder.optBoolean("courseEnded")) {
                TextView ended = ViewFactory.createText(activity, activity.getString(R.string.reminder_course_ended),
                        13, R.color.text_muted, true);
                activity.setTopMargin(ended, 4);
                column.addView(ended);
            } else if (!reminder.isNull("endsOn")) {
                String endsOn = reminder.optString("endsOn");
                // Parses an ISO yyyy-MM-dd date and reformats it in the device locale's medium
                // style. If parsing throws, the raw string is shown instead.
                try {
                    endsOn = LocalDate.parse(endsOn).format(
                            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
                } catch (Exception unused) { /* fall back to the raw ISO date */ }
                TextView until = ViewFactory.createText(activity, activity.getString(R.string.reminder_course_until, endsOn),
                        13, R.color.text_secondary, false);
                activity.setTopMargin(until, 4);
                column.addView(until);
            }
            // The stock line appears only when daysLeft is present. lowStock switches it to the
            // running-out text, the warning colour and bold.
            if (!reminder.isNull("daysLeft")) {
                boolean low = reminder.optBoolean("lowStock");
                TextView stock = ViewFactory.createText(activity,
                        low ? activity.getString(R.string.reminder_running_out, reminder.optInt("daysLeft"))
                                : activity.getString(R.string.reminder_stock_left, reminder.optInt("daysLeft")),
                        13, low ? R.color.warning : R.color.text_secondary, low);
                activity.setTopMargin(stock, 4);
                column.addView(stock);
            }

            // The whole card is the tap target, and the listener receives this reminder's JSON
            // object.
            card.setOnClickListener(new ButtonClickListener(3, activity, reminder));
            activity.setTopMargin(card, 10);
            activity.container.addView(card);
        }

        // "Add reminder" button at the end of the list.
        MaterialButton add = new MaterialButton(activity, null);
        add.setText(R.string.reminders_add);
        // Uses the same listener class as the permission cards, constructed with a different code.
        add.setOnClickListener(new ReminderSettingsListener(activity, 0));
        activity.setTopMargin(add, 16);
        activity.container.addView(add);

        TextView disclaimer = ViewFactory.createText(activity,
                activity.getString(R.string.reminders_disclaimer),
                12, R.color.text_muted, false);
        activity.setTopMargin(disclaimer, 16);
        activity.container.addView(disclaimer);
    }

    /** Checks every chip in {@code group} whose tag equals {@code tag}. */
    public static void checkChipByTag(ChipGroup group, String tag) {
        // Every child is cast to Chip, so the group must contain only chips.
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            // Compared with equals against the tag, so only string-tagged groups (kind, food) can
            // match. An unknown tag leaves nothing checked.
            if (tag.equals(chip.getTag())) {
                chip.setChecked(true);
            }
        }
    }

    /** Tag of the first checked chip in {@code group}, or {@code fallback} when none is checked. */
    public static String getCheckedTag(ChipGroup group, String fallback) {
        // Returns only the first checked chip. String.valueOf also turns Integer day tags into
        // text, for example "3".
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            if (chip.isChecked()) {
                return String.valueOf(chip.getTag());
            }
        }
        return fallback;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; keep that order when editing this method.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(ContextCompat.getColor(this, R.color.paper));
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        int pad = ViewFactory.dp(this, 20);
        // The bottom padding is doubled (20dp sides, 40dp bottom) so the disclaimer does not end
        // flush with the screen edge.
        container.setPadding(pad, pad, pad, pad * 2);
        scroll.addView(container);
        setContentView(scroll);
        // Insets are applied to the scroll view after it becomes the content view.
        EdgeToEdgeHelper.applyInsets(scroll);
        MotionAnimations.animateGroupIn(scroll);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-fetch every time the page returns to the foreground, so the
        // permission cards and the list stay current.
        loadReminders();
    }

    /**
     * Card with a message and a single button, shown when something the page
     * needs is off (notifications, exact alarms).
     */
    public final MaterialCardView createPermissionCard(String message, String buttonLabel,
                                                       ReminderSettingsListener action) {
        // Unlike the reminder cards, this card has no stroke and uses the surface_alt background.
        // Its single action is a borderless button.
        MaterialCardView card = new MaterialCardView(this, null);
        card.setRadius(ViewFactory.dp(this, 16));
        card.setCardElevation(0);
        card.setCardBackgroundColor(ContextCompat.getColor(this, R.color.surface_alt));
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = ViewFactory.dp(this, 14);
        column.setPadding(pad, pad, pad, pad);
        column.addView(ViewFactory.createText(this, message, 15, R.color.text_primary, false));
        MaterialButton fix = new MaterialButton(this, null,
                com.talrino.nourish.R.attr.borderlessButtonStyle);
        fix.setText(buttonLabel);
        fix.setOnClickListener(action);
        column.addView(fix);
        card.addView(column);
        return card;
    }

    /** Add/edit sheet; {@code editing} is null when adding a new reminder. */
    public final void showEditSheet(JSONObject editing) {
        // Themed with bottomSheetDialogTheme, else the light bottom-sheet style; back or an
        // outside tap dismisses it and discards unsaved input.
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        ScrollView scroll = new ScrollView(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = ViewFactory.dp(this, 20);
        column.setPadding(pad, pad, pad, pad * 2);
        scroll.addView(column);
        dialog.setContentView(scroll);
        // editing being null is the only signal that distinguishes add from edit throughout this
        // method.
        column.addView(ViewFactory.createText(this,
                getString(editing == null ? R.string.reminders_add : R.string.reminder_edit),
                20, R.color.ink, true));

        // Kind
        ChipGroup kindGroup = new ChipGroup(this, null);
        // With single selection and selection required, the user cannot uncheck the last chip, so
        // one kind stays checked once any is.
        kindGroup.setSingleSelection(true);
        kindGroup.setSelectionRequired(true);
        for (int i = 0; i < KIND_VALUES.length; i++) {
            Chip chip = new Chip(this, null);
            chip.setCheckable(true);
            chip.setText(getString(KIND_LABEL_IDS[i]));
            chip.setTag(KIND_VALUES[i]);
            kindGroup.addView(chip);
        }
        // New reminders start as VITAMIN. An edited kind not listed in KIND_VALUES leaves no chip
        // checked.
        checkChipByTag(kindGroup, editing == null ? "VITAMIN" : editing.optString("kind"));
        setTopMargin(kindGroup, 12);
        column.addView(kindGroup);

        // Name + dose
        TextInputEditText nameInput = addTextField(column, R.string.reminder_name,
                editing == null ? "" : editing.optString("name"),
                android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 80);
        // A JSON null dose opens as an empty field, not the text "null".
        TextInputEditText doseInput = addTextField(column, R.string.reminder_dose,
                (editing == null || editing.isNull("dose")) ? "" : editing.optString("dose"),
                android.text.InputType.TYPE_CLASS_TEXT, 60);

        // Times
        TextView timesLabel = ViewFactory.createText(this, getString(R.string.reminder_times),
                13, R.color.text_secondary, true);
        setTopMargin(timesLabel, 16);
        column.addView(timesLabel);
        // The TreeSet sorts and de-duplicates times. Zero-padded HH:mm strings sort
        // chronologically, so "21:00" and "07:30" become 07:30, 21:00. The same set is later
        // handed to the save listener, so chip edits are what gets saved.
        TreeSet<String> times = new TreeSet<>();
        JSONArray existingTimes = editing == null ? null : editing.optJSONArray("times");
        for (int i = 0; existingTimes != null && i < existingTimes.length(); i++) times.add(existingTimes.optString(i));
        if (times.isEmpty()) times.add("09:00");
        ChipGroup timeChips = new ChipGroup(this, null);
        setTopMargin(timeChips, 6);
        column.addView(timeChips);
        // The refresh task gets a handle to itself so it can re-run after a change.
        Runnable[] refreshTimeChipsRef = new Runnable[1];
        BackgroundTask refreshTimeChips = new BackgroundTask(this, timeChips, times, refreshTimeChipsRef, 5);
        // The holder is filled before the first run, so the task can already reach itself.
        refreshTimeChipsRef[0] = refreshTimeChips;
        // The first run draws the initial chips, for example a single 09:00 for a new reminder.
        refreshTimeChips.run();

        // Days
        TextView daysLabel = ViewFactory.createText(this, getString(R.string.reminder_days),
                13, R.color.text_secondary, true);
        setTopMargin(daysLabel, 16);
        column.addView(daysLabel);
        ChipGroup dayGroup = new ChipGroup(this, null);
        java.util.List<Integer> days = new java.util.ArrayList<>();
        JSONArray existingDays = editing == null ? null : editing.optJSONArray("days");
        for (int i = 0; existingDays != null && i < existingDays.length(); i++) days.add(existingDays.optInt(i));
        // New reminders, or ones with an empty days array, start with all seven days checked.
        if (days.isEmpty()) for (int d = 1; d <= 7; d++) days.add(d);
        // Day chips are tagged with Integer 1 to 7 and allow multiple selection, unlike the kind
        // and food groups.
        for (int d = 1; d <= 7; d++) {
            Chip chip = new Chip(this, null, 0);
            chip.setCheckable(true);
            chip.setText(DayOfWeek.of(d).getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            chip.setTag(d);
            chip.setChecked(days.contains(d));
            dayGroup.addView(chip);
        }
        setTopMargin(dayGroup, 6);
        column.addView(dayGroup);

        // Food timing
        TextView foodLabel = ViewFactory.createText(this, getString(R.string.reminder_food),
                13, R.color.text_secondary, true);
        setTopMargin(foodLabel, 16);
        column.addView(foodLabel);
        ChipGroup foodGroup = new ChipGroup(this, null);
        foodGroup.setSingleSelection(true);
        foodGroup.setSelectionRequired(true);
        for (int i = 0; i < FOOD_TIMING_VALUES.length; i++) {
            Chip chip = new Chip(this, null);
            chip.setCheckable(true);
            chip.setText(getString(FOOD_TIMING_LABEL_IDS[i]));
            chip.setTag(FOOD_TIMING_VALUES[i]);
            foodGroup.addView(chip);
        }
        // An edited reminder without a food key falls back to ANY.
        checkChipByTag(foodGroup, editing == null ? "ANY" : editing.optString("food", "ANY"));
        setTopMargin(foodGroup, 6);
        column.addView(foodGroup);

        // Course end (optional): tap to pick a date, long-press to clear it.
        String[] endsOn = new String[]{editing == null || editing.isNull("endsOn") ? null : editing.optString("endsOn")};
        // endsOn[0] is the shared end date, null meaning none. The display runnable, both click
        // listeners and the save listener all read or write this same array slot.
        MaterialButton endsOnButton = new MaterialButton(this, null,
                com.talrino.nourish.R.attr.materialButtonOutlinedStyle);
        ScreenTask applyEndsOnDisplay = new ScreenTask(this, endsOnButton, endsOn, 8);
        // Runs once so the button shows the current end date, or its empty state, before any tap.
        applyEndsOnDisplay.run();
        endsOnButton.setOnClickListener(new ActionClickListener3(this, endsOn, applyEndsOnDisplay, 2));
        endsOnButton.setOnLongClickListener(new ClearEndDateListener(endsOn, applyEndsOnDisplay));
        setTopMargin(endsOnButton, 16);
        column.addView(endsOnButton);

        // Supply: whole numbers are shown without a decimal part.
        TextInputEditText stockInput = addTextField(column, R.string.reminder_stock,
                editing == null || editing.isNull("stock") ? "" : (editing.optDouble("stock")
                        == Math.rint(editing.optDouble("stock"))
                        ? String.valueOf((long) editing.optDouble("stock")) : String.valueOf(editing.optDouble("stock"))),
                android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL, 8);
        // Whole numbers are detected by comparing against Math.rint: 2.0 becomes "2" and 1.5 stays
        // "1.5". Stock 30.0 likewise becomes "30". perDose defaults to 1 both for new reminders
        // and for a missing key.
        TextInputEditText perDoseInput = addTextField(column, R.string.reminder_per_dose,
                editing == null ? "1" : (editing.optDouble("perDose", 1) == Math.rint(editing.optDouble("perDose", 1))
                        ? String.valueOf((long) editing.optDouble("perDose", 1)) : String.valueOf(editing.optDouble("perDose", 1))),
                android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL, 6);

        // JSON null notes open as empty. Input is capped at 300 characters.
        TextInputEditText notesInput = addTextField(column, R.string.reminder_notes,
                editing == null || editing.isNull("notes") ? "" : editing.optString("notes"),
                android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 300);

        MaterialSwitch activeSwitch = new MaterialSwitch(this, null);
        activeSwitch.setText(R.string.reminder_active);
        // New reminders start active, and so do edited ones without an active key.
        activeSwitch.setChecked(editing == null || editing.optBoolean("active", true));
        setTopMargin(activeSwitch, 12);
        column.addView(activeSwitch);

        // Starts empty, and the save listener receives it to show messages under the form.
        TextView error = ViewFactory.createText(this, "", 14, R.color.danger, false);
        setTopMargin(error, 8);
        column.addView(error);

        MaterialButton save = new MaterialButton(this, null);
        save.setText(R.string.reminder_save);
        setTopMargin(save, 8);
        column.addView(save);
        // Gets every input widget plus the shared times set, the endsOn holder, editing (null
        // means create) and the dialog, and reads them all only when tapped.
        save.setOnClickListener(new SaveReminderListener(this, nameInput, error, dayGroup, kindGroup,
                doseInput, times, foodGroup, notesInput, activeSwitch, endsOn, editing, stockInput, perDoseInput, save, dialog));

        // Delete exists only for an existing reminder, and its listener receives that reminder's
        // JSON and the dialog.
        if (editing != null) {
            MaterialButton delete = new MaterialButton(this, null,
                    com.talrino.nourish.R.attr.borderlessButtonStyle);
            delete.setText(R.string.reminder_delete);
            delete.setTextColor(ContextCompat.getColor(this, R.color.danger));
            delete.setOnClickListener(new ActionClickListener3(this, editing, dialog, 3));
            setTopMargin(delete, 4);
            column.addView(delete);
        }

        /* Left out: library-only code, see README "Left out".
        // The behavior is created lazily. It must exist before setState, or this line would throw.
        if (dialog.behavior == null) {
            dialog.ensureContainerAndBehavior();
        }
        */
        // Opens fully expanded so the long form is not first shown half-collapsed.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
    }

    /**
     * The hint comes from labelId. The LengthFilter replaces the field's input filters, capping
     * its length. The returned field is what listeners read later.
     */
    public final TextInputEditText addTextField(LinearLayout column, int labelId, String initial, int inputType, int maxLength) {
        TextInputLayout layout = new TextInputLayout(this, null);
        layout.setHint(getString(labelId));
        TextInputEditText edit = new TextInputEditText(layout.getContext(), null);
        edit.setInputType(inputType);
        edit.setText(initial);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        layout.addView(edit);
        setTopMargin(layout, 10);
        column.addView(layout);
        return edit;
    }

    public final void loadReminders() {
        NourishApi api = NourishApi.getInstance(this);
        // The only network call on this page. The callback is constructed with the activity, the
        // same api instance and code 7.
        api.getRequest(new PlanRequestCallback(this, api, 7), "/api/reminders");
    }

    public final void setTopMargin(View view, int topDp) {
        // Replaces any existing layout params entirely with full width and wrapped height. Use it
        // only for views whose parent is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is given in dp and converted to pixels, so 10 means 10dp.
        params.topMargin = ViewFactory.dp(this, topDp);
        view.setLayoutParams(params);
    }
}
