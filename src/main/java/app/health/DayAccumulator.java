/*
 * Acts as a map forEach action that writes each day's value into that day's DailyMetrics in the
 * target map. It creates an empty entry first when the day is new, and the sink chooses the field.
 */
package app.health;

import java.time.LocalDate;
import java.util.Map;
import java.util.function.BiConsumer;

public final class DayAccumulator implements BiConsumer {
    public final MetricSink accumulator;
    public final Map dailyMetrics;

    public DayAccumulator(MetricSink metric, Map dest) {
        this.accumulator = metric;
        this.dailyMetrics = dest;
    }

    @Override
    public void accept(Object day, Object value) {
        LocalDate date = (LocalDate) day;
        EntryFactory factory = new EntryFactory(0);
        DailyMetrics metrics = (DailyMetrics) dailyMetrics.computeIfAbsent(date, factory);
        accumulator.setMetric(metrics, value);
    }
}
