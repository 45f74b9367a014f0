package app.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrino.nourish.MainActivity;

/**
 * Receives the broadcasts the app sends to itself. Kind 2: com.talrino.nourish.AUTH_EXPIRED, the
 * server refused the stored token, so MainActivity goes back to sign-in.
 */
public final class AuthExpiredReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public AuthExpiredReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 2:
                ((MainActivity) target).redirectToLogin();
                return;
            default:
                return;
        }
    }
}
