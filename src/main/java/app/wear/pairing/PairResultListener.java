/*
 * Handles messages from the watch and acts only on pair results. A message must arrive on the
 * pair-result path, while the account that opened the screen is still signed in. It must also
 * carry a pairId that WearPairStore verifies for that account and sending node. Only then does the
 * status show connected or busy.
 */
package app.wear.pairing;

import api.NourishApi;

import com.talrino.nourish.R;
import com.talrino.nourish.wear.WearConnectActivity;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONObject;

public final class PairResultListener implements MessageClient.OnMessageReceivedListener {
    public final WearConnectActivity activity;

    public PairResultListener(WearConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMessageReceived(MessageEvent data) {
        WearConnectActivity host = this.activity;
        if (!"/donekind/v1/pair-result".equals(data.getPath())) {
            return;
        }
        // Results only count while the same account is still signed in.
        if (Objects.equals(host.accountId, NourishApi.getInstance(host).getHashedToken())) {
            try {
                JSONObject result = new JSONObject(new String(data.getData(), StandardCharsets.UTF_8));
                // The status changes only when WearPairStore accepts this account, the sender and the
                // returned pairId together.
                if (WearPairStore.verifyPairResult(host, host.accountId, data.getSourceNodeId(), result.optString("pairId"))) {
                    // Any status other than "ok", including a missing one, shows wear_watch_busy.
                    host.statusText.setText("ok".equals(result.optString("status"))
                            ? R.string.wear_connected : R.string.wear_watch_busy);
                }
            } catch (Exception e) {
            }
        }
    }
}
