/*
 * Carries out the positive choice of a pairing dialog for one watch node. Mode 0 removes the
 * stored account-to-node link and shows wear_forgotten. Any other mode starts pairing: it creates
 * a pair id in WearPairStore, sends it to the node as a JSON message, and schedules a delayed
 * action on the activity's main handler. PairResultListener handles the watch's reply.
 */
package app.wear.pairing;

import android.content.DialogInterface;

import api.NourishApi;

import com.talrino.nourish.R;
import com.talrino.nourish.wear.WearConnectActivity;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
/* Left out: library-only code, see README "Left out".
import java.util.concurrent.Executor;

import l3.q_2;
*/

import org.json.JSONObject;

import app.result.CallbackDispatcher;

public final class PairDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WearConnectActivity activity;
    public final Node device;

    public PairDialogListener(
            WearConnectActivity activity, Node device, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.mode;
        WearConnectActivity host = this.activity;
        switch (action) {
            case 0:
                Node node = this.device;
                String accountId = host.accountId;
                String nodeId = node.getId();
                // Drop the stored link between this account and the watch.
                synchronized (WearPairStore.class) {
                    String links = WearPairStore.getPrefs(host).getString("links", "{}");
                    CallbackDispatcher map = new CallbackDispatcher(links);
                    map.disableEntries(accountId, nodeId);
                    // commit writes synchronously, so the link is already gone when the status
                    // text changes.
                    WearPairStore.getPrefs(host).edit().putString("links", map.toString()).commit();
                }
                host.statusText.setText(R.string.wear_forgotten);
                return;
            default:
                String pairingAccount = this.activity.accountId;
                WearConnectActivity current = this.activity;
                // If the signed-in account has changed since the screen opened, the activity
                // closes instead of pairing the watch to a different account.
                if (!pairingAccount.equals(NourishApi.getInstance(current).getHashedToken())) {
                    current.finish();
                    return;
                }
                try {
                    String pairId = WearPairStore.createPairId(current, current.accountId, this.device.getId());
                    WearPairStore.setPendingPairId(current, "");
                    current.statusText.setText(R.string.wear_pairing);
                    // The payload is UTF-8 JSON with one field, for example {"pairId": "<id>"}.
                    byte[] payload = new JSONObject().put("pairId", pairId).toString().getBytes(StandardCharsets.UTF_8);
                    String targetNodeId = this.device.getId();
                    // Send the pair request to the chosen watch. The reply is expected on
                    // "/donekind/v1/pair-result", the only path PairResultListener accepts.
                    DeviceListCallback callback = new DeviceListCallback(current, 2);
                    Wearable.getMessageClient(current).sendMessage(targetNodeId, "/donekind/v1/pair", payload)
                            .addOnFailureListener(current, callback);
                    // The PostedAction runs on the main thread 2500 ms later, whether or not a
                    // reply has arrived.
                    current.mainHandler.postDelayed(new androidx.activity.PostedAction(current, 25), 2500L);
                    return;
                } catch (Exception e) {
                    current.statusText.setText(R.string.wear_no_watch);
                    return;
                }
        }
    }
}
