package metrics;

import java.util.Comparator;

/**
 * Orders the per-day values of one aggregation type: kind 1 floors (Double), 2 sleep, 3 exercise
 * and 4 steps (Long).
 */
public final class MetricComparator implements Comparator {
    public final int kind;

    public MetricComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 1:
                return Double.compare((Double) a, (Double) b);
            default:
                return Long.compare((Long) a, (Long) b);
        }
    }
}
