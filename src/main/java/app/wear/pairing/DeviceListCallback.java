/*
 * Receives the result of a connected-node lookup and fills the pairing screen from it. A failure
 * or an empty list leaves only the wear_no_watch status. A non-empty list sets wear_choose and
 * adds, for each node, a connect button and a forget button to the activity's devicesContainer,
 * each wired to a DeviceClickListener for that node. The same class also serves as the failure
 * listener for a pair message send.
 */
package app.wear.pairing;

import android.view.View;

import com.talrino.nourish.R;
import com.talrino.nourish.wear.WearConnectActivity;
import com.google.android.material.button.MaterialButton;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.Node;

import java.util.Iterator;
import java.util.List;

/**
 * Handles both outcomes of a node lookup: onFailure, or onSuccess with the connected nodes.
 */
public final class DeviceListCallback implements OnSuccessListener<List<Node>>, OnFailureListener {
    public final int mode;
    public final WearConnectActivity activity;

    public DeviceListCallback(WearConnectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception exc) {
        // Both modes show the same text; mode 2 is the one PairDialogListener passes when a pair
        // message fails to send.
        switch (this.mode) {
            case 1:
                this.activity.statusText.setText(R.string.wear_no_watch);
                return;
            default:
                this.activity.statusText.setText(R.string.wear_no_watch);
                return;
        }
    }

    @Override
    public final void onSuccess(List<Node> nodes) {
        WearConnectActivity host = this.activity;
        if (nodes.isEmpty()) {
            host.statusText.setText(R.string.wear_no_watch);
            return;
        }
        host.statusText.setText(R.string.wear_choose);
        // One connect button and one forget button per reachable watch.
        Iterator iterator = nodes.iterator();
        while (iterator.hasNext()) {
            Node node = (Node) iterator.next();
            // The connect button is built in code and styled by the activity, with caps turned off
            // so the watch name keeps its own case.
            MaterialButton connectButton = new MaterialButton(host, null);
            Object[] formatArgs = new Object[1];
            // The node's display name fills the single placeholder of wear_connect.
            formatArgs[0] = node.getDisplayName();
            connectButton.setText(host.getString(R.string.wear_connect, formatArgs));
            connectButton.setAllCaps(false);
            host.styleButton(connectButton, true);
            host.devicesContainer.addView(connectButton);
            connectButton.setOnClickListener(new DeviceClickListener(host, node, 0));
            View forgetButton = host.createButton(R.string.wear_forget);
            host.devicesContainer.addView(forgetButton);
            // Mode 1 makes this click open the forget dialog, while mode 0 above opens the pair
            // dialog.
            forgetButton.setOnClickListener(new DeviceClickListener(host, node, 1));
        }
    }
}
