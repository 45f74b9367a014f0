package app.parcel2;

import results.ResultConsumer;

public abstract class CallbackHolder extends BaseStatusCallback {
    public ResultConsumer listener;

    public CallbackHolder(ResultConsumer consumer) {
        this.listener = consumer;
    }

    /**
     * Delivers at most once: the listener is cleared after use, so later results are dropped.
     */
    public final void deliver(Object result) {
        ResultConsumer consumer = this.listener;
        if (consumer != null) {
            consumer.onResult(result);
            this.listener = null;
        }
    }
}
