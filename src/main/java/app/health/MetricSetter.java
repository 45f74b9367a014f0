/*
 * Writes an energy or length value into one DailyMetrics field, with the field chosen by kind.
 */
package app.health;

import android.health.connect.datatypes.units.Energy;
import android.health.connect.datatypes.units.Length;

public final class MetricSetter implements MetricSink {
    public final int kind;

    public MetricSetter(int kind) {
        this.kind = kind;
    }

    @Override
    public void setMetric(DailyMetrics metrics, Object value) {
        switch (kind) {
            case 0:
                // Calories divided by 1000 give kilocalories; for example, 250000 calories are
                // stored as 250.0.
                metrics.activeEnergy = ((Energy) value).getInCalories() / 1000d;
                break;
            case 1:
                // Distance is stored in meters, unconverted.
                metrics.distance = ((Length) value).getInMeters();
                break;
            default:
                // Any kind other than 0 or 1 fills total energy, also in kilocalories.
                metrics.totalEnergy = ((Energy) value).getInCalories() / 1000d;
                break;
        }
    }
}
