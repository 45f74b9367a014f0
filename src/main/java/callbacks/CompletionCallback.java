package callbacks;

import app.health.DailyMetrics;
import app.health.MetricSink;

/**
 * Sets one whole-number or floors field of a day's metrics by kind: 10 floors, 11 resting heart
 * rate, 12 sleep minutes and 13 exercise minutes (from milliseconds), 14 steps.
 */
public final class CompletionCallback implements MetricSink {
    public final int kind;

    public CompletionCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void setMetric(DailyMetrics metrics, Object value) {
        switch (kind) {
            case 10:
                metrics.floorsClimbed = (Double) value;
                break;
            case 11:
                metrics.restingHeartRate = (int) ((Long) value).longValue();
                break;
            case 12:
                metrics.sleepMinutes = (int) (((Long) value).longValue() / 60000L);
                break;
            case 13:
                metrics.exerciseMinutes = (int) (((Long) value).longValue() / 60000L);
                break;
            default:
                metrics.steps = (int) ((Long) value).longValue();
                break;
        }
    }
}
