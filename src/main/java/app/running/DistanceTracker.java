/*
 * Accumulates a run's distance from route points while filtering out fixes that would inflate it.
 * Each kept point becomes the anchor for the next, and only legs between anchors in one segment
 * add to totalDistance.
 */
package app.running;

public final class DistanceTracker {
    public double totalDistance;
    public long lastTimestamp = -1;
    public RoutePoint lastPoint;

    // Haversine distance in meters.
    public static double distanceMeters(RoutePoint a, RoutePoint b) {
        double d1 = Math.toRadians(b.latitude - a.latitude);
        double d2 = Math.toRadians(b.longitude - a.longitude);
        double d3 = Math.sin(d1 / 2d) * Math.sin(d1 / 2d)
            + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(d2 / 2d) * Math.sin(d2 / 2d);
        return 2d * 6371000d
            * Math.atan2(Math.sqrt(d3), Math.sqrt(Math.max(0d, 1d - d3)));
    }

    // Skips invalid or stale fixes, implausible jumps and movement within the fixes' accuracy.
    public final void addPoint(RoutePoint point) {
        if (!Double.isFinite(point.latitude) || !Double.isFinite(point.longitude) || !Double.isFinite(point.accuracy)
            || Math.abs(point.latitude) > 90 || Math.abs(point.longitude) > 180
            || point.accuracy < 0 || point.accuracy > 35 || point.offsetMillis <= lastTimestamp) {
            return;
        }
        lastTimestamp = point.offsetMillis;
        // A new segment, or a gap over 30 s, restarts measuring from this point without adding
        // distance.
        if (lastPoint == null || lastPoint.segment != point.segment
                || point.offsetMillis - lastPoint.offsetMillis > 30_000L) {
            lastPoint = point;
            return;
        }
        double distance = distanceMeters(lastPoint, point);
        double seconds = (point.offsetMillis - lastPoint.offsetMillis) / 1_000d;
        // Above 12 m/s the leg is dropped but the point still becomes the anchor; 50 m in 2 s is
        // 25 m/s and is skipped.
        if (distance / seconds > 12d) {
            lastPoint = point;
            return;
        }
        // Moves shorter than the larger of 3 m and 40% of the better accuracy keep the old anchor,
        // so small steps add up until they pass; accuracies 20 and 10 give a 4 m threshold.
        if (distance < Math.max(3d, Math.min(lastPoint.accuracy, point.accuracy) * 0.4d)) {
            return;
        }
        totalDistance += distance;
        lastPoint = point;
    }
}
