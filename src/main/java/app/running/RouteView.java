/*
 * Draws a run's route from the JSON points array as an outline, with a dot at the first point.
 * Coordinates become flat offsets from the first point and are fitted into the view with a margin.
 * The path is rebuilt only when the point count or view size changes. Legs are joined only where
 * the segment, 30 s gap and 12 m/s limits used by DistanceTracker hold.
 */
package app.running;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.talrino.nourish.R;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RouteView extends View {
    public JSONArray points = new JSONArray();
    public final Paint paint = new Paint(1);
    public final Path path = new Path();
    /**
     * -1 in these fields forces a build on the first draw.
     */
    public int lastCount = -1;
    public int lastWidth = -1;
    public int lastHeight = -1;
    public double[] xs = new double[0];
    public double[] ys = new double[0];
    public float startX;
    public float startY;

    public RouteView(Context context) {
        super(context);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty route draws nothing, which also keeps xs[0] below from being read on an empty
        // buffer.
        if (points.length() == 0) return;
        if (lastCount != points.length() || lastWidth != getWidth() || lastHeight != getHeight()) {
            lastCount = points.length();
            lastWidth = getWidth();
            lastHeight = getHeight();
            path.reset();
            double latitude = points.optJSONObject(0).optDouble("latitude");
            double longitude = points.optJSONObject(0).optDouble("longitude");
            // The buffers grow with 128 spare slots, so a route gaining points one at a time
            // doesn't reallocate on every rebuild.
            if (xs.length < points.length()) {
                xs = new double[points.length() + 128];
                ys = new double[points.length() + 128];
            }
            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = points.optJSONObject(i);
                // The longitude difference is wrapped into -180..180 and scaled by the cosine of
                // the start latitude; going from 179 to -179 gives (-358 + 540) % 360 - 180 = 2
                // degrees. y is flipped so north is up.
                xs[i] = ((point.optDouble("longitude") - longitude + 540d) % 360d - 180d) * Math.cos(Math.toRadians(latitude));
                ys[i] = latitude - point.optDouble("latitude");
                minX = Math.min(minX, xs[i]);
                maxX = Math.max(maxX, xs[i]);
                minY = Math.min(minY, ys[i]);
                maxY = Math.max(maxY, ys[i]);
            }
            // One scale serves both axes, so the route keeps its shape with at least 24 px each
            // side. A 1000x500 view with spans 0.01 by 0.005 takes min(95200, 90400) = 90400 and
            // centres at offsets 48 and 24.
            double scale = Math.min((getWidth() - 48d) / Math.max(1e-4d, maxX - minX),
                (getHeight() - 48d) / Math.max(1e-4d, maxY - minY));
            double offsetX = (getWidth() - (maxX - minX) * scale) / 2d;
            double offsetY = (getHeight() - (maxY - minY) * scale) / 2d;
            paint.setColor(ContextCompat.getColor(getContext(), R.color.brand));
            paint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            JSONObject previous = null;
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = points.optJSONObject(i);
                float x = (float) (offsetX + (xs[i] - minX) * scale);
                float y = (float) (offsetY + (ys[i] - minY) * scale);
                // A point is joined to the previous one only if it has the same segment, is no
                // more than 30 s later and implies no more than 12 m/s; otherwise moveTo starts a
                // new subpath. The 0.001 s floor keeps equal timestamps from dividing by zero.
                boolean continueLine = previous != null
                    && point.optInt("segment") == previous.optInt("segment")
                    && point.optLong("offsetMillis") - previous.optLong("offsetMillis") <= 30_000L
                    && DistanceTracker.distanceMeters(toGeoPoint(previous), toGeoPoint(point))
                        / Math.max(0.001d, (point.optLong("offsetMillis")
                            - previous.optLong("offsetMillis")) / 1_000d) <= 12d;
                if (continueLine) path.lineTo(x, y); else path.moveTo(x, y);
                previous = point;
            }
            startX = (float) (offsetX + (xs[0] - minX) * scale);
            startY = (float) (offsetY + (ys[0] - minY) * scale);
        }
        // The style is reset on every draw because one paint both strokes the path and fills the
        // start dot.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(startX, startY, 6f * getResources().getDisplayMetrics().density, paint);
    }

    public static RoutePoint toGeoPoint(JSONObject p) {
        return new RoutePoint(p.optDouble("latitude"),
            p.optDouble("longitude"),
            p.optDouble("accuracy"),
            p.optLong("offsetMillis"),
            p.optInt("segment"));
    }
}
