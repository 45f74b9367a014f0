/*
 * Opens a confirmation dialog for one watch node before anything is changed. Mode 0 builds a pair
 * dialog titled with the node's display name, and any other mode builds a forget dialog. In both,
 * the positive button hands the same activity and node to a PairDialogListener, which does the
 * actual work.
 */
package app.wear.pairing;

import android.view.View;

import com.talrino.nourish.R;
import com.talrino.nourish.wear.WearConnectActivity;

import com.google.android.gms.wearable.Node;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class DeviceClickListener implements View.OnClickListener {
    public final int mode;
    public final WearConnectActivity activity;
    public final Node device;

    public DeviceClickListener(
            WearConnectActivity activity, Node device, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void onClick(View view) {
        int action = this.mode;
        Node node = this.device;
        WearConnectActivity host = this.activity;
        switch (action) {
            case 0:
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(host);
                builder.setTitle(node.getDisplayName());
                builder.setMessage(R.string.wear_pair_confirm);
                // Mode 1 on PairDialogListener means pair, so the mode numbers are reversed
                // between the two listeners; the cancel button has no listener and only closes the
                // dialog.
                builder.setPositiveButton(R.string.wear_pair, new PairDialogListener(host, node, 1));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                return;
            default:
                MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(host);
                builder2.setTitle(R.string.wear_forget);
                builder2.setMessage(R.string.wear_forget_help);
                // Mode 0 on PairDialogListener drops the stored link for this node instead of
                // pairing.
                builder2.setPositiveButton(R.string.wear_forget, new PairDialogListener(host, node, 0));
                builder2.setNegativeButton(R.string.cancel, null);
                builder2.show();
                return;
        }
    }
}
