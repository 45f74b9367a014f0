/*
 * One class plays several roles chosen by kind, reading ref and value differently for each. For
 * kind 0, value is a 64-bit word of bits and ref the next MetricBitSet word. Bit indexes of 64 or
 * more recurse into that chain with the index reduced by 64. Insert and remove carry bits across
 * word borders, which makes the chain act as one growable bit list. As an API callback, kind 1
 * reloads a training summary on success and ignores errors. Other kinds treat ref as a
 * ProgressFragment and value as a request number, and fill the fragment's metric card from the
 * JSON response or blank it on error. As a failure listener, ref is a ConnectCallback whose
 * AtomicLong owner receives value.
 */
package app.progress;

import android.content.Context;
import android.widget.TextView;

import com.talrino.nourish.R;

import api.ApiCallback;
import app.chart.ChartPoint;
import app.chart.ChartRange;
import app.chart.MotionAnimations;
import app.dispatch2.DispatchCallback;
import app.math.ReminderHelper;
import app.nourish.aiconnect.ConnectCallback;
import app.ui.ProgressFragment;
import app.ui.TrainingFragment;
import app.ui.VoiceWishCallback;
import com.google.android.gms.tasks.OnFailureListener;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MetricBitSet implements ApiCallback, OnFailureListener {
    /**
     * Fixed at construction; decides how ref and value are read in every kind-dependent method.
     */
    public final int kind;
    /**
     * Holds the next word in kind 0, and otherwise the fragment or callback the responses are
     * applied to.
     */
    public Object ref;
    /**
     * In kind 0, bit i is the element at position i of this word. In callback roles it is the
     * request number compared with the fragment's requestSeq, or the number stored on failure.
     */
    public long value;

    public MetricBitSet(Object ref, long value, int kind) {
        this.kind = kind;
        this.ref = ref;
        this.value = value;
    }

    /**
     * ref stays null here, so a new kind 0 word has no next word until one is
     * needed.
     */
    public MetricBitSet(int kind) {
        this.kind = kind;
        switch (kind) {
            /* Left out: library-only code, see README "Left out".
            case 3:
                this.value = 0L;
                this.ref = ReasonCode.REASON_UNKNOWN;
                return;
            */
            default:
                this.value = 0L;
                return;
        }
    }

    @Override
    public final void onError(String label) {
        switch (this.kind) {
            case 1:
                return;
            default:
                ProgressFragment progressFragment = (ProgressFragment) this.ref;
                // A response is dropped when the view is gone or a newer request has replaced this
                // one. This stops a slow old reply from overwriting the current metric.
                if (progressFragment.binding == null || this.value != progressFragment.requestSeq) {
                    return;
                }
                // Clearing the profile and pending items keeps later readers of the fragment from
                // seeing data from an earlier metric.
                progressFragment.userProfile = null;
                progressFragment.pendingItems = new ArrayList<>();
                ((ProgressFragment) this.ref).binding.metricLabel.setText(label);
                ((ProgressFragment) this.ref).binding.metricValue.setText(R.string.em_dash);
                ((ProgressFragment) this.ref).binding.metricChange.setText("");
                ((ProgressFragment) this.ref).binding.chartReadout.setText("");
                ((ProgressFragment) this.ref).binding.chartLegend.setText("");
                ((ProgressFragment) this.ref).binding.chartHelp.setText(R.string.progress_section_unavailable);
                ((ProgressFragment) this.ref).binding.statAverage.setText(R.string.em_dash);
                ((ProgressFragment) this.ref).binding.statBest.setText(R.string.em_dash);
                ((ProgressFragment) this.ref).binding.statTrend.setText(R.string.em_dash);
                ((ProgressFragment) this.ref).binding.statDays.setText(R.string.em_dash);
                ((ProgressFragment) this.ref).binding.metricChart.setData(Collections.emptyList(), null);
                return;
        }
    }

    /**
     * Clearing past the end of the chain does nothing and, unlike setBit, never creates a new
     * word.
     */
    public final void clearBit(int index) {
        if (index >= 64) {
            MetricBitSet next = (MetricBitSet) this.ref;
            if (next != null) {
                next.clearBit(index - 64);
            }
        } else {
            this.value &= ~(1L << index);
        }
    }

    /**
     * Returns how many bits are set below index across the chain. For example, value 0b1011 with
     * index 2 masks with 0b11 and returns 2.
     */
    public final int countSetBefore(int index) {
        Object next = this.ref;
        if (((MetricBitSet) next) == null) {
            // On the last word, any index of 64 or more counts the whole word, since no later bits
            // exist.
            return Long.bitCount(index >= 64 ? this.value : this.value & ((1L << index) - 1));
        }
        if (index < 64) {
            return Long.bitCount((1L << index) - 1 & this.value);
        }
        return Long.bitCount(this.value) + ((MetricBitSet) next).countSetBefore(index - 64);
    }

    @Override
    public final void onFailure(Exception exc) {
        // The owner must be an AtomicLong. It is reset to this value whenever the task fails.
        AtomicLong atomicLong = (AtomicLong) ((ConnectCallback) this.ref).owner;
        atomicLong.set(this.value);
    }

    /**
     * Adds an empty next word on demand; getBit, setBit, insertBit and removeBit use it when they
     * step past this word.
     */
    public final void ensureChild() {
        if (((MetricBitSet) this.ref) == null) {
            this.ref = new MetricBitSet(0);
        }
    }

    /**
     * Reading past the end appends empty words, so the result is false but the chain grows.
     */
    public final boolean getBit(int index) {
        if (index >= 64) {
            ensureChild();
            return ((MetricBitSet) this.ref).getBit(index - 64);
        }
        return (this.value & (1L << index)) != 0;
    }

    /**
     * Puts a bit at index and shifts every later bit up by one across the chain.
     */
    public final void insertBit(int index, boolean set) {
        if (index >= 64) {
            ensureChild();
            ((MetricBitSet) this.ref).insertBit(index - 64, set);
            return;
        }
        long word = this.value;
        boolean carry = false;
        // The top bit is saved before the shift pushes it out of this word.
        if ((Long.MIN_VALUE & word) != 0) {
            carry = true;
        }
        long lowMask = (1L << index) - 1;
        // For example, word 0b101 with index 1 gives lowMask 0b1, low part 0b1, shifted high part
        // 0b1000, so 0b1001. A true set then makes it 0b1011.
        this.value = (word & lowMask) | ((word & (~lowMask)) << 1);
        if (set) {
            setBit(index);
        } else {
            clearBit(index);
        }
        // The bit shifted out of the top moves into the next word
        if (carry || ((MetricBitSet) this.ref) != null) {
            ensureChild();
            ((MetricBitSet) this.ref).insertBit(0, carry);
        }
    }

    /**
     * Deletes the bit at index, shifts every later bit down by one across the chain, and returns
     * whether it was set.
     */
    public final boolean removeBit(int index) {
        if (index >= 64) {
            ensureChild();
            return ((MetricBitSet) this.ref).removeBit(index - 64);
        }
        long mask = 1L << index;
        long word = this.value;
        boolean wasSet = (word & mask) != 0;
        long cleared = word & (~mask);
        this.value = cleared;
        long lowMask = mask - 1;
        // Bits below the index stay, the ones above shift down by one
        this.value = (cleared & lowMask) | Long.rotateRight((~lowMask) & cleared, 1);
        MetricBitSet next = (MetricBitSet) this.ref;
        if (next != null) {
            // The next word's first bit fills the freed top position here. It is then removed from
            // that word, which pulls its own successor's bits down in turn.
            if (next.getBit(0)) {
                setBit(63);
            }
            ((MetricBitSet) this.ref).removeBit(0);
        }
        return wasSet;
    }

    /**
     * Zeroes every word but keeps the chain of words.
     */
    public final void clearAll() {
        this.value = 0L;
        MetricBitSet next = (MetricBitSet) this.ref;
        if (next != null) {
            next.clearAll();
        }
    }

    public final void setBit(int index) {
        if (index >= 64) {
            ensureChild();
            ((MetricBitSet) this.ref).setBit(index - 64);
        } else {
            // Assumes index is not negative; Java masks shift counts, so a negative index would
            // set some other bit.
            this.value |= 1L << index;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                if (((MetricBitSet) this.ref) == null) {
                    return Long.toBinaryString(this.value);
                }
                // Later words are printed first, joined by "xx". Each word is in binary without
                // leading zeros, so word boundaries are only shown by the separator.
                return ((MetricBitSet) this.ref).toString() + "xx" + Long.toBinaryString(this.value);
            default:
                return super.toString();
        }
    }

    @Override
    public final void onSuccess(JSONObject metricJson) {
        switch (this.kind) {
            case 1: {
                // ref may be null here; the summary reloads only while the training fragment still
                // has a binding.
                DispatchCallback dispatchCallback = (DispatchCallback) this.ref;
                if (dispatchCallback != null) {
                    TrainingFragment trainingFragment = ((VoiceWishCallback) dispatchCallback.target).fragment;
                    if (trainingFragment.binding != null) {
                        trainingFragment.loadSummary();
                    }
                }
                return;
            }
            default: {
                long requestSeq = this.value;
                ProgressFragment progressFragment = (ProgressFragment) this.ref;
                // Same staleness rule as onError: only the reply for the fragment's current
                // request and live view is applied.
                if (requestSeq != progressFragment.requestSeq || progressFragment.binding == null) {
                    return;
                }
                progressFragment.userProfile = metricJson;
                String unit = progressFragment.metricUnit(metricJson);
                // Decimals default to 1. Averages use 2 for WORKOUTS and at least 1 otherwise, so
                // decimals 0 gives averages with 1.
                int decimals = metricJson.optInt("decimals", 1);
                int averageDecimals;
                if ("WORKOUTS".equals(metricJson.optString("metric"))) {
                    averageDecimals = 2;
                } else {
                    averageDecimals = Math.max(1, decimals);
                }
                String metric = metricJson.optString("metric");
                // Weight metrics are stored in kilograms and converted for pound users
                double factor;
                // For example, 70 kg times 2.2046226218 shows as about 154.32 lb. All other
                // metrics and units keep factor 1.
                if ("LB".equals(progressFragment.unit) && ProgressFragment.weightMetrics.contains(metric)) {
                    factor = 2.2046226218;
                } else {
                    factor = 1.0;
                }
                progressFragment.binding.metricCategory.setText(progressFragment.categoryTitle(metricJson.optString("category")));
                progressFragment.binding.metricLabel.setText(metricJson.optString("label"));
                JSONObject summary = metricJson.optJSONObject("summary");
                JSONArray pointsArray = metricJson.optJSONArray("points");
                ArrayList<ChartPoint> points = new ArrayList<>();
                // Point labels use day and short month in the first locale of the device
                // configuration.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d MMM",
                        progressFragment.getResources().getConfiguration().getLocales().get(0));
                for (int pointIndex = 0; pointsArray != null && pointIndex < pointsArray.length(); pointIndex++) {
                    JSONObject pointJson = pointsArray.optJSONObject(pointIndex);
                    if (pointJson != null) {
                        Double pointValue;
                        // A null value is kept as a null point instead of being dropped, so the
                        // chart keeps its day slots.
                        if (pointJson.isNull("value")) {
                            pointValue = null;
                        } else {
                            pointValue = pointJson.optDouble("value") * factor;
                        }
                        String date = pointJson.optString("date");
                        try {
                            // An ISO date is reformatted; on a parse error the raw string is kept.
                            date = LocalDate.parse(date).format(formatter);
                        } catch (Exception e) {
                            // Unparseable dates are shown as they came
                        }
                        points.add(new ChartPoint(date, pointValue));
                    }
                }
                Double goal;
                if (metricJson.isNull("goal")) {
                    goal = null;
                } else {
                    goal = metricJson.optDouble("goal") * factor;
                }
                ArrayList<Double> values = new ArrayList<>();
                for (ChartPoint point : points) {
                    values.add(point.value);
                }
                // A negative start means no range was found and the visible list stays empty.
                // Otherwise end is inclusive, so subList takes end + 1.
                ChartRange range = ReminderHelper.findFiniteBounds(values);
                int start = range.start;
                ArrayList<ChartPoint> visiblePoints;
                if (start < 0) {
                    visiblePoints = new ArrayList<>();
                } else {
                    List<ChartPoint> rangePoints = points.subList(start, range.end + 1);
                    visiblePoints = new ArrayList<>(rangePoints);
                }
                // pendingItems keeps the trimmed points even when the chart below is given an
                // empty list.
                progressFragment.pendingItems = visiblePoints;
                boolean weekly = "WEEK".equals(metricJson.optString("bucket"));
                // Help text depends on whether any day has data, then on weekly or daily buckets.
                progressFragment.binding.chartHelp.setText(summary != null && summary.optInt("daysWithData") != 0
                        ? weekly ? R.string.chart_weekly_help : R.string.chart_daily_help
                        : R.string.progress_empty_help);
                String legend = metricJson.optString("label")
                        + (weekly ? " \u00b7 " + progressFragment.getString(R.string.chart_weekly_average) : "");
                if (goal != null) {
                    // The goal is formatted with at least 2 decimals, even when the metric itself
                    // uses fewer.
                    legend = new StringBuilder(legend).append(" \u00b7 ").append(progressFragment.getString(R.string.goals))
                            .append(": ")
                            .append(ProgressFragment.formatWithUnit(goal.doubleValue(), unit, Math.max(2, decimals)))
                            .toString();
                }
                progressFragment.binding.chartLegend.setText(legend);
                progressFragment.binding.metricChart.setAccentColor(progressFragment.requireContext().getColor(R.color.brand));
                progressFragment.binding.metricChart.setDecimals(decimals);
                // Without a summary or with zero days of data the chart is cleared, but the goal
                // line value is still passed.
                ArrayList<ChartPoint> chartPoints = summary != null && summary.optInt("daysWithData") != 0
                        ? visiblePoints
                        : new ArrayList<>();
                progressFragment.binding.metricChart.setData(chartPoints, goal);
                if (summary != null && !summary.isNull("last")) {
                    progressFragment.binding.metricValue.setText(
                            ProgressFragment.formatWithUnit(summary.optDouble("last") * factor, unit, decimals));
                    TextView metricChange = progressFragment.binding.metricChange;
                    String changeText;
                    // A change is shown only with at least 2 days of data, or when the summary
                    // supplies a note to explain it.
                    if (!summary.isNull("change")
                            && (summary.optInt("daysWithData") >= 2 || !summary.isNull("changeNote"))) {
                        double change = summary.optDouble("change") * factor;
                        String changeValue = ProgressFragment.formatSigned(
                                "WORKOUTS".equals(metricJson.optString("metric")) ? 2 : Math.max(1, decimals), change)
                                + " " + unit;
                        String changeNote;
                        if (summary.isNull("changeNote")) {
                            changeNote = "";
                        } else {
                            changeNote = summary.optString("changeNote");
                        }
                        // The day count comes from the first and last recorded dates. A missing
                        // key or an unparseable date keeps the fragment's selected range length.
                        int rangeDays = progressFragment.rangeDays;
                        try {
                            rangeDays = (int) ChronoUnit.DAYS.between(
                                    LocalDate.parse(metricJson.getString("firstRecordedDate")),
                                    LocalDate.parse(metricJson.getString("lastRecordedDate")));
                        } catch (Exception e) {
                            // Falls back to the selected range length
                        }
                        // A note made only of whitespace code points counts as blank and is
                        // replaced by the over-days text.
                        boolean noteBlank = true;
                        int noteLength = changeNote.length();
                        int position = 0;
                        while (position < noteLength) {
                            int codePoint = changeNote.codePointAt(position);
                            if (!Character.isWhitespace(codePoint)) {
                                noteBlank = false;
                                break;
                            }
                            position += Character.charCount(codePoint);
                        }
                        if (noteBlank) {
                            changeText = new StringBuilder(changeValue).append(" \u00b7 ")
                                    .append(progressFragment.getString(R.string.over_days, Integer.valueOf(rangeDays)))
                                    .toString();
                        } else {
                            changeText = changeValue + " \u00b7 " + changeNote;
                        }
                    } else {
                        changeText = "";
                    }
                    metricChange.setText(changeText);
                    TextView changeView = progressFragment.binding.metricChange;
                    Context context = progressFragment.requireContext();
                    int colorRes = R.color.text_secondary;
                    // Without a change the text keeps the secondary color. An explicit assessment
                    // wins; any other value falls back to the direction rule.
                    if (!summary.isNull("change")) {
                        String assessment = summary.optString("assessment", "");
                        switch (assessment) {
                            case "NEUTRAL":
                                break;
                            case "GOOD":
                                colorRes = R.color.success;
                                break;
                            case "WATCH":
                                colorRes = R.color.warning;
                                break;
                            default:
                                // Without an assessment the direction of the change decides
                                double rawChange = summary.optDouble("change");
                                String direction = metricJson.optString("direction");
                                // Changes smaller than 0.0001 in either direction, or a NEUTRAL
                                // direction, keep the secondary color. The unscaled change is
                                // used, which is safe because the factor is positive and never
                                // flips the sign.
                                if (!(Math.abs(rawChange) < 0.0001) && !"NEUTRAL".equals(direction)) {
                                    // For example, a change of -0.3 is success with
                                    // LOWER_IS_BETTER and warning with any other direction.
                                    if ("LOWER_IS_BETTER".equals(direction) ? rawChange < 0.0 : rawChange > 0.0) {
                                        colorRes = R.color.success;
                                    } else {
                                        colorRes = R.color.warning;
                                    }
                                }
                                break;
                        }
                    }
                    changeView.setTextColor(context.getColor(colorRes));
                    TextView statAverage = progressFragment.binding.statAverage;
                    Double average;
                    if (summary.isNull("average")) {
                        average = null;
                    } else {
                        average = summary.optDouble("average") * factor;
                    }
                    // The average uses averageDecimals, while best uses the metric's own decimals.
                    progressFragment.setValueText(statAverage, average, unit, averageDecimals);
                    progressFragment.setValueText(progressFragment.binding.statBest,
                            summary.isNull("best") ? null : Double.valueOf(summary.optDouble("best") * factor), unit,
                            decimals);
                    TextView statTrend = progressFragment.binding.statTrend;
                    String trendText;
                    if (!summary.isNull("trendPerWeek")) {
                        StringBuilder builder = new StringBuilder()
                                .append(ProgressFragment.formatSigned(averageDecimals, summary.optDouble("trendPerWeek") * factor));
                        // A blank unit adds no suffix, so the trend reads as the signed number
                        // followed by the per-week text.
                        boolean unitBlank = true;
                        int unitLength = unit.length();
                        int position = 0;
                        while (position < unitLength) {
                            int codePoint = unit.codePointAt(position);
                            if (!Character.isWhitespace(codePoint)) {
                                unitBlank = false;
                                break;
                            }
                            position += Character.charCount(codePoint);
                        }
                        String unitSuffix = unitBlank ? "" : " ".concat(unit);
                        trendText = builder.append(unitSuffix).append(" ")
                                .append(progressFragment.getString(R.string.per_week)).toString();
                    } else {
                        trendText = progressFragment.getString(R.string.em_dash);
                    }
                    statTrend.setText(trendText);
                    // Shows days with data out of days in range; missing keys read as 0.
                    progressFragment.binding.statDays.setText(progressFragment.getString(R.string.days_of_range,
                            Integer.valueOf(summary.optInt("daysWithData")),
                            Integer.valueOf(summary.optInt("daysInRange"))));
                    MotionAnimations.pulseView(progressFragment.binding.metricValue);
                } else {
                    progressFragment.binding.metricValue.setText(R.string.em_dash);
                    progressFragment.binding.metricChange.setText("");
                    progressFragment.setValueText(progressFragment.binding.statAverage, null, unit, decimals);
                    progressFragment.setValueText(progressFragment.binding.statBest, null, unit, decimals);
                    progressFragment.binding.statTrend.setText(R.string.em_dash);
                    progressFragment.binding.statDays.setText(R.string.em_dash);
                    progressFragment.binding.chartReadout.setText("");
                }
                return;
            }
        }
    }
}
