/*
 * Drives sign-in and sign-up on one screen with a password form, an email-code mode and social
 * providers, all switched through the fields below. onCreate hands straight over to MainActivity
 * when a session exists; otherwise it wires the buttons and asks the server for its sign-in
 * methods. Social sign-in stores a random verifier, sends only its SHA-256 challenge, and
 * completes when a deep link arrives in onCreate or onNewIntent, which posts the returned code
 * with the stored verifier. setBusy brackets each request so further taps are ignored.
 */
package com.talrino.nourish;

import androidx.activity.EdgeToEdge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.View;

import androidx.activity.result.ApiResultDispatcher;

import api.NourishApi;
import api.AuthStore;

import com.talrino.nourish.databinding.ActivityLoginBinding;

import app.nourish.aiconnect.ConnectCallback;
import app.nourish.aiconnect.PlanRequestCallback;

import app.library.TaggedHolder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;

import app.listeners.LoginActionClickListener;
import app.listeners.LoginClickListener;
import app.listeners.ToggleChangeListener;

import org.json.JSONObject;

import app.callbacks.EdgeToEdgeHelper;
import app.callbacks.MultiCallback;

import app.chart.BaseActivity;
import app.chart.MotionAnimations;

public class LoginActivity extends BaseActivity {

    public static final int DEFAULT_FLAGS = 0;

    public ActivityLoginBinding binding;

    public AuthStore verifierStore;

    public boolean isSignUp = false;
    public boolean isEmailCodeMode = false;
    public boolean emailCodeAllowed;
    /**
     * Changed only by setBusy; requestEmailCode and startSocialSignIn return early while it is
     * true.
     */
    public boolean isBusy = false;
    /**
     * If either pending value is non-null, updateSocialButtons hides every social button.
     */
    public String pendingProvider = null;
    public String pendingToken = null;
    /**
     * Epoch milliseconds when resending is allowed; the default 0 allows it at once.
     */
    public long resendAvailableAt = 0L;
    public boolean socialInProgress = false;
    /**
     * onDestroy clears its queue, so no countdown tick runs after the activity is gone.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final HashSet<String> availableProviders = new HashSet<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        NourishApi api = NourishApi.getInstance(this);
        // With a session, the layout is never inflated and binding stays null.
        if (api.isSignedIn()) {
            openMainActivity();
            return;
        }

        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.applyInsets(binding.getRoot());
        MotionAnimations.animateGroupIn(binding.getRoot());
        binding.authToggle.check(binding.loginToggle.getId());
        binding.authToggle.addOnButtonCheckedListener(new ToggleChangeListener(this, 0));
        // Created before handleDeepLink below, which reads the verifier from its prefs.
        verifierStore = new AuthStore(this, 0);
        binding.continueButton.setOnClickListener(new LoginClickListener(this, api, 0));
        binding.emailCodeButton.setOnClickListener(new LoginActionClickListener(this, 0));
        binding.passwordModeButton.setOnClickListener(new LoginActionClickListener(this, 1));
        binding.resendCodeButton.setOnClickListener(new LoginClickListener(this, api, 1));
        binding.googleButton.setOnClickListener(new LoginClickListener(this, api, 2));
        binding.appleButton.setOnClickListener(new LoginClickListener(this, api, 3));
        binding.microsoftButton.setOnClickListener(new LoginClickListener(this, api, 4));
        api.getRequest(new ApiResultDispatcher(this, 11), "/api/auth/methods");
        binding.forgotButton.setOnClickListener(new LoginActionClickListener(this, 2));
        api.getRequest(new TaggedHolder(this, 13), "/api/auth/password-reset");

        // Finish a social sign-in that returned through a deep link.
        handleDeepLink(getIntent(), api);
    }

    @Override
    public final void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets openMainActivity read the "open" extra from the newest intent rather than the first
        // one.
        setIntent(intent);
        handleDeepLink(intent, NourishApi.getInstance(this));
    }

    /**
     * Example: enabled false with isSignUp true shows name and password and labels the button
     * create_account; enabled true hides toggle, name and password and labels it signin_send_code.
     * Clearing pendingProvider lets updateSocialButtons bring the social buttons back.
     */
    public final void setEmailCodeMode(boolean enabled) {
        isEmailCodeMode = enabled;
        pendingProvider = null;
        binding.errorText.setText("");
        binding.authToggle.setVisibility(enabled ? View.GONE : View.VISIBLE);
        binding.nameInput.setVisibility(!enabled && isSignUp ? View.VISIBLE : View.GONE);
        binding.passwordInput.setVisibility(enabled ? View.GONE : View.VISIBLE);
        binding.emailCodeInput.setVisibility(View.GONE);
        binding.emailInput.setEnabled(true);
        binding.emailCodeHint.setVisibility(enabled ? View.VISIBLE : View.GONE);
        binding.emailCodeHint.setText(R.string.signin_email_hint);
        binding.emailCodeButton.setVisibility(!enabled && emailCodeAllowed ? View.VISIBLE : View.GONE);
        binding.passwordModeButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        binding.resendCodeButton.setVisibility(View.GONE);
        binding.continueButton.setText(enabled ? R.string.signin_send_code : isSignUp ? R.string.create_account : R.string.sign_in);
        updateSocialButtons();
    }

