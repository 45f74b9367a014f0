/*
 * zzO passes the status and a null result to TaskUtil.setResultOrApiException. A successful status
 * completes the held TaskCompletionSource with null, and any other status fails it with an
 * ApiException.
 */
package app.parcel2;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.wearable.internal.zza;

/**
 * Bridges a binder status reply into a TaskCompletionSource.
 */
public final class StatusCallback extends zza {
    public final TaskCompletionSource callback;

    public StatusCallback(TaskCompletionSource callback) {
        this.callback = callback;
    }

    @Override
    public final void zzO(Status status) {
        TaskUtil.setResultOrApiException(status, null, this.callback);
    }
}
