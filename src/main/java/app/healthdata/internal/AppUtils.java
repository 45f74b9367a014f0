package app.healthdata.internal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.talrino.nourish.R;
import com.talrino.nourish.reminders.ReminderReceiver;

import app.math.ReminderHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import schedule.DoseSchedule;

import java.io.EOFException;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers. The class is abstract, so it is
 * never instantiated directly.
 */
public abstract class AppUtils {

    public static void requireTrue(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Renders an ISO-8601 instant as day and short month name in the device zone and locale.
     * Anything Instant.parse rejects, null included, yields an empty string.
     */
    public static String formatDate(String iso) {
        try {
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("d MMM", Locale.getDefault())
                    .withZone(ZoneId.systemDefault());
            return fmt.format(Instant.parse(iso));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Values within 0.05 of a whole number print as grouped integers, others with one decimal. In
     * an English locale 1234.97 gives "1,235" and 2.4 gives "2.4".
     */
    public static String formatNumber(double v) {
        if (Math.abs(v - Math.round(v)) < 0.05) {
            return String.format(Locale.getDefault(), "%,d", Math.round(v));
        }
        return String.format(Locale.getDefault(), "%,.1f", v);
    }

    public static void requireNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Up to three decimals, rounded HALF_UP, with trailing zeros dropped and never in exponent
     * form. 0.12345 gives "0.123", 2.5 gives "2.5" and 2.9996 gives "3".
     */
    public static String formatDecimal(double v) {
        // Whole values (and near-whole float drifts) render without a decimal point.
        if (Math.abs(v - Math.round(v)) < 0.0005) {
            return String.valueOf(Math.round(v));
        }
        return java.math.BigDecimal.valueOf(v)
                .setScale(3, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
    }

    /**
     * Reads one JSON value. Every read, syntax or number failure surfaces as JsonSyntaxError, so
     * callers catch a single type.
     */
    public static JsonElement parseFromReader(
            JsonReader reader
    ) {
        boolean isEmpty = true;
        try {
            // peek() reaches end of input before any token only on an empty document, so isEmpty
            // must flip after it and before read().
            reader.peek();
            isEmpty = false;
            return TypeAdapters.JSON_ELEMENT.read(reader);
        } catch (EOFException e) {
            // An empty document reads as null; a truncated one is an error.
            if (isEmpty) {
                return JsonNull.INSTANCE;
            }
            throw new JsonSyntaxException(e);
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonSyntaxException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    /**
     * Never returns null; throws IllegalArgumentException naming the component and the attribute's
     * resource name when the theme does not resolve it.
     */
    public static TypedValue requireThemeAttr(int attributeRes, Context context, String componentName) {
        TypedValue value = resolveThemeAttr(context, attributeRes);

        if (value == null) {
            throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                    componentName, context.getResources().getResourceName(attributeRes)));
        }

        return value;
    }

    public static void logError(String tag, String errorFormat, Exception e) {
        final String logTag = "TRuntime.".concat(tag);

        // Loggability is checked for the prefixed tag, so log levels must be enabled under that
        // prefixed name.
        if (Log.isLoggable(logTag, Log.ERROR)) {
            Log.e(logTag, errorFormat, e);
        }
    }

    public static void logDebug(String tag, String errorFormat, Object argument) {
        final String logTag = "TRuntime.".concat(tag);

        // The message is formatted only when DEBUG is enabled, so disabled logging skips
        // String.format.
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            Log.d(logTag, String.format(errorFormat, argument));
        }
    }

    /**
     * True when either pair intercepts: tool type 1 or 2, or 4 while the drag tool is 2. Actions
     * follow the same rule against dragAction. Both switches only set the flag and never clear it.
     */
    public static boolean shouldIntercept(
            int dragToolType,
            int dragAction,
            int pendingToolType,
            int pendingAction
    ) {
        boolean shouldIntercept = false;

        switch (pendingToolType) {
            case 1:
            case 2:
                shouldIntercept = true;
                break;
            case 4:
                if (dragToolType == 2) {
                    shouldIntercept = true;
                }
                break;
            default:
        }

        switch (pendingAction) {
            case 1:
            case 2:
                shouldIntercept = true;
                break;
            case 4:
                if (dragAction == 2) {
                    shouldIntercept = true;
                }
                break;
            default:
        }

        return shouldIntercept;
    }

    /**
     * Returns defaultValue unless the attribute resolves to a boolean type. Integers and other
     * types are ignored rather than coerced.
     */
    public static boolean resolveThemeBoolean(Context context, int attrRes, boolean defaultValue) {
        TypedValue typedValue = resolveThemeAttr(context, attrRes);
        boolean value = defaultValue;
        if (typedValue != null) {
            // Is it valid a boolean?
            if (typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
                // Type is INT_BOOLEAN and the data holds the value.
                value = typedValue.data != 0;
            }
        }
        return value;
    }

    public static TypedValue resolveThemeAttr(Context context, int attrRes) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolveRefs=true follows attribute references to the final value. The result is null
        // when the theme lacks the attribute.
        boolean resolved = theme.resolveAttribute(attrRes, typedValue, true);
        return resolved ? typedValue : null;
    }

    /**
     * An empty list, an empty adapter or a missing view gives 0. Without reverseLayout the item
     * count is returned as is. With it, the visible pixel extent is scaled per item: 200 px over 4
     * items with 10 items gives 500.
     */
    public static int getSpanSize(
            RecyclerView.State state,
            OrientationHelper orientationHelper,
            View referenceChild,
            View viewUnderRvCoords,
            RecyclerView.LayoutManager layoutManager,
            boolean reverseLayout
    ) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || referenceChild == null
                || viewUnderRvCoords == null) {
            return 0;
        }
        if (!reverseLayout) {
            return state.getItemCount();
        }

        // distance from the first view's start to the last view's end
        int start = orientationHelper.getDecoratedEnd(viewUnderRvCoords) - orientationHelper.getDecoratedStart(referenceChild);

        // number of items between the two views, inclusive
        int viewSize = Math.abs(layoutManager.getPosition(referenceChild) - layoutManager.getPosition(viewUnderRvCoords)) + 1;

        // item count
        float totalSpaceSize = state.getItemCount();

        // estimated total range
        return (int) (((float) (start) / viewSize) * totalSpaceSize);
    }

