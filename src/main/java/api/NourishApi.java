/*
 * Wraps an HTTP client for a JSON backend and the app's local sign-in state. Request methods read
 * the stored token and hand the path, method, body and callback to a RequestTask on a pool of
 * three threads. handleResponse turns a finished connection into a success or error callback
 * posted to the main thread, and on a 401 it can clear the stored sign-in. The Context constructor
 * fills the untyped fields with the pool, main-thread Handler, AuthStore and content resolver;
 * onSuccess and onError instead cast the same fields to views, a dialog and a Runnable. Other
 * methods save the token and entitlements, wipe local data on sign-out and set the app language.
 */
package api;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrino.nourish.R;
import com.talrino.nourish.running.RunningService;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;



import app.listeners.LanguageUtils;

import app.nourish.aiconnect.PlanRequestCallback;

import app.healthdata.internal.AppUtils;

import app.running.DraftStore;

import app.training.WorkoutDraft;

import app.views.ViewFactory;



import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NourishApi implements ApiCallback {
    /**
     * Read once when the class loads, so setting the system property later has no effect on
     * requests.
     */
    private static final String BASE_URL = System.getProperty("nourish.baseUrl", "https://api.example");

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile NourishApi instance;

    // The fields hold different objects depending on the role this instance was created for.
    public Object context;
    public Object executor;
    public Object mainHandler;
    public Object authStore;
    public Object contentResolver;
    /* Left out: library-only code, see README "Left out".

    /**
     * Only the value 4 sets a field; any other value leaves every field null.
     */
    /*
    public NourishApi(int i) {
        if (i != 4) {
            return;
        }
        this.context = e4.a_2.b;
    }
    */

    public NourishApi(Context context) {
        // Only three requests run at once; further tasks wait in the pool's queue.
        this.executor = Executors.newFixedThreadPool(3);
        // Bound to the main looper, so every callback posted through it runs on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Keeping the application context means a long-lived instance does not hold on to an
        // activity.
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;
        this.authStore = new AuthStore(applicationContext, 0);
        this.contentResolver = ((Context) this.context).getContentResolver();
    }

    /**
     * Trims and lowercases the input, replaces unsupported codes with English and maps it to a
     * locale tag before applying it. For example, " ZH " becomes "zh" and then "zh-CN", and "ar"
     * requests Arabic with Latin digits.
     */
    public static void setAppLanguage(String str) {
        if (str == null) return;
        // Blank input leaves the app language unchanged
        boolean blank = true;
        int length = str.length();
        int codePoint;
        for (int index = 0; index < length; index += Character.charCount(codePoint)) {
            codePoint = str.codePointAt(index);
            if (!Character.isWhitespace(codePoint)) {
                blank = false;
                break;
            }
        }
        if (blank) return;
        String lower = str.trim().toLowerCase(Locale.ROOT);
        // Any code missing from the supported set, such as "xx", falls back to "en".
        if (!LanguageUtils.SUPPORTED_LANGUAGES.contains(lower)) lower = "en";
        String tag = "zh".equals(lower) ? "zh-CN" : "ar".equals(lower) ? "ar-u-nu-latn" : lower;
        LocaleListCompat current = AppCompatDelegate.getApplicationLocales();
        // Compares the short code, not the full tag, with the first current locale, so a language
        // that is already active is not applied again.
        if (!current.isEmpty() && lower.equals(current.get(0).getLanguage())) return;
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag));
    }

    /**
     * The path is appended straight to the base URL, so it must start with a slash, as
     * "/api/running/runs" does. The connection is only configured here, not opened; the
     * Authorization header is added only when a token is given.
     */
    public static HttpURLConnection openConnection(String str, String str2) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(BASE_URL + str).openConnection();
        httpURLConnection.setConnectTimeout(8000);
        httpURLConnection.setReadTimeout(45000);
        httpURLConnection.setRequestProperty("Accept", "application/json");
        if (str2 != null) {
            httpURLConnection.setRequestProperty("Authorization", "Bearer ".concat(str2));
        }
        return httpURLConnection;
    }

    /**
     * Writes one text part of a multipart/form-data body: the boundary line, the part headers, a
     * blank line, the UTF-8 value and a CRLF. The closing boundary is left to the caller.
     * writeBytes keeps only the low byte of each char, so the boundary and field name must be
     * ASCII.
     */
    public static void writeFormField(DataOutputStream dataOutputStream, String str, String str2, String str3) throws IOException {
        dataOutputStream.writeBytes("--" + str + "\r\nContent-Disposition: form-data; name=\"" + str2
                + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
        dataOutputStream.write(str3.getBytes(StandardCharsets.UTF_8));
        dataOutputStream.writeBytes("\r\n");
    }

    /**
     * Needs an instance whose executor field holds a view and whose contentResolver field holds a
     * TextView; the view is re-enabled and the TextView shows the message.
     */
    @Override
    public final void onError(String str) {
        ((View) this.executor).setEnabled(true);
        TextView textView = (TextView) this.contentResolver;
        textView.setText(str);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false until saveEntitlements has stored the flag, and again after signOut clears the
     * file.
     */
    public final boolean isAiEnabled() {
        return ((Context) this.context).getSharedPreferences("donekind-entitlements", 0).getBoolean("aiEnabled", false);
    /* Left out: library-only code, see README "Left out".
    }

    public final m3.d_2 createSession() {
        return new m3.d_2((Account) this.executor, (o.b_2) this.mainHandler, (String) this.authStore, (String) this.contentResolver, (e4.a_2) this.context);
    */
    }

    /**
     * Needs an instance holding a view in executor, a Dialog in mainHandler and, optionally, a
     * Runnable in authStore, which runs last after the toast.
     */
    @Override
    public final void onSuccess(JSONObject jSONObject) {
        ((View) this.executor).setEnabled(true);
        ((Dialog) this.mainHandler).dismiss();
        Toast.makeText((Context) this.context, R.string.meal_copied, Toast.LENGTH_SHORT).show();
        Object onDone = this.authStore;
        if (onDone != null) {
            ((Runnable) onDone).run();
        }
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever they pass.
     */
    public static NourishApi getInstance(Context context) {
        if (instance == null) {
            synchronized (NourishApi.class) {
                if (instance == null) {
                    instance = new NourishApi(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Takes the callback first, unlike the other wrappers, and always sends no body.
     */
    public final void getRequest(ApiCallback apiCallback, String str) {
        postRequest("GET", str, null, apiCallback);
    }

    public final void postRequest(String str, JSONObject jSONObject, ApiCallback apiCallback) {
        postRequest("POST", str, jSONObject, apiCallback);
    }

    public final void putRequest(String str, JSONObject jSONObject, ApiCallback apiCallback) {
        postRequest("PUT", str, jSONObject, apiCallback);
    }

    public final void delete(String str, JSONObject jSONObject, ApiCallback apiCallback) {
        postRequest("DELETE", str, jSONObject, apiCallback);
    }

    /**
     * Runs only when the caller's hash matches the hash of the token stored now. A null hash, or
     * one recorded before a sign-out or an account switch, gets the sign-in message as an error on
     * the main thread instead.
     */
    public final void postRun(String str, JSONObject jSONObject, PlanRequestCallback planRequestCallback) {
        String token = ((AuthStore) this.authStore).getToken();
        if (str == null || !str.equals(ViewFactory.hash(token))) {
            postError(planRequestCallback, ((Context) this.context).getString(R.string.wear_sign_in));
        } else {
            ((ExecutorService) this.executor).execute(new RequestTask(this, "/api/running/runs", token, "POST", jSONObject, planRequestCallback));
        }
    }

    /**
     * Reads the error stream for any non-2xx code, and reading stops at the end of the stream.
     * readLine drops line breaks, so the body is joined without them, which JSON parsing
     * tolerates. A malformed 2xx body throws JSONException to the caller, and no callback is
     * posted.
     */
    public final void handleResponse(HttpURLConnection httpURLConnection, final ApiCallback apiCallback, String str) throws IOException, JSONException {
        int responseCode = httpURLConnection.getResponseCode();
        InputStream inputStream = (responseCode < 200 || responseCode >= 300) ? httpURLConnection.getErrorStream() : httpURLConnection.getInputStream();
        String body;
        if (inputStream == null) {
            body = "";
        } else {
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                body = sb.toString();
            }
        }
        if (responseCode >= 200 && responseCode < 300) {
            // A blank body becomes an empty object; a top-level array is wrapped under "items"
            int length = body.length();
            int start = 0;
            while (start < length) {
                int codePoint = body.codePointAt(start);
                if (!Character.isWhitespace(codePoint)) {
                    break;
                }
                start += Character.charCount(codePoint);
            }
            // For example, a body of "  [1,2]" becomes {"items":[1,2]}, an all-whitespace body
            // becomes {}, and "{...}" is parsed as is.
            final JSONObject jSONObjectPut = start >= length ? new JSONObject() : body.substring(start).startsWith("[") ? new JSONObject().put("items", new JSONArray(body)) : new JSONObject(body);
            ((Handler) this.mainHandler).post(new Runnable() {
                @Override
                public void run() {
                    apiCallback.onSuccess(jSONObjectPut);
                }
            });
            return;
        }
        // Keeps the localized default when the body is empty, is not a JSON object or has no
        // "message" field.
        String string2 = ((Context) this.context).getString(R.string.request_failed);
        try {
            string2 = new JSONObject(body).optString("message", string2);
        } catch (Exception unused) {
        }
        String token = ((AuthStore) this.authStore).getToken();
        // Clears sign-in only when the token the request was sent with is still the stored one. A
        // late 401 from a request made before a new sign-in therefore does not wipe the newer
        // token. setPackage keeps the broadcast inside this app.
        if (responseCode == 401 && str != null && str.equals(token)) {
            ((AuthStore) this.authStore).prefs.edit().clear().apply();
            ((Context) this.context).sendBroadcast(new Intent("com.talrino.nourish.AUTH_EXPIRED").setPackage(((Context) this.context).getPackageName()));
        }
        postError(apiCallback, string2);
    }

    /**
     * Lets background code report failures without touching UI objects off the main thread.
     */
    public final void postError(final ApiCallback apiCallback, final String str) {
        ((Handler) this.mainHandler).post(new Runnable() {
            @Override
            public void run() {
                apiCallback.onError(str);
            }
        });
    }

    /**
     * Reads the token now, on the calling thread, so a queued request keeps the token it was made
     * with; handleResponse's 401 check relies on that.
     */
    public final void postRequest(String str, String str2, JSONObject jSONObject, ApiCallback apiCallback) {
        String token = ((AuthStore) this.authStore).getToken();
        ((ExecutorService) this.executor).execute(new RequestTask(this, str2, token, str, jSONObject, apiCallback));
    }

    /**
     * Blocks on the network, so it must not be called on the main thread. It raises the read
     * timeout to 120 seconds for large files. A non-2xx code disconnects and throws an IOException
     * carrying the code. sneakyThrow rethrows that and any other checked exception unchanged,
     * without a throws clause.
     */
    public final ApkStream downloadApk(String str) {
        try {
            HttpURLConnection connection = openConnection(str, ((AuthStore) this.authStore).getToken());
            connection.setRequestProperty("Accept", "application/vnd.android.package-archive");
            connection.setReadTimeout(120000);
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                connection.disconnect();
                throw new IOException(((Context) this.context).getString(R.string.download_server_error, Integer.valueOf(responseCode)));
            }
            InputStream inputStream = connection.getInputStream();
            return new ApkStream(inputStream, connection);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A token with a different hash than the stored one means another account, so all local data
     * is wiped first. Because clear() is applied before the new token is put, the new token
     * survives. Saving the same token again keeps existing data.
     */
    public final void saveAccessToken(String str) {
        String hashedToken = getHashedToken();
        String newHash = ViewFactory.hash(str);
        if (hashedToken != null && !hashedToken.equals(newHash)) {
            signOut();
        }
        ((AuthStore) this.authStore).prefs.edit().putString("access_token", str).apply();
    }

    /**
     * Clears the auth preferences, drops the current run and stops its service, and clears run and
     * workout drafts and reminder preferences. It then cancels the reminder alarms built with
     * request codes 7100 and 7101 and clears the entitlements, so isAiEnabled becomes false.
     */
    public final void signOut() {
        ((AuthStore) this.authStore).prefs.edit().clear().apply();
        Context appContext = (Context) this.context;
        RunningService.currentRun = null;
        appContext.stopService(new Intent(appContext, RunningService.class));
        DraftStore.clearDraft(appContext);
        WorkoutDraft.clearDraft((Context) this.context);
        Context reminderContext = (Context) this.context;
        reminderContext.getApplicationContext().getSharedPreferences("donekind.reminders", 0).edit().clear().apply();
        Context applicationContext = reminderContext.getApplicationContext();
        AlarmManager alarmManager = applicationContext.getSystemService(AlarmManager.class);
        if (alarmManager != null) {
            alarmManager.cancel(AppUtils.createReminderIntent(applicationContext, 7100, "", ""));
        }
        AlarmManager alarmManager2 = applicationContext.getSystemService(AlarmManager.class);
        if (alarmManager2 != null) {
            alarmManager2.cancel(AppUtils.createReminderIntent(applicationContext, 7101, "", ""));
        }
        ((Context) this.context).getSharedPreferences("donekind-entitlements", 0).edit().clear().apply();
    }

    /**
     * Checks only that a token is stored, not whether the server still accepts it.
     */
    public final boolean isSignedIn() {
        return ((AuthStore) this.authStore).getToken() != null;
    /* Left out: library-only code, see README "Left out".
    }

    @Override
    public final void g(com.google.android.gms.common.internal.a_2 a_2Var, Object obj) {
        com.google.android.gms.common.internal.a_2 client = (j_2) a_2Var;
        h4.k_2 completionSource = (h4.k_2) obj;
        q3.i_2 clientApi = (q3.i_2) this.executor;
        AtomicReference reference = (AtomicReference) this.mainHandler;
        androidx.activity.h_2.s(this.authStore);
        q3.g_2 callback = new q3.g_2(clientApi, reference, completionSource);
        w3.a_2 service = (q3.e_2) client.n();
        q3.a_2 request = (q3.a_2) this.contentResolver;
        androidx.activity.h_2.s(this.context);
        // Writes the interface token, callback, request and a null entry in that order, then sends
        // transaction code 2.
        Parcel parcelObtain = Parcel.obtain();
        parcelObtain.writeInterfaceToken(service.c);
        w3.c_2.d(parcelObtain, callback);
        w3.c_2.c(parcelObtain, request);
        w3.c_2.d(parcelObtain, null);
        service.c(parcelObtain, 2);
    */
    }

    /**
     * A missing "aiEnabled" key leaves the earlier stored value; a value that is not boolean-like
     * is stored as false.
     */
    public final void saveEntitlements(JSONObject jSONObject) {
        if (jSONObject == null || !jSONObject.has("aiEnabled")) {
            return;
        }
        ((Context) this.context).getSharedPreferences("donekind-entitlements", 0).edit().putBoolean("aiEnabled", jSONObject.optBoolean("aiEnabled", false)).apply();
    }

    public final String getHashedToken() {
        return ViewFactory.hash(((AuthStore) this.authStore).getToken());
    }

    /**
     * Leaves every field null, so any method that casts a field needs it filled before use.
     */
    public NourishApi() {
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
        // return type only lets callers write "throw sneakyThrow(t)"; the method never returns.
        throw (T) thrown;
    }
}
