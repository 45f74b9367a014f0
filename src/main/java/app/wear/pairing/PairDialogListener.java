package app.wear.pairing;

import android.content.DialogInterface;

import api.NourishApi;

import com.talrino.nourish.R;
import com.talrino.nourish.wear.WearConnectActivity;

import h4.l_2;
import h4.p_2;
import h4.r_2;
import h4.s_2;
import h4.t_2;

import i4.m_2;
import i4.n_2;
import i4.o_2;

import app.parcel2.r1;
import app.parcel2.v1_2;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import l3.q_2;

import org.json.JSONObject;

import app.result.CallbackDispatcher;

public final class PairDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WearConnectActivity activity;
    public final m_2 device;

    public PairDialogListener(
            WearConnectActivity activity, m_2 device, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.mode;
        WearConnectActivity host = this.activity;
        switch (action) {
            // Mode 0 forgets the watch; any other mode pairs with it.
            case 0:
                m_2 node = this.device;
                String accountId = host.accountId;
                String nodeId = ((v1_2) node).c;
                // Drop the stored link between this account and the watch.
                synchronized (WearPairStore.class) {
                    String links = ((k1.b_2) WearPairStore.getPrefs(host)).getString("links", "{}");
                    CallbackDispatcher map = new CallbackDispatcher(links);
                    map.disableEntries(accountId, nodeId);
                    ((k1.b_2) WearPairStore.getPrefs(host)).edit().putString("links", map.toString()).commit();
                }
                host.statusText.setText(R.string.wear_forgotten);
                return;
            default:
                String pairingAccount = this.activity.accountId;
                WearConnectActivity current = this.activity;
                // If a different account is now signed in, the screen closes instead of pairing
                // under the old account.
                if (!pairingAccount.equals(NourishApi.getInstance(current).getHashedToken())) {
                    current.finish();
                    return;
                }
                try {
                    // This pairId is sent to the watch and must come back unchanged to pass
                    // verifyPairResult in PairResultListener.
                    String pairId = WearPairStore.createPairId(current, current.accountId, ((v1_2) this.device).c);
                    WearPairStore.setPendingPairId(current, "");
                    current.statusText.setText(R.string.wear_pairing);
                    // The payload is UTF-8 JSON, the same encoding PairResultListener decodes.
                    byte[] payload = new JSONObject().put("pairId", pairId).toString().getBytes(StandardCharsets.UTF_8);
                    k3.e_2 options = k3.e_2.c;
                    d.d_2 api = o_2.a;
                    n_2 wearableOptions = n_2.b;
                    k3.f_2 messageClient = new r1(current, current, api, wearableOptions, options);
                    String targetNodeId = ((v1_2) this.device).c;
                    // Send the pair request to the chosen watch.
                    q_2 builder = new q_2();
                    // The reply is expected on "/donekind/v1/pair-result", the only path
                    // PairResultListener accepts.
                    builder.e = new g.g_2(messageClient, targetNodeId, "/donekind/v1/pair", payload, 7, 0);
                    builder.d = 24020;
                    builder.b = new j3.c_2[]{o_2.b};
                    t_2 sendTask = messageClient.c(0, builder.a());
                    DeviceListCallback callback = new DeviceListCallback(current, 2);
                    r_2 executor = l_2.a;
                    // A failed send reaches DeviceListCallback mode 2, which shows the no-watch
                    // text.
                    p_2 failureListener = new p_2((Executor) executor, (h4.f_2) callback);
                    sendTask.b.b(failureListener);
                    s_2.i(current).j(failureListener);
                    sendTask.r();
                    // The delay is in milliseconds, so this runs 2.5 s after the send starts.
                    current.mainHandler.postDelayed(new androidx.activity.d_2(current, 25), 2500L);
                    return;
                } catch (Exception e) {
                    current.statusText.setText(R.string.wear_no_watch);
                    return;
                }
        }
    }
}
