/*
 * Handles three login-screen buttons by mode: mode 0 switches to email-code sign-in, mode 1
 * switches back, and any other mode opens the password-reset web page in a browser.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrino.nourish.LoginActivity;

public final class LoginActionClickListener implements View.OnClickListener {
    public final int mode;
    public final LoginActivity loginActivity;

    public LoginActionClickListener(LoginActivity loginActivity, int mode) {
        this.mode = mode;
        this.loginActivity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        LoginActivity loginActivity = this.loginActivity;
        switch (mode) {
            case 0:
                // socialInProgress is set before setEmailCodeMode runs, so that call already sees
                // it set.
                loginActivity.socialInProgress = true;
                loginActivity.setEmailCodeMode(true);
                return;
            case 1:
                loginActivity.socialInProgress = true;
                // Leaving email-code mode clears pendingToken, so the other mode starts without a
                // leftover token.
                loginActivity.pendingToken = null;
                loginActivity.setEmailCodeMode(false);
                return;
            default:
                // Launching the view intent can fail, for example when no app can open it; any
                // exception is discarded, so the tap just does nothing.
                try {
                    loginActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://fitness.example/?forgot=1")));
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
}
