package app.wear.pairing;

import android.view.View;

import com.talrino.nourish.R;
import com.talrino.nourish.wear.WearConnectActivity;

import i4.m_2;

import app.parcel2.v1_2;

import w4.b_2;

public final class DeviceClickListener implements View.OnClickListener {
    public final int mode;
    public final WearConnectActivity activity;
    public final m_2 device;

    public DeviceClickListener(
            WearConnectActivity activity, m_2 device, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void onClick(View view) {
        int action = this.mode;
        m_2 node = this.device;
        WearConnectActivity host = this.activity;
        // Nothing changes on tap; pairing or forgetting happens only when the dialog's positive
        // button is pressed.
        switch (action) {
            case 0:
                b_2 builder = new b_2(host);
                builder.v(((v1_2) node).d);
                builder.q(R.string.wear_pair_confirm);
                // Mode 1 sends a pair request to this node.
                builder.u(R.string.wear_pair, new PairDialogListener(host, node, 1));
                builder.s();
                builder.p();
                return;
            default:
                b_2 builder2 = new b_2(host);
                builder2.w(R.string.wear_forget);
                builder2.q(R.string.wear_forget_help);
                // Mode 0 removes the stored link for this node.
                builder2.u(R.string.wear_forget, new PairDialogListener(host, node, 0));
                builder2.s();
                builder2.p();
                return;
        }
    }
}
