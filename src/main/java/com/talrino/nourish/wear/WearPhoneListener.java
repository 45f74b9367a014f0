/*
 * Background service that handles traffic from the watch. Only pair-result messages are handled:
 * their JSON payload must pass a check against the current account's token hash, the sending node
 * and the pairId before a notice is shown. Channels opened by the watch are passed to a fresh
 * RunChannelListener.
 */
package com.talrino.nourish.wear;

import com.talrino.nourish.R;
import com.google.android.gms.wearable.ChannelClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import api.NourishApi;

import app.parcel2.RunChannelListener;
import app.wear.pairing.ButtonFactory;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/** Receives pairing results from the watch and tells the user the outcome. */
public final class WearPhoneListener extends WearableListenerService {
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    @Override public final void onMessageReceived(MessageEvent messageEvent) {
        // Messages on any other path are dropped without a reply.
        if (!"/donekind/v1/pair-result".equals(messageEvent.getPath())) return;
        try {
            // Decoded as UTF-8 JSON; a parse failure lands in the catch below.
            JSONObject payload = new JSONObject(new String(messageEvent.getData(), StandardCharsets.UTF_8));
            // Stops silently unless the result matches this account, node and pair ID.
            if (!app.wear.pairing.WearPairStore.verifyPairResult(this, api.NourishApi.getInstance(this).getHashedToken(),
                    messageEvent.getSourceNodeId(), payload.optString("pairId"))) return;
            // A status of "ok" shows the connected notice; any other or missing status shows the
            // watch-busy notice.
            app.wear.pairing.ButtonFactory.showNotice(this,
                    getString("ok".equals(payload.optString("status")) ? R.string.wear_connected
                            : R.string.wear_watch_busy));
        } catch (Exception e) {
            // Malformed results are ignored.
        }
    }

    /** A run sent from the watch over a channel; handled on this listener's background thread. */
    @Override public final void onChannelOpened(ChannelClient.Channel channel) {
        // Each opened channel gets its own new listener.
        new RunChannelListener(this).onChannelOpened(channel);
    }
}
