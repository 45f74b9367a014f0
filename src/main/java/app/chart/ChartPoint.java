package app.chart;

/** One chart sample: its date label and its value, null for a gap. */
public final class ChartPoint {
    public final String label;
    public final Double value;

    public ChartPoint(String label, Double value) {
        this.label = label;
        this.value = value;
    }
}
