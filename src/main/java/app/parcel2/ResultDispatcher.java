/*
 * Turns a service result into the outcome of a ResultSource task, and kind decides how the result
 * is read. Kinds 0 and 1 unpack a status and value from ObjectResult or IntResult, kind 2 takes a
 * bare Status, kind 3 maps status codes to a Boolean, and every other kind completes with null or
 * fails.
 */
package app.parcel2;

import com.google.android.gms.common.api.Status;

import java.util.Objects;

import apibase.ApiException;
import app.workout.WorkoutUtils;
import results.ResultConsumer;
import tasks.ResultSource;

public final class ResultDispatcher implements ResultConsumer {
    public final int kind;
    public final ResultSource callback;

    public ResultDispatcher(int kind, ResultSource callback) {
        this.kind = kind;
        this.callback = callback;
    }

    /**
     * Both branches do the same thing: they store the callback and throw NullPointerException if
     * source is null. source itself is not kept.
     */
    public ResultDispatcher(ApiClient source, ResultSource callback, int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                this.callback = callback;
                Object checked = Objects.requireNonNull(source);
                break;
            case 2:
                this.callback = callback;
                Object checkedAgain = Objects.requireNonNull(source);
                break;
        }
    }

    /**
     * Always kind 1, so onResult will cast its argument to IntResult.
     */
    public ResultDispatcher(ClientHandle handle, ResultSource callback) {
        this.kind = 1;
        this.callback = callback;
        Object checked = Objects.requireNonNull(handle);
    }

    @Override
    public final void onResult(Object result) {
        // kind and callback are final, so every call sees the values fixed at construction.
        int kind = this.kind;
        ResultSource callback = this.callback;
        Status status;
        switch (kind) {
            case 0:
                ObjectResult objectResult = (ObjectResult) result;
                WorkoutUtils.invokeStatusCallback(objectResult.status, objectResult.value, callback);
                break;
            case 1:
                IntResult intResult = (IntResult) result;
                WorkoutUtils.invokeStatusCallback(intResult.status, intResult.value, callback);
                break;
            case 2:
                WorkoutUtils.invokeStatusCallback((Status) result, null, callback);
                break;
            case 3:
                status = (Status) result;
                // Example: a c of 0 gives TRUE and 4002 gives FALSE, while anything else, such as
                // 8, fails the task with an ApiException wrapping the status.
                int code = status.c;
                if (code == 0) {
                    callback.setResult(Boolean.TRUE);
                } else if (code == 4002) {
                    callback.setResult(Boolean.FALSE);
                } else {
                    switch (kind) {
                        case 3:
                            callback.setException(new ApiException(status));
                            break;
                        default:
                            callback.setException(new ApiException(status));
                            break;
                    }
                }
                break;
            default:
                status = (Status) result;
                int resultCode = status.c;
                // Here both 0 and 4001 count as success and complete the task with null; any other
                // code fails it with an ApiException.
                if (resultCode != 0 && resultCode != 4001) {
                    switch (kind) {
                        case 3:
                            callback.setException(new ApiException(status));
                            break;
                        default:
                            callback.setException(new ApiException(status));
                            break;
                    }
                } else {
                    callback.setResult(null);
                }
                break;
        }
    }
}
