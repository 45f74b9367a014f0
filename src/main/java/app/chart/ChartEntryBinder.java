package app.chart;

/**
 * Told which chart point is selected, with its index in the chart's points.
 */
public interface ChartEntryBinder {
    void updateChartReadout(int index, ChartPoint point);
}
