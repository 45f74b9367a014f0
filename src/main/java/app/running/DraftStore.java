/*
 * Keeps one run as a JSON draft in encrypted shared preferences. Every method synchronizes on the
 * class, which is the lock SaveDraftTask also takes. Saves happen at once through saveDraft, or
 * are queued on a single background thread through scheduleSave. The generation counter ties a
 * queued save to its draft: clearDraft bumps it, and a task holding an older value writes nothing.
 */
package app.running;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import api.NourishApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

public abstract class DraftStore {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static long generation;
    public static SharedPreferences prefs;
    /**
     * True while a SaveDraftTask is pending. Further scheduleSave calls are dropped until the task
     * resets the flag, and because the task reads the session when it runs, the newest state is
     * still written.
     */
    public static boolean saveScheduled;

    public static synchronized void clearDraft(Context context) {
        generation++;
        getPrefs(context).edit().clear().commit();
    }

    public static synchronized RunSession loadDraft(Context context) {
        try {
            String string = getPrefs(context).getString("draft", null);
            if (string == null) {
                return null;
            }
            RunSession session = new RunSession(new JSONObject(string));
            // A draft tied to a different hashed token is erased rather than returned; unreadable
            // JSON or storage errors yield null and leave the draft in place.
            if (session.owner.equals(NourishApi.getInstance(context).getHashedToken())) {
                return session;
            }
            clearDraft(context);
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            try {
                // Created lazily on the application context with an AES-256 master key; if
                // creation fails, an IllegalStateException is thrown.
                prefs = EncryptedSharedPreferences.create("donekind-running", MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context.getApplicationContext(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (Exception e) {
                throw new IllegalStateException("Secure running storage is unavailable", e);
            }
        }
        return prefs;
    }

    public static synchronized void saveDraft(Context context, RunSession session) {
        // Nothing is written when the session's owner differs from the current hashed token;
        // commit writes synchronously on the calling thread.
        if (session.owner.equals(NourishApi.getInstance(context).getHashedToken())) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            long nowWall = System.currentTimeMillis();
            long nowElapsed = SystemClock.elapsedRealtime();
            String json;
            synchronized (session) {
                json = session.toJson(nowWall, nowElapsed).toString();
            }
            editor.putString("draft", json).commit();
        }
    }

    public static synchronized void scheduleSave(Context context, RunSession session) {
        if (saveScheduled) {
            return;
        }
        saveScheduled = true;
        executor.execute(new SaveDraftTask(generation, context.getApplicationContext(), session));
    }
}
