/*
 * Lets the user look for watches connected to the phone, while being tied to the account that was
 * signed in when the screen opened. onCreate records that account's token hash, builds the page
 * and starts a search at once. findNodes checks the hash again before searching and again when the
 * results arrive. The message listener is attached only between onResume and onPause.
 */
package com.talrino.nourish.wear;

import androidx.activity.EdgeToEdge;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import api.NourishApi;

import app.callbacks.EdgeToEdgeHelper;
import app.chart.BaseActivity;
import app.wear.pairing.DeviceListCallback;
import app.wear.pairing.PairResultListener;

import com.talrino.nourish.R;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.material.button.MaterialButton;

import app.views.ViewFactory;

/** Finds the watches connected to the phone for the currently signed-in account. */
public final class WearConnectActivity extends app.chart.BaseActivity {
    /**
     * Added to the message client in onResume and removed in onPause, so messages reach it only
     * while the screen is in the foreground.
     */
    public final PairResultListener messageListener = new PairResultListener(this);
    /**
     * Cleared in onDestroy so that no queued callback runs on a destroyed activity.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public LinearLayout devicesContainer;
    public TextView statusText;
    /**
     * Token hash at creation; a null value or any later change ends the screen through findNodes.
     */
    public String accountId;

    @Override public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        EdgeToEdge.enable(this);
        accountId = api.NourishApi.getInstance(this).getHashedToken();
        ScrollView content = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = ViewFactory.dp(this, 24); layout.setPadding(pad, pad, pad, pad);
        content.addView(layout); setContentView(content);
        EdgeToEdgeHelper.applyInsets(content);

        MaterialButton back = createButton(R.string.welcome_back);
        back.setOnClickListener(v -> finish()); layout.addView(back);
        layout.addView(ViewFactory.createText(this, getString(R.string.wear_title), 26, R.color.text_primary, true));
        layout.addView(ViewFactory.createText(this, getString(R.string.wear_intro), 15, R.color.text_secondary, false));
        layout.addView(ViewFactory.createText(this, getString(R.string.wear_preview), 15, R.color.text_secondary, false));
        statusText = ViewFactory.createText(this, "", 15, R.color.text_secondary, false); layout.addView(statusText);
        MaterialButton find = createButton(R.string.wear_find);
        styleButton(find, true); find.setOnClickListener(v -> findNodes()); layout.addView(find);
        devicesContainer = new LinearLayout(this); devicesContainer.setOrientation(LinearLayout.VERTICAL);
        layout.addView(devicesContainer);
        findNodes();
    }

    /**
     * Removes every pending callback and message on mainHandler before the activity goes away.
     */
    @Override public final void onDestroy() { mainHandler.removeCallbacksAndMessages(null); super.onDestroy(); }
    @Override public final void onPause() { Wearable.getMessageClient(this).removeListener(messageListener); super.onPause(); }
    @Override public final void onResume() {
        super.onResume();
        Wearable.getMessageClient(this).addListener(messageListener);
    }

    public final MaterialButton createButton(int labelRes) {
        // Every button gets the secondary style and a 48dp minimum height; the caller restyles
        // primary buttons afterwards.
        MaterialButton button = new MaterialButton(this, null); button.setText(labelRes); button.setAllCaps(false);
        styleButton(button, false); button.setMinHeight(ViewFactory.dp(this, 48)); return button;
    }

    public final void findNodes() {
        // Closes the screen instead of searching if the user signed out or switched accounts since
        // it opened.
        if (accountId == null || !accountId.equals(api.NourishApi.getInstance(this).getHashedToken())) { finish(); return; }
        devicesContainer.removeAllViews(); statusText.setText(R.string.wear_searching);
        // Because listeners are registered with the activity, they are dropped when it stops, so
        // results never reach a stopped screen.
        Wearable.getNodeClient(this).getConnectedNodes()
                .addOnSuccessListener(this, nodes -> {
                    // The account may change while the search runs, so it is checked again; in
                    // that case the results are dropped without closing.
                    if (accountId == null || !accountId.equals(api.NourishApi.getInstance(this).getHashedToken())) return;
                    devicesContainer.removeAllViews();
                    // One connect and one forget button per watch, or the no-watch text.
                    new DeviceListCallback(this, 0).onSuccess(nodes);
                })
                .addOnFailureListener(this, e -> { devicesContainer.removeAllViews(); statusText.setText(R.string.wear_no_devices); });
    }

    /**
     * Primary buttons use the accent fill with matching ink, and others use the alternate surface
     * colour; both get 14dp corners.
     */
    public final void styleButton(MaterialButton button, boolean primary) {
        button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,
                primary ? R.color.accent : R.color.surface_alt)));
        button.setTextColor(ContextCompat.getColor(this, primary ? R.color.ink_on_accent : R.color.text_primary));
        button.setCornerRadius(ViewFactory.dp(this, 14));
    }
}
