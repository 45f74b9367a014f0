/*
 * Draws a list of labelled, possibly missing values either as a line with a gradient fill, split
 * into runs of consecutive entries, or as bars from a zero baseline. setData copies the points and
 * selects the last present entry. onDraw builds an AxisScale through
 * ReminderHelper.buildAxisTicks, widens the left margin for the tick labels, shades gaps, and
 * draws the reference line and the selection. onDraw also stores plotLeft and plotRight, which
 * indexAt uses to turn a touch x back into an index. Every selection change goes through select,
 * which redraws and calls updateDescription to refresh the content description and notify the
 * ChartEntryBinder.
 */
package com.talrino.nourish.ui.core;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.talrino.nourish.R;

import java.util.ArrayList;
import java.util.List;

import app.math.ReminderHelper;

import app.chart.AxisScale;
import app.chart.ChartEntryBinder;
import app.chart.ChartPoint;

/**
 * Metric chart drawn either as a line with a gradient fill or as bars, with
 * tick labels, an optional dashed reference line, shaded gaps for missing
 * entries and a selected point that can be moved by touch or the D-pad.
 */
public class MetricChartView extends View {

    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint referencePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used for the shaded bands between present entries that have missing entries between them.
     */
    public final Paint emptyBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** One path per continuous series run, reused across frames. */
    public final android.graphics.Path linePath = new android.graphics.Path();
    /**
     * Closed area under the same run, filled with the accent gradient.
     */
    public final android.graphics.Path fillPath = new android.graphics.Path();
    /**
     * Copies of the input in the same order, with null standing for a missing or non-finite value.
     */
    public final ArrayList<ChartPoint> points = new ArrayList<>();

    public boolean bars;
    public int accentColor;
    /**
     * Null when no reference is given or it is not finite.
     */
    public Double referenceValue;
    /**
     * -1 means nothing is selected; setData sets it to the last present entry.
     */
    public int selectedIndex = -1;
    public int decimals = 1;
    public String emptyText = "";
    public ChartEntryBinder selectionListener;
    /**
     * Written by onDraw and read by indexAt; they stay 0 until the first draw.
     */
    public float plotLeft;
    public float plotRight;
    /**
     * Position of ACTION_DOWN, used to tell a vertical drag from a horizontal scrub.
     */
    public float downX;
    public float downY;

