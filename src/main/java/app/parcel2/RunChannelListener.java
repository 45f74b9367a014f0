/*
 * Serves run uploads arriving on a Wearable channel. It checks that the sending node is paired
 * with the current account, posts the run through NourishApi and writes a JSON status reply back
 * on the same channel. Every wait is bounded by a timeout, and a watchdog scheduled on
 * WearPhoneListener's scheduler covers the whole exchange.
 */
package app.parcel2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.talrino.nourish.wear.WearPhoneListener;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.ChannelClient;
import com.google.android.gms.wearable.Wearable;

import api.NourishApi;
import app.nourish.aiconnect.PlanRequestCallback;
import app.nourish.aiconnect.ToneColors;
import app.wear.pairing.RunTask;
import app.wear.pairing.WearPairStore;

/**
 * Handles the channels WearPhoneListener receives. Only the run path does any work; the close
 * callbacks just null-check.
 */
public final class RunChannelListener extends ChannelClient.ChannelCallback {
    public final WearPhoneListener host;

    public RunChannelListener(WearPhoneListener host) {
        this.host = host;
    }

    @Override
    public final void onChannelOpened(ChannelClient.Channel channel) {
        if (channel == null) {
            throw new NullPointerException("channel must not be null");
        }
        WearPhoneListener host = this.host;
        host.getClass();
        // Channels on any other path are ignored and left open; only the run path is read,
        // answered and closed here.
        if ("/donekind/v1/run".equals(channel.getPath())) {
            ChannelClient client = Wearable.getChannelClient(host);
            // The RunTask watchdog fires after 75 seconds unless finally cancels it first. The
            // waits below alone can reach 15 + 60 + 10 = 85 seconds, so a slow exchange may still
            // be running when it fires.
            Future<?> watchdog = WearPhoneListener.scheduler.schedule(new RunTask(client, channel, 0), 75L, TimeUnit.SECONDS);
            try {
                // Waits up to 15 seconds for the input stream, then parses the request as one JSON
                // object carrying pairId and a run object.
                JSONObject requestJson = ToneColors.readJson((InputStream) Tasks.await(client.getInputStream(channel), 15L, TimeUnit.SECONDS));
                String token = NourishApi.getInstance(host).getHashedToken();
                String pairId = requestJson.optString("pairId");
                JSONObject response;
                // If the pairing check fails for this node and pairId, the reply is
                // account_required and nothing is posted.
                if (!WearPairStore.verifyPairResult(host, token, channel.getNodeId(), pairId)) {
                    response = new JSONObject().put("status", "account_required");
                } else {
                    JSONObject run = requestJson.getJSONObject("run");
                    // The run is tagged with device WEAR_OS before upload. getString throws if
                    // clientId is missing, and the exchange then ends without a reply.
                    run.put("device", "WEAR_OS");
                    String clientId = run.getString("clientId");
                    CompletableFuture postFuture = new CompletableFuture();
                    NourishApi.getInstance(host).postRun(token, run, new PlanRequestCallback(host, postFuture, 9));
                    // PlanRequestCallback completes postFuture. The response must echo the same
                    // clientId within 60 seconds; a timeout or a different id ends the exchange
                    // without a reply.
                    if (!clientId.equals(((JSONObject) postFuture.get(60L, TimeUnit.SECONDS)).optString("clientId"))) {
                        throw new IllegalStateException("Mismatched run response");
                    }
                    response = new JSONObject().put("status", "saved").put("clientId", clientId);
                }
                ToneColors.writeJson((OutputStream) Tasks.await(client.getOutputStream(channel), 10L, TimeUnit.SECONDS), response);
            } catch (Exception e) {
                // failures are dropped; the channel is released below
            } finally {
                // Runs whether or not the exchange succeeded: the watchdog is cancelled without
                // being interrupted, then the channel is closed.
                watchdog.cancel(false);
                client.close(channel);
            }
        }
    }

    @Override
    public final void onChannelClosed(ChannelClient.Channel channel, int closeReason, int appSpecificErrorCode) {
        if (channel == null) {
            throw new NullPointerException("channel must not be null");
        }
    }

    @Override
    public final void onInputClosed(ChannelClient.Channel channel, int closeReason, int appSpecificErrorCode) {
        if (channel == null) {
            throw new NullPointerException("channel must not be null");
        }
    }

    @Override
    public final void onOutputClosed(ChannelClient.Channel channel, int closeReason, int appSpecificErrorCode) {
        if (channel == null) {
            throw new NullPointerException("channel must not be null");
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        RunChannelListener that = (RunChannelListener) other;
        // Equality and hashCode depend only on host, so two listeners for the same
        // WearPhoneListener compare equal.
        return this.host.equals(that.host);
    }

    @Override
    public final int hashCode() {
        return this.host.hashCode();
    }
}
