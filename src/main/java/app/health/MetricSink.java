/*
 * Writes one value into the matching field of a day's metrics.
 */
package app.health;

public interface MetricSink {
    void setMetric(DailyMetrics metrics, java.lang.Object value);
}