    public MetricChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        accentColor = ContextCompat.getColor(context, R.color.brand);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2.5f));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(accentColor);

        fillPaint.setStyle(Paint.Style.FILL);

        referencePaint.setStyle(Paint.Style.STROKE);
        referencePaint.setStrokeWidth(dp(1.5f));
        referencePaint.setPathEffect(new DashPathEffect(
                new float[]{dp(6), dp(5)}, 0));
        referencePaint.setColor(
                ContextCompat.getColor(context, R.color.text_muted));

        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dp(1f));
        gridPaint.setColor(ContextCompat.getColor(context, R.color.outline));

        pointPaint.setColor(accentColor);

        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(dp(1f));
        selectionPaint.setColor(
                ContextCompat.getColor(context, R.color.text_muted));

        labelPaint.setColor(ContextCompat.getColor(context, R.color.text_muted));
        labelPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        // Keeps the muted color's RGB and replaces its alpha with 0x12, giving a faint band.
        emptyBandPaint.setColor(0x12000000 | (
                ContextCompat.getColor(context, R.color.text_muted) & 0x00FFFFFF));
        // Focusable so D-pad keys reach onKeyDown; clickable so ACTION_UP can call performClick.
        setFocusable(true);
        setClickable(true);
    }

    /** Switches between line and bar rendering. */
    public void setBars(boolean bars) {
        this.bars = bars;
        invalidate();
    }

    /** Sets the color of the line, markers and bars. */
    public void setAccentColor(int color) {
        accentColor = color;
        linePaint.setColor(color);
        pointPaint.setColor(color);
        invalidate();
    }

    /** Provides the text used for the no-data state and as the default description. */
    public void setEmptyText(String text) {
        // Null becomes "" so drawText and setContentDescription always receive a string.
        emptyText = text == null ? "" : text;
        invalidate();
    }

    /** Sets the number of fraction digits, clamped to 0..2. */
    public void setDecimals(int decimals) {
        // For example, 5 becomes 2 and -1 becomes 0.
        this.decimals = Math.max(0, Math.min(2, decimals));
        invalidate();
    }

    /** Registers the listener notified with the selected point. */
    public void setOnPointSelected(ChartEntryBinder listener) {
        selectionListener = listener;
        // A newly set listener immediately receives the current selection, if there is one.
        updateDescription();
    }

    /**
     * Replaces the data and selects the last logged entry. Missing and
     * non-finite values are kept as null gaps, never zero.
     */
    public final void setData(List<ChartPoint> data, Double reference) {
        points.clear();
        if (data != null) {
            for (ChartPoint point : data) {
                Double value = ReminderHelper.isFiniteValue(point.value)
                        ? point.value : null;
                points.add(new ChartPoint(point.label, value));
            }
        }
        referenceValue = ReminderHelper.isFiniteValue(reference)
                ? reference : null;
        // Every data change resets the selection; it becomes -1 when no entry has a value.
        selectedIndex = lastPointIndex();
        invalidate();
        updateDescription();
    }

    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Scans from the end. The -1 result is the empty state for onDraw and turns off touch handling
     * in onTouchEvent.
     */
    public final int lastPointIndex() {
        for (int i = points.size() - 1; i >= 0; --i) {
            if (points.get(i).value != null) return i;
        }
        return -1;
    }

    /**
     * Spreads the indexes evenly. With left 48, right 308 and five points in line mode, index 2
     * maps to 260 * 2 / 4 + 48 = 178; a single point is centred.
     */
    public final float xForIndex(float left, float right, int index) {
        // Bars are inset so the outer columns stay inside the plot.
        float inset = bars ? barWidth(left, right) : 0f;
        return points.size() == 1
                ? (left + right) / 2f
                : (right - left - inset * 2f) * index / (points.size() - 1f)
                + (left + inset);
    }

    /**
     * The inverse of xForIndex, rounded and clamped. With left 48, right 308 and five points, x =
     * 120 gives a ratio of about 0.277, and 0.277 * 4 rounds to 1; before the first draw the
     * bounds fall back to 48 dp and width - 8 dp.
     */
    public final int indexAt(float x) {
        if (points.size() <= 1) return 0;
        float left = plotLeft > 0 ? plotLeft : dp(48f);
        float right = plotRight > left ? plotRight : getWidth() - dp(8f);
        float ratio = (x - left) / Math.max(1f, right - left);
        return Math.max(0, Math.min(points.size() - 1,
                Math.round(ratio * (points.size() - 1))));
    }

    public final void select(int index) {
        // A negative index is ignored, and reselecting the current index does nothing, so the
        // listener is not notified twice.
        if (index < 0 || index == selectedIndex) return;
        selectedIndex = index;
        invalidate();
        updateDescription();
    }

    public final void updateDescription() {
        // With no valid selection the description falls back to emptyText and the listener is not
        // called.
        if (selectedIndex < 0 || selectedIndex >= points.size()) {
            setContentDescription(emptyText);
            return;
        }
        ChartPoint point = points.get(selectedIndex);
        String value = point.value == null
                ? getContext().getString(R.string.chart_no_entries)
                : formatValue(point.value);
        // Produces "label · value"; a missing value reads as the chart_no_entries string.
        setContentDescription(point.label + " \u00b7 " + value);
        if (selectionListener != null) {
            selectionListener.updateChartReadout(selectedIndex, point);
        }
    }

    public final String formatValue(double value) {
        // Uses the configuration's first locale. No minimum fraction digits are set, so with
        // decimals 1, 72.46 shows as "72.5" and 70.0 as "70".
        java.text.NumberFormat format =
                java.text.NumberFormat.getNumberInstance(
                        getResources().getConfiguration().getLocales().get(0));
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reserves 48 dp on the left for tick labels, 8 dp on the right, 14 dp on top and 25 dp at
        // the bottom for the axis labels; nothing is drawn if the view is too small for a plot.
        float left = dp(48), right = getWidth() - dp(8);
        float top = dp(14), bottom = getHeight() - dp(25);
        if (right <= left || bottom <= top) return;

        int lastIndex = lastPointIndex();
        // No present value: only emptyText is drawn, centred in the plot area.
        if (lastIndex < 0) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(emptyText, getWidth() / 2f, (top + bottom) / 2f,
                    labelPaint);
            return;
        }

        java.util.ArrayList<Double> yValues = new java.util.ArrayList<>();
        for (ChartPoint point : points) {
            yValues.add(point.value);
        }
        if (bars) {
            // Bars always include zero in the value range.
            yValues.add(0.0);
        }
        AxisScale scale;
        if (bars) {
            Double upperReference = referenceValue;
            java.util.ArrayList<Double> magnitudeRange =
                    new java.util.ArrayList<>(yValues);
            magnitudeRange.add(0.0);
            AxisScale nice =
                    ReminderHelper.buildAxisTicks(
                            magnitudeRange, upperReference);
            boolean hasNegative = yValues.stream().anyMatch(value -> value != null && value < 0);
            boolean hasNegativeTarget = ReminderHelper.isFiniteValue(upperReference)
                    && upperReference < 0;
            // For example, ticks of -20, 0, 20, 40 with only non-negative data and target become
            // 0, 20, 40, and the axis minimum becomes 0.
            if (!hasNegative && !hasNegativeTarget) {
                // Without negative values the axis starts at zero.
                List<Double> magnitudeTicks =
                        nice.ticks.stream()
                                .filter(value -> value >= 0)
                                .collect(java.util.stream.Collectors.toList());
                nice = new AxisScale(0.0, nice.max, nice.showReference, magnitudeTicks);
            }
            scale = nice;
        } else {
            scale = ReminderHelper.buildAxisTicks(yValues, referenceValue);
        }

        // Widen the left margin to fit the widest tick label.
        for (Double tick : scale.ticks) {
            left = Math.max(left,
                    labelPaint.measureText(formatValue(tick)) + dp(12f));
        }
        // In bar mode the touch bounds are narrowed by one bar half-width on each side; drawing
        // below still uses the unshifted left and right.
        plotLeft = left + (bars ? barWidth(left, right) : 0f);
        plotRight = right - (bars ? barWidth(left, right) : 0f);

        labelPaint.setTextAlign(Paint.Align.RIGHT);
        for (Double tick : scale.ticks) {
            double value = tick;
            float y = scaleY(value, scale, top, bottom);
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawText(formatValue(value), left - dp(8f),
                    y + dp(4f), labelPaint);
        }

        // Gaps between logged entries are shaded and, if wide enough, labelled.
        int previousPresent = -1;
        // previousPresent holds the last index with a value. With values at 1 and 4 and gaps at 2
        // and 3, the band spans x(1) to x(4), and it is labelled only if it is 16 dp wider than
        // the text.
        for (int index = 0; index < points.size(); ++index) {
            if (points.get(index).value == null) continue;
            if (previousPresent >= 0
                    && index > previousPresent + 1) {
                float gapLeft = xForIndex(left, right, previousPresent);
                float gapRight = xForIndex(left, right, index);
                canvas.drawRect(gapLeft, top, gapRight, bottom, emptyBandPaint);
                float textWidth = labelPaint.measureText(
                        getContext().getString(R.string.chart_no_entries));
                if (gapRight - gapLeft > textWidth + dp(16f)) {
                    labelPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(
                            getContext().getString(R.string.chart_no_entries),
                            (gapLeft + gapRight) / 2f, top + dp(12f),
                            labelPaint);
                }
            }
            previousPresent = index;
        }

        // Rebuilt every frame so it follows the current accent color and height: the accent at
        // alpha 0x37 at the top, fully transparent at the bottom.
        fillPaint.setShader(new android.graphics.LinearGradient(
                0, top, 0, bottom, accentColor & 0x00FFFFFF | 0x37000000,
                accentColor & 0x00FFFFFF, android.graphics.Shader.TileMode.CLAMP));
        if (bars) {
            // barWidth is a half-width: each bar spans x ± barWidth between its value and the zero
            // baseline, so negative values extend downward.
            float barHalf = barWidth(left, right);
            for (int index = 0; index < points.size(); ++index) {
                if (points.get(index).value == null) continue;
                float x = xForIndex(left, right, index);
                float y = scaleY(points.get(index).value, scale, top, bottom);
                float baseline = scaleY(0.0, scale, top, bottom);
                canvas.drawRect(x - barHalf, Math.min(y, baseline),
                        x + barHalf, Math.max(y, baseline), pointPaint);
            }
        }
        // Runs only in line mode. Each pass finds a maximal run start..end of present values; for
        // [1, null, 3, 4, 5] the runs are 0..0 and 2..4.
        int index = 0;
        while (!bars && index < points.size()) {
            if (points.get(index).value == null) {
                ++index;
                continue;
            }
            int start = index;
            while (index + 1 < points.size() && points.get(index + 1).value != null) ++index;
            int end = index;
            linePath.reset();
            fillPath.reset();
            float runLeft = xForIndex(left, right, start);
            float runRight = xForIndex(left, right, end);
            fillPath.moveTo(runLeft, bottom);
            for (int cursor = start; cursor <= end; ++cursor) {
                float x = xForIndex(left, right, cursor);
                float y = scaleY(points.get(cursor).value, scale, top, bottom);
                if (cursor == start) linePath.moveTo(x, y);
                else linePath.lineTo(x, y);
                fillPath.lineTo(x, y);
                // Markers are drawn only for short series or single-point runs.
                if (points.size() < 45 || start == end) {
                    canvas.drawCircle(x, y, dp(3f), pointPaint);
                }
            }
            // A single-point run gets only its marker; longer runs close the fill down to the
            // bottom edge before the line is stroked over it.
            if (end > start) {
                fillPath.lineTo(runRight, bottom);
                fillPath.close();
                canvas.drawPath(fillPath, fillPaint);
                canvas.drawPath(linePath, linePaint);
            }
            ++index;
        }
        // The AxisScale's showReference flag decides whether a finite reference line is drawn.
        if (referenceValue != null && scale.showReference) {
            canvas.drawLine(left,
                    scaleY(referenceValue, scale, top, bottom),
                    right,
                    scaleY(referenceValue, scale, top, bottom), referencePaint);
        }

        // The selection always gets a vertical line; the 5 dp circle appears only when the
        // selected entry has a value.
        if (selectedIndex >= 0 && selectedIndex < points.size()) {
            float x = xForIndex(left, right, selectedIndex);
            canvas.drawLine(x, top, x, bottom, selectionPaint);
            Double value = points.get(selectedIndex).value;
            if (value != null) {
                canvas.drawCircle(x, scaleY(value, scale, top, bottom), dp(5f), pointPaint);
            }
        }
        // Only the first and last labels are drawn, aligned to the plot edges; a single point gets
        // one label.
        labelPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(points.get(0).label, left, bottom + dp(18f), labelPaint);
        if (points.size() > 1) {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(points.get(points.size() - 1).label,
                    right, bottom + dp(18f), labelPaint);
        }
    }

    /**
     * Half-width of a bar: 32% of each point's share of the width, clamped to 1..12 dp. A 260 px
     * width with 10 points gives 8.32 px before clamping.
     */
    public final float barWidth(float left, float right) {
        return Math.max(dp(1f), Math.min(dp(12f),
                (right - left) / Math.max(1, points.size()) * 0.32f));
    }

    /**
     * Maps scale.min to bottom and scale.max to top linearly. With min 0, max 40, top 14 and
     * bottom 175, the value 10 maps to 175 - 161 * 0.25 = 134.75.
     */
    public static float scaleY(double value, AxisScale scale,
                               float top, float bottom) {
        double fraction = (value - scale.min) / (scale.max - scale.min);
        return bottom - (bottom - top) * (float) fraction;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only D-pad left and right move the selection; other keys go to the superclass.
        int delta = keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT ? 1
                : keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 0;
        if (delta == 0) return super.onKeyDown(keyCode, event);
        int next = selectedIndex;
        // Skips entries without a value. At either end the key is consumed and the selection stays
        // unchanged; from -1, right starts at 0.
        do {
            next += delta;
            if (next < 0 || next >= points.size()) return true;
        } while (points.get(next).value == null);
        select(next);
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Without any present value, touches fall through to default handling.
        if (lastPointIndex() < 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Claims the gesture at once so that a horizontal scrub is not taken by a
                // scrolling parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                select(indexAt(event.getX()));
                return true;
            case android.view.MotionEvent.ACTION_MOVE:
                float dy = Math.abs(event.getY() - downY);
                float dx = Math.abs(event.getX() - downX);
                // Mostly vertical drags are left to the scrolling parent.
                if (dy > dp(8f) + dx) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                // Once the finger has moved more than 8 dp sideways, the gesture is claimed again.
                if (Math.abs(event.getX() - downX) > dp(8f)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                select(indexAt(event.getX()));
                return true;
            case android.view.MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Lifting the finger counts as a click, which reaches click listeners and
                // accessibility.
                performClick();
                return true;
            case android.view.MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }
}
