/*
 * Holds one ResultHolder. Each deliver forwards its result to setResult and then clears the field,
 * so a second deliver does nothing until listener is set again.
 */
package app.parcel2;

import com.google.android.gms.common.api.internal.BaseImplementation.ResultHolder;
import com.google.android.gms.wearable.internal.zza;

public abstract class CallbackHolder extends zza {
    public ResultHolder listener;

    public CallbackHolder(ResultHolder consumer) {
        this.listener = consumer;
    }

    public final void deliver(Object result) {
        ResultHolder consumer = this.listener;
        if (consumer != null) {
            consumer.setResult(result);
            this.listener = null;
        }
    }
}
