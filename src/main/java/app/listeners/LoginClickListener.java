/*
 * Handles the login screen's submit, resend and social buttons by mode and sends requests through
 * the shared NourishApi. Outside email-code mode, submit posts email and password to login or
 * register. In email-code mode, it either requests a code or verifies the six-digit code against
 * the pending challenge. setBusy(true) precedes each post and is undone here only when building
 * the request throws; the passed handlers receive the response.
 */
package app.listeners;

import android.view.View;

import com.talrino.nourish.LoginActivity;
import com.talrino.nourish.R;

import java.util.Arrays;
import java.util.Locale;

import api.NourishApi;
import app.dispatch3.CallbackDispatcher;
import app.nourish.aiconnect.ReminderDeleteHandler;
import org.json.JSONObject;

public final class LoginClickListener implements View.OnClickListener {
    public final int mode;
    public final LoginActivity loginActivity;
    public final NourishApi api;

    public LoginClickListener(LoginActivity loginActivity, NourishApi api, int mode) {
        this.mode = mode;
        this.loginActivity = loginActivity;
        this.api = api;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        NourishApi api = this.api;
        LoginActivity loginActivity = this.loginActivity;
        switch (mode) {
            case 0:
                // Outside email-code mode, the form is posted as email and password. Otherwise
                // the email-code flow below runs.
                if (!loginActivity.isEmailCodeMode) {
                    String emailText = loginActivity.binding.emailInput.getText().toString();
                    String email = emailText.trim();
                    String password = loginActivity.binding.passwordInput.getText().toString();
                    // The email is checked after trimming and the password as typed: a 9-character
                    // password fails, and a 10-character one passes.
                    if (email.isEmpty() || password.length() < 10) {
                        loginActivity.binding.errorText.setText(R.string.auth_validation);
                        return;
                    }
                    loginActivity.setBusy(true);
                    try {
                        JSONObject body = new JSONObject().put("email", email).put("password", password);
                        if (loginActivity.isSignUp) {
                            // Sign-up sends the language of the first device locale: ru, es, zh,
                            // ar and hi are sent uppercased, so es becomes ES, and any other
                            // language, such as de, is sent as EN.
                            String language = loginActivity.getResources().getConfiguration().getLocales().get(0).getLanguage().toLowerCase(Locale.ROOT);
                            if (!Arrays.asList(new String[]{"ru", "es", "zh", "ar", "hi"}).contains(language)) {
                                language = "EN";
                            } else {
                                language = language.toUpperCase(Locale.ROOT);
                            }
                            body.put("name", loginActivity.binding.nameInput.getText().toString().trim()).put("language", language);
                        }
                        api.postRequest("/api/auth/" + (loginActivity.isSignUp ? "register" : "login"), body, new ReminderDeleteHandler(loginActivity, api, 6));
                        return;
                    } catch (Exception e) {
                        loginActivity.setBusy(false);
                        loginActivity.binding.errorText.setText(R.string.request_failed);
                        return;
                    }
                }
                // While busy, repeated taps in email-code mode are ignored, so a code is not
                // requested or verified twice.
                if (loginActivity.isBusy) {
                    return;
                }
                // With no pending challenge, a tap requests a code; once pendingProvider holds the
                // challenge id, later taps verify.
                if (loginActivity.pendingProvider == null) {
                    loginActivity.requestEmailCode(api);
                    return;
                }
                String code = loginActivity.binding.emailCodeInput.getText().toString().trim();
                // The code is trimmed and must be exactly six digits: " 123456 " passes, while
                // 12345 or 12a456 fails with the field error.
                if (!code.matches("[0-9]{6}")) {
                    loginActivity.binding.emailCodeInput.setError(loginActivity.getString(R.string.signin_code));
                    return;
                }
                loginActivity.setBusy(true);
                try {
                    api.postRequest("/api/auth/email-code/verify", new JSONObject().put("challengeId", loginActivity.pendingProvider).put("code", code), new CallbackDispatcher(5, loginActivity, api));
                    return;
                } catch (Exception e) {
                    loginActivity.setBusy(false);
                    loginActivity.binding.errorText.setText(R.string.request_failed);
                    return;
                }
            case 1:
                // resendAvailableAt is compared with System.currentTimeMillis, so it holds epoch
                // milliseconds; taps before then are ignored without feedback.
                if (System.currentTimeMillis() >= loginActivity.resendAvailableAt) {
                    loginActivity.requestEmailCode(api);
                    return;
                }
                return;
            case 2:
                loginActivity.startSocialSignIn(api, "google");
                return;
            case 3:
                loginActivity.startSocialSignIn(api, "apple");
                return;
            default:
                loginActivity.startSocialSignIn(api, "microsoft");
                return;
        }
    }
}