    public final void handleDeepLink(Intent intent, NourishApi api) {
        Uri data = intent.getData();
        if (data == null) return;

        String scheme = data.getScheme();
        String host = data.getHost();
        String path = data.getPath();

        // Accept both the custom scheme and the https app link.
        boolean isCallback =
                ("https".equals(scheme) && "app.example".equals(host) && "/auth/android".equals(path))
                || ("donekind".equals(scheme) && "auth".equals(host)
                        && (path == null || path.isEmpty() || "/".equals(path)));
        // The https form needs that exact host and the path /auth/android; the custom form needs
        // host auth with a null, empty or "/" path, so "/x" fails.
        if (!isCallback) return;

        String code = data.getQueryParameter("code");
        SharedPreferences prefs = verifierStore.prefs;
        // A missing timestamp reads as 0, which is far past the window, so the entry is cleared.
        long createdAt = prefs.getLong("signin_created", 0L);
        long now = System.currentTimeMillis();
        String verifier;
        // A stored verifier is only used within 15 minutes of its creation.
        if (now >= createdAt && now - createdAt <= 900000L) {
            verifier = prefs.getString("signin_verifier", null);
        } else {
            // Also taken when the stored time is ahead of the current clock.
            verifierStore.prefs.edit().remove("signin_verifier").remove("signin_created").apply();
            verifier = null;
        }
        // A later pass over this same Intent now stops at the null check, so one link is exchanged
        // at most once.
        intent.setData(null);

        // 43 characters is the unpadded URL-safe Base64 length of 32 bytes; any other length or
        // character fails without a request.
        if (code == null || !code.matches("[A-Za-z0-9_-]{43}") || verifier == null) {
            binding.errorText.setText(R.string.signin_failed);
            return;
        }

        setBusy(true);
        try {
            JSONObject body = new JSONObject()
                    .put("code", code)
                    .put("verifier", verifier);
            api.postRequest("/api/auth/native/exchange", body, new ConnectCallback(5, this, api));
        } catch (Exception e) {
            setBusy(false);
            binding.errorText.setText(R.string.signin_failed);
        }
    }

    /**
     * Example: "es" gives "ES"; "fr" or any unlisted language gives "EN".
     */
    public final String currentLanguage() {
        String lang = getResources().getConfiguration().getLocales().get(0).getLanguage();
        return Arrays.asList("ru", "es", "zh", "ar", "hi").contains(lang)
                ? lang.toUpperCase(Locale.ROOT)
                : "EN";
    }

