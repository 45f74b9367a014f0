package api;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in session: the access token, and the verifier of a social sign-in under way. */
public final class AuthStore {
    public final SharedPreferences prefs;

    /** mode is the SharedPreferences mode (0, private). */
    public AuthStore(Context context, int mode) {
        this.prefs = context.getApplicationContext().getSharedPreferences("donekind.auth", mode);
    }

    /** The stored token, or null when none or a blank one is stored. */
    public String getToken() {
        String token = prefs.getString("access_token", null);
        return token == null || token.trim().isEmpty() ? null : token;
    }
}
