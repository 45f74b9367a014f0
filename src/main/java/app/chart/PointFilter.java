package app.chart;

import java.util.function.Predicate;

/**
 * Chart point tests chosen by kind: 2 counts the points for the change line, 3 picks the tall
 * chart, 4 shows the interaction hint. Each keeps the points that hold a value.
 */
public final class PointFilter implements Predicate<ChartPoint> {
    public final int kind;

    public PointFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(ChartPoint point) {
        switch (kind) {
            case 2:
            case 3:
            case 4:
            default:
                return point.value != null;
        }
    }
}
