package app.wear.pairing;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

import app.result.CallbackDispatcher;

/**
 * The phone's links between a signed-in account (token hash) and a watch node, kept as the JSON
 * text under "links" and edited under this class's lock. Each link's key is the pairId the watch
 * echoes back.
 */
public final class WearPairStore {

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("donekind.wear", 0);
    }

    /** The key of the enabled link for this account and node, made or re-enabled as needed. */
    public static String createPairId(Context context, String account, String nodeId) throws JSONException {
        synchronized (WearPairStore.class) {
            CallbackDispatcher links = new CallbackDispatcher(getPrefs(context).getString("links", "{}"));
            String pairId = links.findOrCreateEntry(account, nodeId);
            getPrefs(context).edit().putString("links", links.toString()).commit();
            return pairId;
        }
    }

    public static void setPendingPairId(Context context, String pairId) {
        getPrefs(context).edit().putString("pending", pairId).commit();
    }

    /** True when pairId names an enabled link of this account to this node. */
    public static boolean verifyPairResult(Context context, String account, String nodeId, String pairId) {
        synchronized (WearPairStore.class) {
            return new CallbackDispatcher(getPrefs(context).getString("links", "{}")).matchesEntry(account, nodeId, pairId);
        }
    }
}
