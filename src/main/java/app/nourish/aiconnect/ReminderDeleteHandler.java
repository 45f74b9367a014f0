/*
 * Combines two roles. Built from an existing string, it collects a dictation transcript:
 * setPartial tracks the words heard so far and commit moves them, or given text, into the
 * committed text. Built with an owner, payload and kind, it handles replies: kind 6 finishes
 * sign-in or switches to e-mail code mode, kind 7 closes the reminder sheet and reloads the list.
 * onBytes handles the Today scene image of kind 8 regardless of kind.
 */
package app.nourish.aiconnect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talrino.nourish.LoginActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.reminders.RemindersActivity;

import org.json.JSONObject;

import api.ApiCallback;
import api.DownloadCallback;
import api.NourishApi;
import app.ui.TodayFragment;

/**
 * Several roles by kind: the dictation transcript (one-argument constructor), 6 the sign-in or
 * sign-up reply, 7 the reminder delete reply, 8 the Today scene image download.
 */
public final class ReminderDeleteHandler implements ApiCallback, DownloadCallback {
    public final int kind;
    public final Object owner;
    public final Object payload;
    /** Transcript: the text taken so far, and the words heard since the last result. */
    public StringBuilder committed;
    /**
     * Starting at "" makes a first setPartial with null or blank text report no change.
     */
    public String partial = "";

    public ReminderDeleteHandler(String existing) {
        this.kind = 0;
        this.owner = null;
        this.payload = null;
        // Only this constructor creates committed, and commit appends to it.
        this.committed = new StringBuilder(existing == null ? "" : existing.trim());
    }

    public ReminderDeleteHandler(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /** Returns true when the partial text changed. */
    public final boolean setPartial(String text) {
        // Trimming makes " hi " and "hi" count as the same partial, so the method returns false
        // for it.
        String next = text == null ? "" : text.trim();
        if (next.equals(partial)) {
            return false;
        }
        partial = next;
        return true;
    }

    /** Appends text (or the current partial when null) to the committed text. */
    public final boolean commit(String text) {
        // Example: committed "eat lunch", partial "at noon", commit(null) gives "eat lunch at
        // noon". partial is cleared even when nothing is added.
        String add = (text == null ? partial : text).trim();
        partial = "";
        if (add.isEmpty()) {
            return false;
        }
        // The space goes only between pieces, so the text never starts with one.
        if (committed.length() > 0) {
            committed.append(' ');
        }
        committed.append(add);
        return true;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        switch (kind) {
            case 6: {
                LoginActivity activity = (LoginActivity) owner;
                if (activity.isFinishing()) {
                    return;
                }
                activity.setBusy(false);
                String token = response.optString("accessToken");
                // A non-blank token means the sign-in is complete; otherwise the server asks for
                // the e-mail code step.
                if (!token.trim().isEmpty()) {
                    ((NourishApi) payload).saveAccessToken(token);
                    activity.openMainActivity();
                    return;
                }
                // The null fallback leaves pendingToken null when the reply has no such key.
                activity.pendingToken = response.optString("pendingToken", null);
                activity.setEmailCodeMode(true);
                activity.binding.emailInput.setText(response.optString("suggestedEmail"));
                activity.binding.emailCodeHint.setText(R.string.signin_verify_email);
                return;
            }
            case 7: {
                RemindersActivity activity = (RemindersActivity) owner;
                ((BottomSheetDialog) payload).dismiss();
                if (!activity.isFinishing()) {
                    activity.loadReminders();
                }
                return;
            }
            // Other kinds, including the transcript form, ignore replies.
            default:
                return;
        }
    }

    @Override
    public final void onError(String message) {
        switch (kind) {
            case 6: {
                LoginActivity activity = (LoginActivity) owner;
                if (activity.isFinishing()) {
                    return;
                }
                activity.setBusy(false);
                activity.binding.errorText.setText(message);
                return;
            }
            case 7: {
                RemindersActivity activity = (RemindersActivity) owner;
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onBytes(byte[] bytes) {
        // Kind 8: owner is the ConnectCallback of GET /api/scenes/today, payload the image URL.
        TodayFragment fragment = (TodayFragment) ((ConnectCallback) owner).owner;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Bytes that don't decode, or a fragment whose view is gone, leave the cache and the
        // header unchanged.
        if (bitmap == null || fragment.binding == null) {
            return;
        }
        // URL and bitmap are cached statically so a later Today view can show the scene without
        // downloading again; the profile's picture delete clears both.
        TodayFragment.cachedText = (String) payload;
        TodayFragment.cachedSceneBitmap = bitmap;
        TodayFragment.showScene(fragment, bitmap);
    }

    /**
     * A failed scene download keeps whatever header is showing.
     */
    @Override
    public final void onFailure(String message) {
    }
}
