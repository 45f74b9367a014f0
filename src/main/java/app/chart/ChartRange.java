package app.chart;

/**
 * The first and last index of a run of chart values (inclusive), -1 for both when there is none.
 */
public final class ChartRange {
    public final int start;
    public final int end;

    public ChartRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
