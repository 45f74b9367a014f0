package app.parcel2;

import com.google.android.gms.common.api.Status;

import app.workout.WorkoutUtils;
import tasks.ResultSource;

/**
 * Bridges a binder status reply into a ResultSource.
 */
public final class StatusCallback extends BaseStatusCallback {
    public final ResultSource callback;

    public StatusCallback(ClientKey key, ResultSource callback) {
        this.callback = callback;
    }

    @Override
    public final void onStatus(Status status) {
        // Passes null as the value; only the status is forwarded.
        WorkoutUtils.invokeStatusCallback(status, null, this.callback);
    }
}
