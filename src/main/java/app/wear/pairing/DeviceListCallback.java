package app.wear.pairing;

import android.view.View;

import com.talrino.nourish.R;
import com.talrino.nourish.wear.WearConnectActivity;
import com.google.android.material.button.MaterialButton;

import i4.m_2;

import app.parcel2.v1_2;

import java.util.Iterator;

/**
 * Handles both outcomes of a node lookup: d on failure, e on success with the capability result.
 */
public final class DeviceListCallback implements h4.g_2, h4.f_2 {
    public final int mode;
    public final WearConnectActivity activity;

    public DeviceListCallback(WearConnectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void d(Exception exc) {
        // Every mode shows the same no-watch text on failure.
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
    public final void e(Object result) {
        i4.e_2 capability = (i4.e_2) result;
        WearConnectActivity host = this.activity;
        // An empty node set shows the no-watch text and adds no buttons.
        if (capability.b().isEmpty()) {
            host.statusText.setText(R.string.wear_no_watch);
            return;
        }
        host.statusText.setText(R.string.wear_choose);
        // One connect button and one forget button per reachable watch.
        Iterator iterator = capability.b().iterator();
        while (iterator.hasNext()) {
            m_2 node = (m_2) iterator.next();
            MaterialButton connectButton = new MaterialButton(host, null);
            Object[] formatArgs = new Object[1];
            // Field d of the node fills the single placeholder of wear_connect.
            formatArgs[0] = ((v1_2) node).d;
            connectButton.setText(host.getString(R.string.wear_connect, formatArgs));
            connectButton.setAllCaps(false);
            host.styleButton(connectButton, true);
            host.devicesContainer.addView(connectButton);
            // Mode 0 opens the pair confirmation dialog; mode 1 opens the forget dialog, both for
            // this node.
            connectButton.setOnClickListener(new DeviceClickListener(host, node, 0));
            View forgetButton = host.createButton(R.string.wear_forget);
            host.devicesContainer.addView(forgetButton);
            forgetButton.setOnClickListener(new DeviceClickListener(host, node, 1));
        }
    }
}
