/*
 * Handles taps on the AI connection screen. Mode 0 opens a confirmation dialog whose positive
 * button runs a DialogClickHandler built with code 2, the activity and the stored url, and cancel
 * simply closes it. Any other mode opens the url with a VIEW intent. If starting that intent
 * throws, the url is shown in a long toast instead.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * mode 0 asks to confirm disconnecting, other modes open the link in a browser (or show it in a toast
 * when no app can open it).
 */
public final class AiConnectClickListener implements View.OnClickListener {
    public final AiConnectActivity activity;

    public final String url;

    public final int mode;

    public AiConnectClickListener(AiConnectActivity activity, String url, int mode) {
        this.activity = activity;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        Context context = this.activity;
        String url = this.url;
        switch (mode) {
        case 0: {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setMessage(R.string.ai_confirm_disconnect);
            builder.setNegativeButton(R.string.cancel, null);
            // Nothing happens on confirm until the user presses the positive button.
            builder.setPositiveButton(R.string.ai_disconnect, new DialogClickHandler(2, context, url));
            builder.show();
            break;
        }
        default: {
            try {
                // The catch covers any exception from starting the activity, for example when no
                // installed app can handle the Uri.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, url, Toast.LENGTH_LONG).show();
            }
        }
        }
    }
}