    public final void updateSocialButtons() {
        boolean visible = pendingProvider == null && pendingToken == null;
        binding.googleButton.setVisibility(visible && availableProviders.contains("google") ? View.VISIBLE : View.GONE);
        binding.appleButton.setVisibility(visible
                && availableProviders.contains("apple") ? View.VISIBLE : View.GONE);
        binding.microsoftButton.setVisibility(visible && availableProviders.contains("microsoft") ? View.VISIBLE : View.GONE);
    }

    /**
     * Rounds the remaining time up to whole seconds: 2500 ms gives (2500+999)/1000 = 3, and -500
     * gives 499/1000 = 0, so the button enables once the deadline passes and the chain stops
     * reposting at zero.
     */
    public final void startResendCountdown() {
        if (isFinishing() || binding == null) return;
        long seconds = Math.max(0L, (resendAvailableAt - System.currentTimeMillis() + 999L) / 1000L);
        binding.resendCodeButton.setEnabled(seconds == 0L && !isBusy);
        binding.resendCodeButton.setText(seconds == 0L ? getString(R.string.signin_resend)
                : getString(R.string.signin_resend_in, seconds));
        if (seconds > 0L) uiHandler.postDelayed(this::startResendCountdown, 1000L);
    }

    public final void requestEmailCode(NourishApi api) {
        if (isBusy) return;
        String email = binding.emailInput.getText().toString().trim();
        // An address failing the platform email pattern only marks the input; nothing is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.emailInput.setError(getString(R.string.email));
            return;
        }
        setBusy(true);
        try {
            JSONObject body = new JSONObject().put("email", email).put("language", currentLanguage());
            if (pendingToken != null) body.put("pendingToken", pendingToken);
            api.postRequest("/api/auth/email-code/request", body,
                    new PlanRequestCallback(this, email, 6));
        } catch (Exception e) {
            // Reached if building the body or posting throws; clearing busy makes the form usable
            // again.
            setBusy(false);
            binding.errorText.setText(R.string.request_failed);
        }
    }
    public final void setBusy(boolean busy) {
        isBusy = busy;
        // Resend also needs the cooldown over, so setBusy(false) before resendAvailableAt leaves
        // it disabled.
        binding.resendCodeButton.setEnabled(!busy && System.currentTimeMillis() >= resendAvailableAt);
        binding.progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        binding.continueButton.setEnabled(!busy);
        binding.googleButton.setEnabled(!busy);
        binding.appleButton.setEnabled(!busy);
        binding.microsoftButton.setEnabled(!busy);
        binding.emailCodeButton.setEnabled(!busy);
        binding.passwordModeButton.setEnabled(!busy);
    }

    /**
     * Example: flow "google" posts to /api/auth/native/social/google/prepare.
     */
    public final void startSocialSignIn(NourishApi api, String flow) {
        if (isBusy) return;
        socialInProgress = true;
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        // 32 random bytes give a 43-character unpadded URL-safe verifier.
        String verifier = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        // Saved with its time before the request, since the deep link that completes the flow
        // reads it later under the 15-minute window.
        verifierStore.prefs.edit()
                .putString("signin_verifier", verifier)
                .putLong("signin_created", System.currentTimeMillis())
                .apply();

        setBusy(true);
        try {
            // Only the challenge is sent here; the verifier goes later with the code to the
            // exchange endpoint.
            JSONObject body = new JSONObject().put("language", currentLanguage())
                    .put("challenge", challenge(verifier));
            api.postRequest("/api/auth/native/social/" + flow
                    + "/prepare", body, new MultiCallback(this, 13));
        } catch (Exception e) {
            setBusy(false);
            binding.errorText.setText(R.string.signin_failed);
        }
    }

    /**
     * The SHA-256 hash of the verifier's ASCII bytes as unpadded URL-safe Base64; a 32-byte hash
     * also gives 43 characters.
     */
    private static String challenge(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The "open" extra is forwarded so MainActivity can act on it; finish drops this screen from
     * the back stack.
     */
    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        String open = getIntent().getStringExtra("open");
        if (open != null) intent.putExtra("open", open);
        startActivity(intent);
        finish();
    }
}
