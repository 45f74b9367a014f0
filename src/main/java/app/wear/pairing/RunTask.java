package app.wear.pairing;

import com.google.android.gms.wearable.ChannelClient;

/**
 * Kind 0: the watchdog of a run channel from the watch; closes the channel when it fires.
 */
public final class RunTask implements Runnable {
    public final ChannelClient client;
    public final ChannelClient.Channel channel;
    public final int kind;

    public RunTask(ChannelClient client, ChannelClient.Channel channel, int kind) {
        this.client = client;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public void run() {
        client.close(channel);
    }
}
