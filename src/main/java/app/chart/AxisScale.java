package app.chart;

import java.util.List;

/**
 * A chart's value axis: the range drawn, whether the reference (goal) line falls inside it, and
 * the tick values to label.
 */
public final class AxisScale {
    public final double min;
    public final double max;
    public final boolean showReference;
    public final List<Double> ticks;

    public AxisScale(double min, double max, boolean showReference, List<Double> ticks) {
        this.min = min;
        this.max = max;
        this.showReference = showReference;
        this.ticks = ticks;
    }
}
