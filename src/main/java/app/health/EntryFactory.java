/*
 * Supplies values for computeIfAbsent: kinds 0 and 1 return a new empty DailyMetrics, and any
 * other kind returns a new ArrayList. The key is ignored.
 */
package app.health;

import java.util.ArrayList;
import java.util.function.Function;

public final class EntryFactory implements Function {
    public final int kind;

    public EntryFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object key) {
        switch (kind) {
            case 0:
                return new DailyMetrics();
            case 1:
                return new DailyMetrics();
            default:
                return new ArrayList<>();
        }
    }
}
