package app.health;

import android.health.connect.HealthConnectException;
import android.health.connect.LocalTimeRangeFilter;

public abstract class HealthErrors {

    public static LocalTimeRangeFilter.Builder localTimeFilterBuilder() {
        return new LocalTimeRangeFilter.Builder();
    }

    /**
     * Any other error type throws ClassCastException here, before the caller's own recovery runs.
     */
    public static void ignoreError(Object error) {
        // Only checks that the failure is a Health Connect error; it is otherwise ignored.
        HealthConnectException exception = (HealthConnectException) error;
    }
}
