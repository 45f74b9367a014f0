/*
 * Immutable location fix holding coordinates, reported accuracy, time offset in milliseconds and
 * segment number. equals, hashCode and toString all read the same values array, so they agree with
 * each other.
 */
package app.running;

import java.util.Arrays;

public final class RoutePoint {
    public final double latitude;
    public final double longitude;
    public final double accuracy;
    public final long offsetMillis;
    public final int segment;

    public RoutePoint(double latitude, double longitude, double accuracy, long offsetMillis, int segment) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.offsetMillis = offsetMillis;
        this.segment = segment;
    }

    public final Object[] values() {
        return new Object[]{latitude, longitude, accuracy, offsetMillis, segment};
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || RoutePoint.class != obj.getClass()) {
            return false;
        }
        // Comparison uses the boxed values, so doubles match by Double.equals: NaN equals NaN,
        // while 0.0 and -0.0 differ.
        return Arrays.equals(this.values(), ((RoutePoint) obj).values());
    }

    @Override
    public final int hashCode() {
        int result = Arrays.hashCode(this.values());
        return result * 31 + RoutePoint.class.hashCode();
    }

    @Override
    public final String toString() {
        Object[] values = this.values();
        // Each value is paired in order with a label from the semicolon-separated list, giving a
        // record-style string.
        String[] names = "a;b;c;d;e".length() == 0 ? new String[0] : "a;b;c;d;e".split(";");
        StringBuilder output = new StringBuilder();
        output.append(RoutePoint.class.getSimpleName()).append("[");
        int index = 0;
        while (index < names.length) {
            output.append(names[index]).append("=").append(values[index]);
            if (index != names.length - 1) {
                output.append(", ");
            }
            ++index;
        }
        return output.append("]").toString();
    }
}