    /**
     * The offset counts items: the smaller position, or with reverseLayout the items after the
     * larger one (10 items, positions 3 to 6 give 3). With completeSpanSize it becomes pixels:
     * offset times average item size, plus padding start minus the first view's start. For offset
     * 3, 200 px over 4 items, padding 0 and start -20, that is 150 + 20 = 170.
     */
    public static int getOffsetInSpan(
            RecyclerView.State state,
            OrientationHelper orientationHelper,
            View referenceChild,
            View viewUnderRvCoords,
            RecyclerView.LayoutManager layoutManager,
            boolean completeSpanSize,
            boolean reverseLayout
    ) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || referenceChild == null
                || viewUnderRvCoords == null) {
            return 0;
        }
        int minPosition = Math.min(layoutManager.getPosition(referenceChild),
                layoutManager.getPosition(viewUnderRvCoords));
        int maxPosition = Math.max(layoutManager.getPosition(referenceChild),
                layoutManager.getPosition(viewUnderRvCoords));
        int calculatedOffset = (reverseLayout) ? Math.max(0, state.getItemCount() - maxPosition - 1)
                : Math.max(0, minPosition);
        if (!completeSpanSize) {
            return calculatedOffset;
        }

        // start position of specific view
        int start = orientationHelper.getDecoratedStart(referenceChild);

        // number of items between the two views, inclusive
        int viewSize = Math.abs(layoutManager.getPosition(referenceChild) - layoutManager.getPosition(viewUnderRvCoords)) + 1;

        // start of the usable area
        int totalSpaceSize = orientationHelper.getStartAfterPadding();

        // scaled offset
        return Math.round((calculatedOffset * ((float) Math.abs(orientationHelper.getDecoratedEnd(viewUnderRvCoords)
                - orientationHelper.getDecoratedStart(referenceChild)) / viewSize)) + (totalSpaceSize - start));
    }

    /**
     * Items between the two views inclusive, or with completeSpanSize their pixel extent capped at
     * the container's total space.
     */
    public static int countBetween(
            RecyclerView.State state,
            OrientationHelper orientationHelper,
            View referenceChild,
            View viewUnderRvCoords,
            RecyclerView.LayoutManager layoutManager,
            boolean completeSpanSize
    ) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || referenceChild == null
                || viewUnderRvCoords == null) {
            return 0;
        }
        if (!completeSpanSize) {
            return Math.abs(layoutManager.getPosition(referenceChild)
                    - layoutManager.getPosition(viewUnderRvCoords)) + 1;
        }

        // spaces occupied by the view
        int viewSpaceSize = orientationHelper.getDecoratedEnd(viewUnderRvCoords)
                - orientationHelper.getDecoratedStart(referenceChild);

        // container size
        int totalSpaceSize = orientationHelper.getTotalSpace();

        return Math.min(totalSpaceSize, viewSpaceSize);
    /* Left out: library-only code, see README "Left out".
    }

    /**
     * Finds or creates the DependencyGroup for widget in one orientation and spreads it through
     * the widget's anchors. Orientation 0 uses horizontalGroup with left/right; otherwise
     * verticalGroup with top/baseline/bottom. A group id of -1 means none yet.
     */
    /*
    public static DependencyGroup resolveAnchor(
            LayoutWidget widget,
            int reference,
            ArrayList<DependencyGroup> anchors,
            DependencyGroup anchor
    ) {
        final int anchorType = reference == 0 ? widget.horizontalGroup : widget.verticalGroup;
        // The widget is already in a different group from the given anchor. The given anchor goes
        // to moveTo with that group and is removed from the list, and that group is used instead.
        if (anchorType != -1 && (anchor == null || anchorType != anchor.id)) {
            int size = anchors.size();
            for (int i = 0; i < size; i++) {
                DependencyGroup a = anchors.get(i);
                if (a.id == anchorType) {
                    if (anchor != null) {
                        anchor.moveTo(reference, a);
                        anchors.remove(anchor);
                    }
                    anchor = a;
                    break;
                }
            }
        } else if (anchorType != -1) {
            // Already in this very group: there is nothing to merge or propagate.
            return anchor;
        }
        // No group yet. A helper widget joins the group of its first member already grouped in
        // this orientation. Failing that, a new group takes the next id from the static counter.
        if (anchor == null) {
            if (widget instanceof HelperLayoutWidget) {
                HelperLayoutWidget guideline = (HelperLayoutWidget) widget;
                int i = 0;
                // let's try to get a match
                int guidelineAnchorType = -1;
                while (i < guideline.widgetsCount) {
                    LayoutWidget w = guideline.widgets[i];

                    if (reference == 0 && w.horizontalGroup != -1) {
                        guidelineAnchorType = w.horizontalGroup;
                        break;
                    }
                    if (reference == 1 && w.verticalGroup != -1) {
                        guidelineAnchorType = w.verticalGroup;
                        break;
                    }
                    i++;
                }
                if (guidelineAnchorType != -1) {
                    int size = anchors.size();
                    for (int j = 0; j < size; j++) {
                        DependencyGroup a = anchors.get(j);
                        if (a.id == guidelineAnchorType) {
                            anchor = a;
                            break;
                        }
                    }
                }
            }
            if (anchor == null) {
                anchor = new DependencyGroup();
                anchor.widgets = new ArrayList<>();
                anchor.results = null;
                anchor.moveTarget = -1;
                anchor.id = DependencyGroup.count++;
                anchor.orientation = reference;
            }
            anchors.add(anchor);
        }
        // Returning here keeps a widget from being added to, or propagated through, the same group
        // twice.
        if (anchor.widgets.contains(widget)) {
            return anchor;
        }
        anchor.widgets.add(widget);

        // a guide's own anchor depends on the opposite orientation
        if (widget instanceof GuideWidget) {
            GuideWidget barrier = (GuideWidget) widget;
            barrier.anchor.findDependents(barrier.orientation == 0 ? 1 : 0, anchor, anchors);
        }

        // record the group id on the widget
        int barrierId = anchor.id;
        // The id is written before propagating, so a later call for this widget and group returns
        // early at the id check.
        if (reference == 0) {
            widget.horizontalGroup = barrierId;
            widget.left.findDependents(reference, anchor, anchors);
            widget.right.findDependents(reference, anchor, anchors);
        } else {
            widget.verticalGroup = barrierId;
            widget.top.findDependents(reference, anchor, anchors);
            widget.baseline.findDependents(reference, anchor, anchors);
            widget.bottom.findDependents(reference, anchor, anchors);
        }
        widget.center.findDependents(reference, anchor, anchors);
        return anchor;

    */
    }

    public static void requireNonNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Negative input clamps to zero. The value splits into units of 60 with the first field
     * uncapped: 125 gives "02:05" and 6000 gives "100:00". Locale.ROOT keeps ASCII digits.
     */
    public static String formatDuration(long value) {
        if (value < 0L) {
            value = 0L;
        }
        return String.format(Locale.ROOT, "%02d:%02d", value / 60L, value % 60L);
    }

    public static PendingIntent createReminderIntent(Context context, int requestCode, String date, String time) {
        Intent intent = new Intent(context, ReminderReceiver.class)
                .setAction("com.talrino.nourish.reminders.FIRE")
                .putExtra("date", date)
                .putExtra("time", time);
        // Extras do not count toward PendingIntent identity, so one request code and action
        // address one alarm. FLAG_UPDATE_CURRENT swaps in the new date and time, and
        // FLAG_IMMUTABLE is required from API 31 on.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The caller's list is modified: a placeholder is inserted at index 0, and the list must hold
     * only Animators. Each child ends at duration plus start delay, so a 300 ms child delayed 100
     * ms and a 350 ms child give 400 ms.
     */
    public static void playTogetherWithDuration(AnimatorSet set, ArrayList animators) {
        int size = animators.size();
        long totalDuration = 0L;
        for (int i = 0; i < size; i++) {
            Animator animator = (Animator) animators.get(i);
            long startDelay = animator.getStartDelay();
            totalDuration = Math.max(totalDuration, animator.getDuration() + startDelay);
        }
        // An empty animator spanning the longest child keeps the set running until every child ends.
        Animator placeholder = ValueAnimator.ofInt(0, 0);
        placeholder.setDuration(totalDuration);
        animators.add(0, placeholder);
        set.playTogether(animators);
    }

    /**
     * Compares calendar dates in the device zone. Today or a future date gives "today", one day
     * back "yesterday", two to six days a plural count, and a week or more the formatDate text.
     * Any failure, null included, yields an empty string.
     */
    public static String formatRelativeDate(Context context, String iso) {
        try {
            ZoneId zone = ZoneId.systemDefault();
            LocalDate date = Instant.parse(iso).atZone(zone).toLocalDate();
            long daysAgo = ChronoUnit.DAYS.between(date, LocalDate.now(zone));
            if (daysAgo <= 0L) {
                return context.getString(R.string.today_relative);
            }
            if (daysAgo == 1L) {
                return context.getString(R.string.yesterday_relative);
            }
            if (daysAgo < 7L) {
                Resources resources = context.getResources();
                int days = (int) daysAgo;
                return resources.getQuantityString(R.plurals.days_ago_count, days, days);
            }
            return formatDate(iso);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Arms at most one alarm, for the earliest reminder time strictly after now within today and
     * the next seven days.
     */
    public static void scheduleNextReminder(Context context) {
        Context appContext = context.getApplicationContext();
        JSONArray reminders = ReminderHelper.loadReminders(appContext);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = null;
        // Search today and the following seven days for the earliest reminder time still ahead.
        for (int day = 0; day < 8; day++) {
            LocalDate date = now.toLocalDate().plusDays(day);
            // The TreeSet sorts and drops duplicate times, so first() is the earliest for the day.
            TreeSet<LocalTime> times = new TreeSet<>();
            for (int i = 0; i < reminders.length(); i++) {
                JSONObject reminder = reminders.optJSONObject(i);
                if (reminder != null && DoseSchedule.isScheduledOn(date, reminder)) {
                    JSONArray reminderTimes = reminder.optJSONArray("times");
                    for (int j = 0; reminderTimes != null && j < reminderTimes.length(); j++) {
                        // An unparsable time string throws DateTimeParseException out of this
                        // method.
                        LocalTime time = LocalTime.parse(reminderTimes.optString(j));
                        if (date.atTime(time).isAfter(now)) {
                            times.add(time);
                        }
                    }
                }
            }
            if (!times.isEmpty()) {
                next = date.atTime(times.first());
                break;
            }
        }
        AlarmManager alarmManager = appContext.getSystemService(AlarmManager.class);
        if (alarmManager != null) {
            // Cancel matches by receiver, action and request code 7100 but not extras, so empty
            // strings still reach the earlier alarm. It runs before the null check so no stale
            // alarm survives.
            alarmManager.cancel(createReminderIntent(appContext, 7100, "", ""));
        }
        if (next == null) {
            return;
        }
        // The local date-time becomes epoch milliseconds using the device zone as it stands now.
        scheduleAlarm(appContext, next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                createReminderIntent(appContext, 7100, next.toLocalDate().toString(), next.toLocalTime().toString()));
    }

    /**
     * Wall-clock wakeup that also fires while idle. On API 31 and above without exact-alarm
     * permission it falls back to an inexact alarm that may fire late.
     */
    public static void scheduleAlarm(Context context, long triggerAtMillis, PendingIntent intent) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        if (alarmManager == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                AlarmManager exactAlarmManager = context.getSystemService(AlarmManager.class);
                if (exactAlarmManager == null || !exactAlarmManager.canScheduleExactAlarms()) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
                    return;
                }
            }
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
        } catch (SecurityException e) {
            // Exact alarms not permitted: fall back to an inexact one.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
        }
    }

    /** A localized date and time of an ISO-8601 instant in the device zone; "" on failure. */
    public static String formatDateTime(Context context, String iso) {
        try {
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            return Instant.parse(iso).atZone(ZoneId.systemDefault()).format(
                    DateTimeFormatter.ofLocalizedDateTime(java.time.format.FormatStyle.MEDIUM,
                            java.time.format.FormatStyle.SHORT).withLocale(locale));
        } catch (Exception e) {
            return "";
        }
    }
}
